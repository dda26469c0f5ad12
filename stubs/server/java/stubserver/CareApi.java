// Part of the stand-in for the app's backend server (stubs/server), which cannot be had.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.Json.contains;
import static stubserver.Json.fail;
import static stubserver.Json.obj;
import static stubserver.Json.ok;
import static stubserver.Json.page;
import static stubserver.Json.s;

/**
 * Family members, relationships, doctors, specialities, time slots, reasons for visit,
 * appointments, coordinators, countries and the kiosk's patients (search, card, QR, form and
 * emergency registration, bookings).
 */
final class CareApi {

    /** Minutes before and after its start during which an appointment can be called. */
    private static final int CALL_BEFORE = 10, CALL_AFTER = 30;

    private CareApi() {
    }

    static void register(Map<String, StubServer.Handler> h) {
        h.put("fetchPatientsList", CareApi::fetchPatientsList);
        h.put("fetchRelationShipDatas", r -> ok("Success", obj("spinner_presets", presets(r, "relationships", "1"))));
        h.put("addNewFamilyMembers", CareApi::addNewFamilyMembers);
        h.put("fetchSpeciality", r -> ok("Success", obj("speciality_data", presets(r, "specialities", ""))));
        h.put("fetchDoctorsList", CareApi::fetchDoctorsList);
        h.put("fetchTimeSlots", CareApi::fetchTimeSlots);
        h.put("fetchReasonsForVisit", r -> ok("Success", obj("preset_array_list", presets(r, "reasons", ""))));
        h.put("saveAppointment", r -> book(r, null));
        h.put("appointmentReschedule", r -> {
            JsonObject a = r.store.find("appointments", "booking_id", r.get("booking_id"));
            return a == null ? fail("400", "Unknown appointment") : book(r, a);
        });
        h.put("cancelBooking", CareApi::cancelBooking);
        h.put("fetchTeleAppointments", CareApi::fetchTeleAppointments);
        h.put("fetchAppointmentList", CareApi::fetchAppointmentList);
        h.put("fetchDoctorList", CareApi::fetchDoctorList);
        h.put("fetchCoordinatorList", CareApi::fetchCoordinatorList);
        h.put("fetchCountryList", r -> ok("Success", obj("spinner_presets", presets(r, "countries", ""))));
        h.put("searchPatient", CareApi::searchPatient);
        h.put("registerPatient", CareApi::registerPatient);
        h.put("createBooking", CareApi::createBooking);
        h.put("patientRegistrationForm", CareApi::patientRegistrationForm);
        h.put("registerPatientWithForm", CareApi::registerPatientWithForm);
        h.put("createEmergencyPatient", CareApi::createEmergencyPatient);
        h.put("qrCodeScanData", CareApi::qrCodeScanData);
        h.put("finishPatientAssesment", CareApi::finishPatientAssesment);
        h.put("updatePatientLocation", CareApi::updatePatientLocation);
    }

    /** The id, name pairs of a master table, without the row whose id is skipId. */
    static JsonArray presets(Req r, String table, String skipId) {
        JsonArray list = new JsonArray();
        for (JsonObject row : r.store.table(table)) {
            if (!s(row, "id").equals(skipId)) {
                list.add(obj("id", s(row, "id"), "name", s(row, "name")));
            }
        }
        return list;
    }

    static String name(JsonObject patient) {
        return (s(patient, "first_name") + " " + s(patient, "last_name")).trim();
    }

    /** Age in years: from the date of birth when there is one, else as stored. */
    static String age(JsonObject patient) {
        String years = Json.age(s(patient, "dob"))[0];
        return years.isEmpty() ? s(patient, "age") : years;
    }

    static LocalDateTime start(JsonObject appointment) {
        return LocalDateTime.parse(s(appointment, "star_date"), Json.DATE_TIME);
    }

    private static boolean cancelled(JsonObject appointment) {
        return s(appointment, "status").equals("cancelled");
    }

    // ---- family ----

    /** The account holder and the family members of the session's user. */
    private static JsonObject fetchPatientsList(Req r) {
        String account = r.userId();
        JsonObject provider = null;
        JsonArray dependents = new JsonArray();
        for (JsonObject p : r.store.where("patients", "owner_id", account)) {
            if (s(p, "user_id").equals(account)) {
                provider = familyJson(r, p);
            } else {
                dependents.add(familyJson(r, p));
            }
        }
        if (provider == null) {
            return fail("400", "No patient profile for this user");
        }
        return ok("Success", obj("provider_details", provider, "dependent_details", dependents));
    }

    /** A member as models.Family names its fields, with the doctor and date of the last visit. */
    private static JsonObject familyJson(Req r, JsonObject p) {
        JsonObject relation = r.store.find("relationships", "id", s(p, "relation_id"));
        JsonObject last = null;
        for (JsonObject a : r.store.where("appointments", "patient_id", s(p, "patient_id"))) {
            if (!cancelled(a) && start(a).isBefore(LocalDateTime.now()) && (last == null || start(a).isAfter(start(last)))) {
                last = a;
            }
        }
        JsonObject doctor = last == null ? null : r.store.find("doctors", "doctor_id", s(last, "doctor_id"));
        return obj("user_id", s(p, "user_id"), "patient_id", s(p, "patient_id"), "first_name", s(p, "first_name"),
                "last_name", s(p, "last_name"), "age", age(p), "relation_name", s(relation, "name"),
                "profile_image", s(p, "profile_image"), "visit_doc_name", s(doctor, "name"),
                "visit_date_time", last == null ? "" : s(last, "star_date"));
    }

    private static JsonObject addNewFamilyMembers(Req r) {
        if (r.store.find("relationships", "id", r.get("relationship_id")) == null) {
            return fail("400", "Please select a relationship");
        }
        if (r.get("first_name").trim().isEmpty()) {
            return fail("400", "Please enter the first name");
        }
        String id = r.store.newId();
        JsonObject p = obj("patient_id", id, "owner_id", r.userId(), "user_id", "U" + r.store.newId(),
                "relation_id", r.get("relationship_id"), "first_name", r.get("first_name").trim(),
                "last_name", r.get("last_name").trim(), "gender", r.get("gender"), "dob", r.get("dob"), "mrn", "MRN" + id,
                "profile_image", r.files.isEmpty() ? "" : r.files.get(0).url);
        r.store.table("patients").add(p);
        return ok(name(p) + " was added to your family");
    }

    // ---- doctors, slots, appointments ----

    private static JsonObject fetchDoctorsList(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject d : r.store.where("doctors", "speciality_id", r.get("speciality_id"))) {
            list.add(obj("id", s(d, "doctor_id"), "name", s(d, "name")));
        }
        return ok("Success", obj("speciality_data", list));
    }

    /** The doctor's slots on that date that are still free, and not yet past when the date is today. */
    static List<String> freeSlots(Req r, JsonObject doctor, String date, String exceptBooking) {
        List<String> free = new ArrayList<>();
        for (JsonElement slot : Json.arr(doctor, "slots")) {
            String time = slot.getAsString();
            LocalDateTime at = LocalDateTime.of(LocalDate.parse(date), LocalTime.parse(time));
            boolean taken = false;
            for (JsonObject a : r.store.where("appointments", "doctor_id", s(doctor, "doctor_id"))) {
                taken |= !cancelled(a) && s(a, "star_date").equals(date + " " + time) && !s(a, "booking_id").equals(exceptBooking);
            }
            if (!taken && at.isAfter(LocalDateTime.now())) {
                free.add(time);
            }
        }
        return free;
    }

    private static JsonObject fetchTimeSlots(Req r) {
        JsonObject doctor = r.store.find("doctors", "doctor_id", r.get("doctor_id"));
        if (doctor == null) {
            return fail("400", "Please select a doctor");
        }
        try {
            LocalDate.parse(r.get("booking_date"));
        } catch (RuntimeException e) {
            return fail("400", "Please select a date");
        }
        return ok("Success", obj("time_slots", freeSlots(r, doctor, r.get("booking_date"), "")));
    }

    /** Books a new appointment (existing null) or moves an existing one to the slot sent. */
    private static JsonObject book(Req r, JsonObject existing) {
        JsonObject doctor = r.store.find("doctors", "doctor_id", r.get("doctor_id"));
        JsonObject patient = r.store.find("patients", "patient_id", r.get("patient_id"));
        if (doctor == null || patient == null) {
            return fail("400", doctor == null ? "Please select a doctor" : "Unknown patient");
        }
        String date = r.get("booking_date");
        String time;
        try {
            LocalDate.parse(date);
            time = LocalTime.parse(r.get("booking_time")).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        } catch (RuntimeException e) {
            return fail("400", "Please select a date and a time slot");
        }
        if (!freeSlots(r, doctor, date, existing == null ? "" : s(existing, "booking_id")).contains(time)) {
            return fail("400", "This time slot is not available, please choose another");
        }
        JsonObject a = existing;
        if (a == null) {
            a = obj("booking_id", r.store.newId(), "status", "booked", "technician_status", "1",
                    "reasons", r.get("reasons"), "other_reasons", r.get("other_reasons"));
            r.store.table("appointments").add(a);
        }
        a.addProperty("doctor_id", s(doctor, "doctor_id"));
        a.addProperty("patient_id", s(patient, "patient_id"));
        a.addProperty("owner_id", s(patient, "owner_id"));
        a.addProperty("star_date", date + " " + time);
        a.addProperty("local_date_time", r.get("local_date_time"));
        JsonObject reply = appointmentJson(r, a);
        reply.add("booking_details", obj("booking_id", s(a, "booking_id")));
        return ok(existing == null ? "Appointment booked" : "Appointment rescheduled", reply);
    }

    private static JsonObject cancelBooking(Req r) {
        JsonObject a = r.store.find("appointments", "booking_id", r.get("booking_id"));
        if (a == null || cancelled(a)) {
            return fail("400", "Unknown appointment");
        }
        if (!start(a).isAfter(LocalDateTime.now())) {
            return fail("400", "A past appointment cannot be cancelled");
        }
        a.addProperty("status", "cancelled");
        return ok("Appointment cancelled");
    }

    /** An appointment as models.MemberAppointment names its fields, with the buttons it allows now. */
    static JsonObject appointmentJson(Req r, JsonObject a) {
        JsonObject patient = r.store.find("patients", "patient_id", s(a, "patient_id"));
        JsonObject doctor = r.store.find("doctors", "doctor_id", s(a, "doctor_id"));
        JsonObject speciality = r.store.find("specialities", "id", s(doctor, "speciality_id"));
        LocalDateTime now = LocalDateTime.now();
        boolean future = start(a).isAfter(now);
        boolean open = !cancelled(a);
        boolean callable = open && !now.isBefore(start(a).minusMinutes(CALL_BEFORE)) && !now.isAfter(start(a).plusMinutes(CALL_AFTER));
        return obj("id", s(a, "booking_id"), "booking_id", s(a, "booking_id"), "user_id", s(patient, "user_id"),
                "patient_id", s(a, "patient_id"), "name", name(patient), "star_date", s(a, "star_date"),
                "doctor_id", s(a, "doctor_id"), "doctor_user_id", s(doctor, "doctor_user_id"),
                "doctor_name", s(doctor, "name"), "speciality", s(speciality, "name"),
                "active_status", String.valueOf(callable), "reschedule_status", String.valueOf(open && future),
                "cancel_status", String.valueOf(open && future), "repeat_status", String.valueOf(open && !future),
                "iscancelled", String.valueOf(!open));
    }

    private static List<JsonObject> sorted(List<JsonObject> appointments) {
        appointments.sort(Comparator.comparing(CareApi::start));
        return appointments;
    }

    /**
     * The account's appointments on the date sent (all when none): those still to come or under way,
     * soonest first, and the others (over or cancelled, the History tab), newest first, each paged.
     */
    private static JsonObject fetchTeleAppointments(Req r) {
        LocalDateTime now = LocalDateTime.now();
        List<JsonObject> found = new ArrayList<>(), history = new ArrayList<>();
        for (JsonObject a : r.store.where("appointments", "owner_id", r.userId())) {
            if (r.get("date").isEmpty() || s(a, "star_date").startsWith(r.get("date"))) {
                (!cancelled(a) && start(a).plusMinutes(CALL_AFTER).isAfter(now) ? found : history).add(a);
            }
        }
        JsonArray rows = new JsonArray(), past = new JsonArray();
        for (JsonElement a : page(sorted(found), r.num("start", 0), r.num("limit", 10))) {
            rows.add(appointmentJson(r, a.getAsJsonObject()));
        }
        List<JsonObject> newestFirst = sorted(history);
        Collections.reverse(newestFirst);
        for (JsonElement a : page(newestFirst, r.num("start", 0), r.num("limit", 10))) {
            past.add(appointmentJson(r, a.getAsJsonObject()));
        }
        return ok("Success", obj("upcoming_appointment", rows, "new_total_count", String.valueOf(found.size()),
                "appointment_history", past, "old_total_count", String.valueOf(history.size())));
    }

    /**
     * Upcoming appointments (not over yet nor assessed) and history (the others), each paged by
     * start/limit, filtered by patient name, location, doctor id, a date range or one date. Staff
     * see every patient's, others their own account's.
     */
    private static JsonObject fetchAppointmentList(Req r) {
        JsonObject user = r.store.find("users", "user_id", r.userId());
        boolean staff = s(user, "role").equals("staff");
        List<JsonObject> upcoming = new ArrayList<>(), history = new ArrayList<>();
        for (JsonObject a : r.store.table("appointments")) {
            JsonObject p = r.store.find("patients", "patient_id", s(a, "patient_id"));
            String day = s(a, "star_date").substring(0, 10);
            boolean match = (staff || s(a, "owner_id").equals(r.userId()))
                    && (contains(name(p).replace(" ", ""), r.get("patient_name").replace(" ", ""))
                        || contains(s(p, "identification_number"), r.get("patient_name").trim()))
                    && contains(s(p, "address") + " " + s(p, "location"), r.get("location"))
                    && (r.get("id").isEmpty() || s(a, "doctor_id").equals(r.get("id")))
                    && (r.get("start_date").isEmpty() || day.compareTo(r.get("start_date")) >= 0)
                    && (r.get("end_date").isEmpty() || day.compareTo(r.get("end_date")) <= 0)
                    && (r.get("current_date").isEmpty() || day.equals(r.get("current_date")));
            boolean open = !cancelled(a) && !s(a, "technician_status").equals("3")
                    && start(a).plusMinutes(CALL_AFTER).isAfter(LocalDateTime.now());
            if (match) {
                (open ? upcoming : history).add(a);
            }
        }
        JsonArray up = new JsonArray(), past = new JsonArray();
        for (JsonElement a : page(sorted(upcoming), r.num("start", 0), r.num("limit", 0))) {
            up.add(listedAppointmentJson(r, a.getAsJsonObject()));
        }
        List<JsonObject> newestFirst = sorted(history);
        Collections.reverse(newestFirst);
        for (JsonElement a : page(newestFirst, r.num("start", 0), r.num("limit", 0))) {
            past.add(listedAppointmentJson(r, a.getAsJsonObject()));
        }
        return ok("Success", obj("upcoming_appointment", up, "appointment_history", past,
                "new_total_count", String.valueOf(upcoming.size()), "old_total_count", String.valueOf(history.size())));
    }

    /** A listed appointment with the kiosk list's fields: the technician's status and the patient's UID. */
    private static JsonObject listedAppointmentJson(Req r, JsonObject a) {
        JsonObject row = appointmentJson(r, a);
        row.addProperty("technician_status", s(a, "technician_status"));
        row.addProperty("uid", s(r.store.find("patients", "patient_id", s(a, "patient_id")), "identification_number"));
        return row;
    }

    private static JsonObject fetchDoctorList(Req r) {
        List<JsonObject> found = new ArrayList<>();
        String text = r.get("search_string").trim();
        for (JsonObject d : r.store.table("doctors")) {
            String speciality = s(r.store.find("specialities", "id", s(d, "speciality_id")), "name");
            String field = r.get("search_type").equals("speciality") ? speciality
                    : r.get("search_type").equals("hospital") ? s(d, "hospital")
                    : r.get("search_type").equals("doctorname") ? s(d, "name")
                    : s(d, "name") + " " + speciality + " " + s(d, "hospital");
            if (contains(field, text)) {
                found.add(obj("doctor_id", s(d, "doctor_id"), "doctor_user_id", s(d, "doctor_user_id"), "name", s(d, "name"),
                        "speciality", speciality, "hospital", s(d, "hospital"), "city", s(d, "city"),
                        "attending_technician", s(d, "attending_technician"), "busy", s(d, "busy"),
                        "profile_img", s(d, "profile_img")));
            }
        }
        return ok("Success", obj("doctor_array_list", page(found, r.num("start", 0), r.num("limit", 10))));
    }

    private static JsonObject fetchCoordinatorList(Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : r.store.table("coordinators")) {
            String field = r.get("search_type").equals("hospital") ? s(c, "org_name")
                    : r.get("search_type").equals("doctorname") ? s(c, "coordinator_name")
                    : s(c, "coordinator_name") + " " + s(c, "org_name") + " " + s(c, "email");
            if (contains(field, r.get("search_string").trim())) {
                found.add(c);
            }
        }
        return ok("Success", obj("coordinators", page(found, r.num("start", 0), r.num("limit", 10))));
    }

    // ---- kiosk patients ----

    /** A patient as models.Patient names its fields. */
    private static JsonObject patientJson(JsonObject p, int total) {
        String[] age = Json.age(s(p, "dob"));
        return obj("patient_id", s(p, "patient_id"), "patient_name", s(p, "first_name"), "last_name", s(p, "last_name"),
                "patient_firstname", s(p, "first_name"), "patient_lastname", s(p, "last_name"), "mrn", s(p, "mrn"),
                "fin", s(p, "fin"), "gender", s(p, "gender"), "dob", s(p, "dob"),
                "age", age[0].isEmpty() ? s(p, "age") : age[0], "dobmonth", age[1].isEmpty() ? s(p, "dobmonth") : age[1],
                "phone_number", s(p, "phone_number"), "reason_visit", s(p, "reason_visit"),
                "total_count", String.valueOf(total), "belt_size", s(p, "belt_size"));
    }

    /** Patients whose name (spaces ignored) or MRN contains the text, paged by page_number and limit. */
    private static JsonObject searchPatient(Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : r.store.table("patients")) {
            if (contains(name(p).replace(" ", ""), r.get("patient_name")) || (!r.get("mrn").isEmpty() && contains(s(p, "mrn"), r.get("mrn")))) {
                found.add(p);
            }
        }
        int limit = r.num("limit", 10);
        JsonArray rows = new JsonArray();
        for (JsonElement p : page(found, r.num("page_number", 0) * limit, limit)) {
            rows.add(patientJson(p.getAsJsonObject(), found.size()));
        }
        return ok("Success", obj("patients", rows));
    }

    /** Copies the card fields into the patient with that identification number, made new if none; null if no number. */
    private static JsonObject cardPatient(Req r, JsonObject card) {
        String number = s(card, "identification_number").trim();
        if (number.isEmpty()) {
            return null;
        }
        JsonObject p = r.store.find("patients", "identification_number", number);
        if (p == null) {
            String id = r.store.newId();
            p = obj("patient_id", id, "owner_id", "", "user_id", "U" + r.store.newId(), "identification_number", number, "mrn", "MRN" + id);
            r.store.table("patients").add(p);
        }
        for (String key : new String[]{"salutation", "first_name", "last_name", "dob", "issue_date", "expiry_date",
                "latitude", "longitude", "gender", "address"}) {
            if (card.has(key)) {
                p.add(key, key.equals("dob") || key.endsWith("_date") ? cardDate(card.get(key)) : card.get(key));
            }
        }
        if (card.has("logitude")) {
            p.add("longitude", card.get("logitude"));
        }
        return p;
    }

    /** A card date as the card screen sends it (dd-MM-yyyy) in the stored form yyyy-MM-dd; other dates as sent. */
    private static JsonElement cardDate(JsonElement date) {
        try {
            return Json.el(LocalDate.parse(date.getAsString(), DateTimeFormatter.ofPattern("dd-MM-yyyy")).toString());
        } catch (RuntimeException e) {
            return date;
        }
    }

    private static JsonObject registerPatient(Req r) {
        JsonObject card = Json.parse(new Gson().toJson(r.params)).getAsJsonObject();
        boolean known = r.store.find("patients", "identification_number", r.get("identification_number").trim()) != null;
        JsonObject p = cardPatient(r, card);
        if (p == null) {
            return fail("400", "The card has no identification number");
        }
        return ok(known ? "Patient details updated" : "Patient registered",
                obj("already_registered", known ? "1" : "0", "patient_id", s(p, "patient_id")));
    }

    /** A walk-in appointment now, with the doctor sent. */
    private static JsonObject walkIn(Req r, JsonObject patient, JsonObject doctor) {
        JsonObject a = obj("booking_id", r.store.newId(), "status", "booked", "technician_status", "1",
                "doctor_id", s(doctor, "doctor_id"), "patient_id", s(patient, "patient_id"), "owner_id", s(patient, "owner_id"),
                "star_date", Json.now(), "booked_by", r.userId());
        r.store.table("appointments").add(a);
        return a;
    }

    /** An appointment as models.Appointment names its fields. */
    private static JsonObject kioskAppointmentJson(JsonObject a, JsonObject p) {
        return obj("appointment_id", s(a, "booking_id"), "patient_id", s(p, "patient_id"), "patient_name", name(p),
                "uid", s(p, "identification_number"), "sex", s(p, "gender"), "dob", s(p, "dob"), "address", s(p, "address"),
                "contact", s(p, "phone_number"), "date", s(a, "star_date"), "latitude", s(p, "latitude"),
                "longitude", s(p, "longitude"), "technician_status", s(a, "technician_status"));
    }

    private static JsonObject createBooking(Req r) {
        JsonObject details = Json.parse(r.get("patient_details").isEmpty() ? "{}" : r.get("patient_details")).getAsJsonObject();
        JsonObject doctor = r.store.find("doctors", "doctor_id", s(details, "doctor_id"));
        if (doctor == null) {
            return fail("400", "Please select a doctor");
        }
        JsonObject p = cardPatient(r, details);
        if (p == null) {
            return fail("400", "The card has no identification number");
        }
        return ok("Appointment booked with " + s(doctor, "name"), kioskAppointmentJson(walkIn(r, p, doctor), p));
    }

    private static JsonObject patientRegistrationForm(Req r) {
        JsonArray fields = new JsonArray();
        for (JsonObject f : r.store.table("registration_form")) {
            JsonObject copy = f.deepCopy();
            copy.addProperty("old_value", "");
            fields.add(copy);
        }
        return ok("Success", obj("form_model_list", fields));
    }

    private static JsonObject registerPatientWithForm(Req r) {
        String id = r.store.newId();
        JsonObject p = obj("patient_id", id, "owner_id", "", "user_id", "U" + r.store.newId(), "mrn", "MRN" + id);
        for (JsonObject f : r.store.table("registration_form")) {
            String value = r.get(s(f, "field_label")).trim(); // the app keys each value by its field's label
            if (value.isEmpty() && s(f, "is_mandatory").equals("1")) {
                return fail("400", s(f, "field_label") + " is required");
            }
            p.addProperty(s(f, "field_name"), value);
        }
        r.store.table("patients").add(p);
        JsonObject doctor = r.store.find("doctors", "doctor_id", r.get("doctor_id"));
        JsonObject a = doctor == null ? obj("booking_id", "", "technician_status", "") : walkIn(r, p, doctor);
        return ok("Patient registered", kioskAppointmentJson(a, p));
    }

    private static JsonObject createEmergencyPatient(Req r) {
        if (r.get("patient_firstname").trim().isEmpty()) {
            return fail("400", "Please enter the patient's name");
        }
        JsonObject p = r.store.find("patients", "patient_id", r.get("patient_id"));
        if (p == null) {
            String id = r.store.newId();
            p = obj("patient_id", id, "owner_id", "", "user_id", "U" + r.store.newId(), "mrn", "MRN" + id, "emergency", true);
            r.store.table("patients").add(p);
        }
        p.addProperty("first_name", r.get("patient_firstname").trim());
        p.addProperty("last_name", r.get("patient_lastname").trim());
        for (String key : new String[]{"dob", "reason_visit", "phone_number", "age", "dobmonth", "nationality"}) {
            p.addProperty(key, r.get(key));
        }
        return ok("Patient saved", obj("patient_id", s(p, "patient_id")));
    }

    /** The patient whose identification number or MRN is one of the values sent, as a User. */
    private static JsonObject qrCodeScanData(Req r) {
        for (String value : r.params.values()) {
            JsonObject p = r.store.find("patients", "identification_number", value.trim());
            p = p != null ? p : r.store.find("patients", "mrn", value.trim());
            if (p != null && !value.trim().isEmpty()) {
                return ok("Success", obj("user_id", s(p, "user_id"), "user_name", name(p), "patient_id", s(p, "patient_id"),
                        "profile_img", s(p, "profile_image"), "image_path", s(p, "profile_image"), "location", s(p, "address")));
            }
        }
        return fail("400", "No patient matches this QR code");
    }

    private static JsonObject finishPatientAssesment(Req r) {
        JsonObject a = r.store.find("appointments", "booking_id", r.get("appointment_id"));
        if (a == null) {
            return fail("400", "Unknown appointment");
        }
        a.addProperty("technician_status", "3");
        return ok("Assessment finished");
    }

    private static JsonObject updatePatientLocation(Req r) {
        JsonObject p = r.store.find("patients", "patient_id", r.get("patient_id"));
        if (p == null) {
            return fail("400", "Unknown patient");
        }
        for (String key : new String[]{"latitude", "longitude", "location", "address"}) {
            if (r.has(key)) {
                p.addProperty(key, r.get(key));
            }
        }
        return ok("Location updated");
    }
}
