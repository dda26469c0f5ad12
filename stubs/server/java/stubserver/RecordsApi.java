// Part of the stand-in for the app's backend server (stubs/server), which cannot be had.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.Json.arr;
import static stubserver.Json.contains;
import static stubserver.Json.fail;
import static stubserver.Json.obj;
import static stubserver.Json.ok;
import static stubserver.Json.s;

/**
 * Records (prescriptions, lab and radiology orders, discharge and clinical summaries, other
 * documents), uploads, document types, vitals and ECG, pain-scale images, visit history and the
 * chat media upload on the node URL.
 */
final class RecordsApi {

    /** Vital key as the app sends it: vital id (as VitalRecyclerAdapter names them) and unit stored. */
    private static final String[][] VITALS = {{"weight", "2", "kg"}, {"height", "4", "cm"}, {"systolic", "5", "mmHg"},
            {"diastolic", "5", "mmHg"}, {"pulse", "7", "bpm"}, {"respiration", "8", "/min"}, {"temparature", "9", "F"},
            {"spo2", "12", "%"}, {"glucose", "30", "mg/dL"}};

    /** resultTypeId (document type) to record kind. */
    private static final Map<String, String> KINDS = Map.of("1", "lab", "2", "radiology", "3", "prescription",
            "5", "other", "6", "discharge");

    private RecordsApi() {
    }

    static void register(Map<String, StubServer.Handler> h) {
        h.put("fetchPatientPrescriptions", r -> records(r, "prescription", "prescriptions", "prescription_documents"));
        h.put("fetchPatientLabOrder", r -> records(r, "lab", "lab_orders", "lab_order_documents"));
        h.put("fetchPatientRadiology", r -> records(r, "radiology", "radiology_orders", "radiology_documents"));
        h.put("fetchPatientDischargeSummary", r -> {
            JsonObject reply = records(r, "discharge", "discharge_summaries", "discharge_summary_documents");
            if (s(reply, "code").equals("200")) {
                reply.getAsJsonObject("data").add("clinical_summary", recordList(r, "clinical", false));
            }
            return reply;
        });
        h.put("fetchOtherDocuments", r -> IntakeApi.patient(r) == null ? IntakeApi.unknownPatient()
                : ok("Success", obj("other_documents", recordList(r, "other", true))));
        h.put("uploadResult", r -> uploadDocument(r, KINDS.getOrDefault(r.get("resultTypeId"), "other")));
        h.put("addPatientDischargeSummary", r -> uploadDocument(r, "discharge"));
        h.put("fetchAllDocuments", RecordsApi::fetchAllDocuments);
        h.put("fetchDocumentTypes", r -> ok("Success", obj("document_types", CareApi.presets(r, "document_types", ""))));
        h.put("uploadPatientRecords", RecordsApi::uploadPatientRecords);
        h.put("uploadInvestigationRecords", RecordsApi::uploadPatientRecords);
        h.put("fetchPatientRecords", RecordsApi::fetchPatientRecords);
        h.put("uploadImageremove", r -> r.store.remove("uploads", "upload_id", r.get("upload_id"))
                ? ok("Upload removed") : fail("400", "Unknown upload"));
        h.put("saveVitals", RecordsApi::saveVitals);
        h.put("addPatientVitals", RecordsApi::saveVitals);
        h.put("fetchVital", RecordsApi::fetchVital);
        h.put("getRelatedVitals", RecordsApi::getRelatedVitals);
        h.put("fetchVitalsBMI", RecordsApi::fetchVitalsBMI);
        h.put("fetchEcgLists", r -> IntakeApi.patient(r) == null ? IntakeApi.unknownPatient()
                : ok("The ECG reading will be attached to " + CareApi.name(IntakeApi.patient(r))));
        h.put("saveMarkedImages", RecordsApi::saveMarkedImages);
        h.put("fetchMarkedImages", RecordsApi::fetchMarkedImages);
        h.put("fetchPatientHistory", RecordsApi::fetchPatientHistory);
        h.put("fetchPatientEncounterHistory", RecordsApi::fetchPatientEncounterHistory);
        h.put("downloadVisitDetails", r -> visitDocument(r, false));
        h.put("downloadReferralDetails", r -> visitDocument(r, true));
        h.put("uploadMediaFile", RecordsApi::uploadMediaFile);
    }

    // ---- records ----

    /** The patient's records of a kind on dates start_date..end_date, by a doctor whose name contains doctor_name, with results only when result_status is "1". */
    private static JsonArray recordList(Req r, String kind, boolean documents) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject rec : r.store.where("records", "patient_id", r.get("patient_id"))) {
            String day = s(rec, "date").substring(0, Math.min(10, s(rec, "date").length()));
            boolean match = s(rec, "kind").equals(kind) && rec.get("document").getAsBoolean() == documents
                    && (r.get("start_date").isEmpty() || day.compareTo(r.get("start_date")) >= 0)
                    && (r.get("end_date").isEmpty() || day.compareTo(r.get("end_date")) <= 0)
                    && contains(s(rec, "doctor_name"), r.get("doctor_name").trim())
                    && (documents || !r.get("result_status").equals("1") || s(rec, "status").equals("1"));
            if (match) {
                found.add(rec);
            }
        }
        found.sort(Comparator.comparing((JsonObject rec) -> s(rec, "date")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject rec : found) {
            if ((kind.equals("discharge") || kind.equals("clinical")) && !s(rec, "by_patient").equals("1")) {
                summaryFile(r, rec);
            }
            list.add(recordJson(rec));
        }
        return list;
    }

    /** A doctor's discharge or clinical summary as a PDF file, made once from its note. */
    private static void summaryFile(Req r, JsonObject rec) throws IOException {
        if (arr(rec, "files").size() == 0) {
            String text = (s(rec, "kind").equals("clinical") ? "Clinical summary" : "Discharge summary")
                    + "\nPatient: " + CareApi.name(IntakeApi.patient(r)) + "\nDoctor: " + s(rec, "doctor_name")
                    + "\nDate: " + s(rec, "date") + "\n" + s(rec, "note") + "\n";
            arr(rec, "files").add(r.server.fileUrl(r.store.saveFile(s(rec, "kind") + "_" + s(rec, "record_id") + ".pdf", pdf(text))));
        }
    }

    /** A record under the names the model of its kind uses. */
    private static JsonObject recordJson(JsonObject rec) {
        JsonArray files = arr(rec, "files");
        switch (s(rec, "kind")) {
            case "prescription":
                return obj("note", s(rec, "note"), "created_by", s(rec, "created_by_id"), "doctor_name", s(rec, "doctor_name"),
                        "added_by", s(rec, "created_by"), "prescription_date", s(rec, "date"), "filePath", files);
            case "lab":
                return obj("order_type", s(rec, "order_type"), "order_name", s(rec, "title"), "note", s(rec, "note"),
                        "created_by", s(rec, "created_by_id"), "doctor_name", s(rec, "doctor_name"),
                        "lab_order_date", s(rec, "date"), "filePath", files, "status", s(rec, "status"));
            case "radiology":
                return obj("name", s(rec, "title"), "note", s(rec, "note"), "created_by", s(rec, "created_by_id"),
                        "doctor_name", s(rec, "doctor_name"), "radiology_order_date", s(rec, "date"),
                        "status", s(rec, "status"), "filePath", files);
            case "discharge":
            case "clinical":
                return obj("note", s(rec, "note"), "uploaded_by", s(rec, "created_by"), "created_by", s(rec, "created_by_id"),
                        "discharge_date", s(rec, "date"), "file_name", files.size() > 0 ? fileName(files.get(0).getAsString()) : "",
                        "filePath", files, "is_patient", s(rec, "by_patient").equals("1") ? "t" : "f");
            default:
                return obj("title", s(rec, "title"), "doctor_name", s(rec, "doctor_name"), "filePath", files,
                        "created_by", s(rec, "created_by_id"), "uploaded_date", s(rec, "date"));
        }
    }

    private static String fileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static JsonObject records(Req r, String kind, String ordersKey, String documentsKey) throws IOException {
        if (IntakeApi.patient(r) == null) {
            return IntakeApi.unknownPatient();
        }
        return ok("Success", obj(ordersKey, recordList(r, kind, false), documentsKey, recordList(r, kind, true)));
    }

    private static JsonObject uploadDocument(Req r, String kind) {
        if (IntakeApi.patient(r) == null) {
            return IntakeApi.unknownPatient();
        }
        if (r.get("title").trim().isEmpty() || r.files.isEmpty()) {
            return fail("400", r.files.isEmpty() ? "Please attach a file" : "Please enter a title");
        }
        JsonObject uploader = r.store.find("users", "user_id", r.userId());
        JsonObject rec = obj("record_id", r.store.newId(), "kind", kind, "document", true, "patient_id", r.get("patient_id"),
                "title", r.get("title").trim(), "note", r.get("title").trim(), "doctor_name", r.get("doctor_name").trim(),
                "created_by", s(uploader, "user_name"), "created_by_id", r.userId(), "by_patient", s(uploader, "role").equals("patient") ? "1" : "0",
                "date", r.get("upload_date").isEmpty() ? Json.now() : r.get("upload_date"), "files", r.fileUrls(),
                "document_type", r.get("resultTypeId"));
        r.store.table("records").add(rec);
        return ok("Uploaded successfully");
    }

    private static JsonObject fetchAllDocuments(Req r) {
        JsonArray list = new JsonArray();
        String kind = KINDS.get(r.get("resultTypeId"));
        for (JsonObject rec : r.store.where("records", "patient_id", r.get("patient_id"))) {
            if (rec.get("document").getAsBoolean() && (r.get("resultTypeId").isEmpty() || s(rec, "kind").equals(kind))) {
                JsonObject doc = recordJson(rec);
                doc.addProperty("document_type", s(rec, "document_type"));
                list.add(doc);
            }
        }
        return ok("Success", obj("patient_documents", list));
    }

    // ---- patient uploads ----

    /** type "update" changes upload_id's title, notes and document type; otherwise each file becomes an upload (of the investigation, when one is sent). */
    private static JsonObject uploadPatientRecords(Req r) {
        if (r.get("type").equals("update")) {
            JsonObject upload = r.store.find("uploads", "upload_id", r.get("upload_id"));
            if (upload == null) {
                return fail("400", "Unknown upload");
            }
            for (String key : new String[]{"title", "description", "document_type"}) {
                if (r.has(key)) {
                    upload.addProperty(key, r.get(key));
                }
            }
            return ok("Updated successfully");
        }
        if (IntakeApi.patient(r) == null) {
            return IntakeApi.unknownPatient();
        }
        if (r.files.isEmpty()) {
            return fail("400", "Please attach a file");
        }
        for (Req.Upload file : r.files) {
            r.store.table("uploads").add(obj("upload_id", r.store.newId(), "patient_id", r.get("patient_id"),
                    "title", r.get("title"), "description", r.get("description"), "document_type", r.get("document_type"),
                    "upload_date", r.get("upload_date").isEmpty() ? Json.now() : r.get("upload_date"),
                    "record_url", file.url, "investigation_id", r.get("investigation_id"),
                    "service_id", r.get("service_id"), "investigation_type", r.has("investigation_id") ? r.get("type") : ""));
        }
        return ok("Uploaded successfully");
    }

    private static JsonObject fetchPatientRecords(Req r) {
        if (IntakeApi.patient(r) == null) {
            return IntakeApi.unknownPatient();
        }
        JsonArray list = new JsonArray();
        for (JsonObject u : r.store.where("uploads", "patient_id", r.get("patient_id"))) {
            if (s(u, "investigation_id").equals(r.get("investigation_id")) && s(u, "service_id").equals(r.get("service_id"))) {
                list.add(obj("upload_id", s(u, "upload_id"), "title", s(u, "title"), "description", s(u, "description"),
                        "record_url", s(u, "record_url"), "upload_date", s(u, "upload_date"),
                        "file_type", s(r.store.find("document_types", "id", s(u, "document_type")), "name")));
            }
        }
        return ok("Success", obj("records", list));
    }

    // ---- vitals ----

    /** vital_details {key: {value, time}} as PatientListPresenter sends it. */
    private static JsonObject saveVitals(Req r) {
        if (IntakeApi.patient(r) == null) {
            return IntakeApi.unknownPatient();
        }
        JsonObject details = Json.parse(r.get("vital_details").isEmpty() ? "{}" : r.get("vital_details")).getAsJsonObject();
        String by = s(r.store.find("users", "user_id", r.userId()), "user_name");
        int saved = 0;
        for (String[] vital : VITALS) {
            if (details.has(vital[0]) && details.get(vital[0]).isJsonObject()) {
                JsonObject reading = details.getAsJsonObject(vital[0]);
                r.store.table("vitals").add(obj("patient_id", r.get("patient_id"), "key", vital[0], "value", s(reading, "value"),
                        "time", s(reading, "time").isEmpty() ? Json.now() : s(reading, "time"), "added_by", by));
                saved++;
            }
        }
        return saved == 0 ? fail("400", "No vitals to save") : ok(saved + " vitals saved");
    }

    /** The patient's readings of one vital key, oldest first. */
    private static List<JsonObject> readings(Req r, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : r.store.where("vitals", "patient_id", r.get("patient_id"))) {
            if (s(v, "key").equals(key)) {
                list.add(v);
            }
        }
        list.sort(Comparator.comparing((JsonObject v) -> s(v, "time")));
        return list;
    }

    private static JsonObject latest(Req r, String key) {
        List<JsonObject> list = readings(r, key);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static String[] vitalById(String id) {
        for (String[] vital : VITALS) {
            if (vital[1].equals(id)) {
                return vital;
            }
        }
        return null;
    }

    /** BMI from the latest weight (kg) and height (cm), "0.0" without both. */
    private static String bmi(Req r) {
        JsonObject w = latest(r, "weight"), h = latest(r, "height");
        try {
            double metres = Double.parseDouble(s(h, "value")) / 100;
            return String.format("%.1f", Double.parseDouble(s(w, "value")) / (metres * metres));
        } catch (RuntimeException e) {
            return "0.0";
        }
    }

    private static JsonObject fetchVital(Req r) {
        if (IntakeApi.patient(r) == null) {
            return IntakeApi.unknownPatient();
        }
        String id = r.get("vital_id").isEmpty() ? "17" : r.get("vital_id");
        if (id.equals("17")) {
            return ok("Success", obj("id", id, "convert_unit", "kg/m2", "icon_path", "", "vital_value", bmi(r), "img_file_path", ""));
        }
        String[] vital = vitalById(id);
        if (vital == null) {
            return fail("400", "Unknown vital");
        }
        return ok("Success", obj("id", id, "convert_unit", vital[2], "icon_path", "",
                "vital_value", s(latest(r, vital[0]), "value"), "img_file_path", ""));
    }

    private static JsonObject vitalData(JsonObject reading, String value, String unit) {
        return obj("vital_value", value, "vital_unit", unit, "vital_date", s(reading, "time"), "added_by", s(reading, "added_by"));
    }

    private static JsonObject getRelatedVitals(Req r) {
        String[] vital = vitalById(r.get("vital_id"));
        if (vital == null || IntakeApi.patient(r) == null) {
            return fail("400", vital == null ? "Unknown vital" : "Unknown patient");
        }
        JsonObject reading = latest(r, vital[0]);
        return ok("Success", obj("vital_type_name", vital[2], "convert_unit", vital[2], "default_value", "1",
                "vital", reading == null ? null : vitalData(reading, s(reading, "value"), vital[2])));
    }

    /** Weight (kg, lb) then height (cm, in): the latest reading in each unit, the stored unit marked default. */
    private static JsonObject fetchVitalsBMI(Req r) {
        if (IntakeApi.patient(r) == null) {
            return IntakeApi.unknownPatient();
        }
        JsonArray heads = new JsonArray();
        String[][] units = {{"weight", "Weight", "kg", "lb", "0.45359237"}, {"height", "Height", "cm", "in", "2.54"}};
        for (String[] u : units) {
            JsonObject reading = latest(r, u[0]);
            String stored = s(reading, "value");
            String other = "";
            try {
                other = String.format("%.2f", Double.parseDouble(stored) / Double.parseDouble(u[4]));
            } catch (RuntimeException e) {
                stored = "";
            }
            heads.add(obj("vital_head", u[1], "vital_units", List.of(
                    obj("vital_type_name", u[2], "convert_unit", u[2], "default_value", "1", "vital", vitalData(reading, stored, u[2])),
                    obj("vital_type_name", u[3], "convert_unit", u[3], "default_value", "0", "vital", vitalData(reading, other, u[3])))));
        }
        return ok("Success", obj("patient_vitals", heads));
    }

    /** Readings in the PatientVitalHead lists, newest first, those of one day when day is not empty. */
    private static JsonObject vitalHead(Req r, String day) {
        String[][] lists = {{"weight_list", "weight"}, {"height_list", "height"}, {"bp_list", "systolic"},
                {"temperature_list", "temparature"}, {"pulse_list", "pulse"}, {"glucose_list", "glucose"}};
        JsonObject head = new JsonObject();
        for (String[] list : lists) {
            JsonArray values = new JsonArray();
            List<JsonObject> found = readings(r, list[1]);
            for (int i = found.size() - 1; i >= 0; i--) {
                JsonObject v = found.get(i);
                if (!s(v, "time").startsWith(day)) {
                    continue;
                }
                String value = s(v, "value");
                if (list[1].equals("systolic")) {
                    for (JsonObject d : readings(r, "diastolic")) {
                        value = s(d, "time").equals(s(v, "time")) ? s(v, "value") + "/" + s(d, "value") : value;
                    }
                }
                values.add(vitalData(v, value, vitalUnit(list[1])));
            }
            head.add(list[0], values);
        }
        return head;
    }

    private static String vitalUnit(String key) {
        for (String[] vital : VITALS) {
            if (vital[0].equals(key)) {
                return vital[2];
            }
        }
        return "";
    }

    // ---- pain scale ----

    private static JsonObject saveMarkedImages(Req r) {
        if (IntakeApi.patient(r) == null) {
            return IntakeApi.unknownPatient();
        }
        if (r.files.isEmpty()) {
            return fail("400", "Please attach the marked image");
        }
        for (Req.Upload file : r.files) {
            r.store.table("marked_images").add(obj("patient_id", r.get("patient_id"), "user_id", r.get("user_id"),
                    "filename", file.fileName, "file_path", file.url, "date", Json.now()));
        }
        return ok("Marked image saved");
    }

    private static JsonObject fetchMarkedImages(Req r) {
        JsonArray images = new JsonArray();
        List<JsonObject> found = r.store.where("marked_images", "patient_id", r.get("patient_id"));
        for (int i = found.size() - 1; i >= 0; i--) {
            JsonObject copy = found.get(i).deepCopy();
            copy.remove("user_id");
            images.add(copy);
        }
        return ok("Success", obj("images", images));
    }

    // ---- visit history ----

    /** The patient's visits: seeded encounters and past appointments that were not cancelled, newest first. */
    private static List<JsonObject> encounters(Req r) {
        List<JsonObject> list = new ArrayList<>(r.store.where("encounters", "patient_id", r.get("patient_id")));
        for (JsonObject a : r.store.where("appointments", "patient_id", r.get("patient_id"))) {
            if (!s(a, "status").equals("cancelled") && CareApi.start(a).isBefore(LocalDateTime.now())) {
                list.add(obj("encounter_id", s(a, "booking_id"), "patient_id", s(a, "patient_id"),
                        "doctor_id", s(a, "doctor_id"), "date", s(a, "star_date"), "referred", false));
            }
        }
        list.sort(Comparator.comparing((JsonObject e) -> s(e, "date")).reversed());
        return list;
    }

    /** Lab and radiology orders (of one day when day is not empty) as a LabRadiologyMaster. */
    private static JsonObject orders(Req r, String day, String id, String doctor, String date) {
        JsonArray items = new JsonArray();
        for (JsonObject rec : r.store.where("records", "patient_id", r.get("patient_id"))) {
            boolean order = (s(rec, "kind").equals("lab") || s(rec, "kind").equals("radiology")) && !rec.get("document").getAsBoolean();
            if (order && s(rec, "date").startsWith(day)) {
                items.add(obj("encounter_date_time", s(rec, "date"), "service_desc", s(rec, "title"), "service_id", s(rec, "record_id")));
            }
        }
        return obj("investigation_id", id, "created_at", date, "doctor_name", doctor, "lab_radiology", items);
    }

    private static JsonArray uploadsOn(Req r, String day) {
        JsonArray list = new JsonArray();
        for (JsonObject u : r.store.where("uploads", "patient_id", r.get("patient_id"))) {
            if (s(u, "upload_date").startsWith(day)) {
                list.add(obj("date", s(u, "upload_date"), "description", (s(u, "title") + " " + s(u, "description")).trim()));
            }
        }
        return list;
    }

    private static JsonObject fetchPatientHistory(Req r) {
        if (IntakeApi.patient(r) == null) {
            return IntakeApi.unknownPatient();
        }
        JsonArray visits = new JsonArray();
        for (JsonObject e : encounters(r)) {
            JsonObject doctor = r.store.find("doctors", "doctor_id", s(e, "doctor_id"));
            String day = s(e, "date").substring(0, 10);
            JsonArray medications = new JsonArray();
            for (JsonObject rec : r.store.where("records", "patient_id", r.get("patient_id"))) {
                if (s(rec, "kind").equals("prescription") && !rec.get("document").getAsBoolean() && s(rec, "date").startsWith(day)) {
                    medications.add(obj("investigation_id", s(rec, "record_id"), "created_at", s(rec, "date"),
                            "doctor_name", s(rec, "doctor_name"), "lab_radiology", new JsonArray(),
                            "medication_items", arr(rec, "items")));
                }
            }
            visits.add(obj("doctor_name", s(doctor, "name"), "encounter_date_time", s(e, "date"),
                    "encounter_id", s(e, "encounter_id"), "visit_id", s(e, "encounter_id"),
                    "speciality", s(r.store.find("specialities", "id", s(doctor, "speciality_id")), "name"),
                    "vitals", vitalHead(r, day), "uploads", uploadsOn(r, day),
                    "orders", orders(r, day, s(e, "encounter_id"), s(doctor, "name"), s(e, "date")),
                    "medications", medications, "is_refered", e.has("referred") && e.get("referred").getAsBoolean() ? "1" : "0"));
        }
        return ok("Success", obj("patient_history", visits));
    }

    private static JsonObject fetchPatientEncounterHistory(Req r) {
        if (IntakeApi.patient(r) == null) {
            return IntakeApi.unknownPatient();
        }
        return ok("Success", obj("vital_history", vitalHead(r, ""), "upload_history", uploadsOn(r, ""),
                "order_history", orders(r, "", "", "", "")));
    }

    /** Writes the visit summary (or its referral letter) as a PDF file and returns its URL in path. */
    private static JsonObject visitDocument(Req r, boolean referral) throws Exception {
        String id = r.get("encounter_id").isEmpty() ? r.get("visit_id") : r.get("encounter_id");
        JsonObject visit = null;
        for (JsonObject e : encounters(r)) {
            visit = s(e, "encounter_id").equals(id) ? e : visit;
        }
        if (visit == null) {
            return fail("400", "Unknown visit");
        }
        boolean referred = visit.has("referred") && visit.get("referred").getAsBoolean();
        if (referral && !referred) {
            return fail("400", "This visit has no referral");
        }
        JsonObject doctor = r.store.find("doctors", "doctor_id", s(visit, "doctor_id"));
        StringBuilder text = new StringBuilder(referral ? "Referral letter\n" : "Visit summary\n")
                .append("Patient: ").append(CareApi.name(IntakeApi.patient(r))).append('\n')
                .append("Doctor: ").append(s(doctor, "name")).append('\n')
                .append("Date: ").append(s(visit, "date")).append('\n');
        if (referral) {
            text.append("Referred to: ").append(s(visit, "referred_to")).append('\n');
        }
        JsonObject head = vitalHead(r, s(visit, "date").substring(0, 10));
        for (Map.Entry<String, JsonElement> list : head.entrySet()) {
            for (JsonElement v : list.getValue().getAsJsonArray()) {
                text.append(list.getKey().replace("_list", "")).append(": ").append(s(v.getAsJsonObject(), "vital_value"))
                        .append(' ').append(s(v.getAsJsonObject(), "vital_unit")).append('\n');
            }
        }
        String stored = r.store.saveFile((referral ? "referral_" : "visit_") + id + ".pdf", pdf(text.toString()));
        return ok("Success", obj("path", r.server.fileUrl(stored), "is_refered", referred ? "1" : "0"));
    }

    /** A one-page PDF that shows the text's lines in Helvetica. */
    private static byte[] pdf(String text) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL\n");
        for (String line : text.split("\n")) {
            content.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        content.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- chat media (node URL: success is "100") ----

    private static JsonObject uploadMediaFile(Req r) {
        if (r.files.isEmpty()) {
            return fail("400", "Please attach a file");
        }
        Req.Upload file = r.files.get(0);
        JsonObject message = obj("broadcast_id", r.get("broadcast_id"), "sender_id", r.get("sender_id"),
                "receiver_id", r.get("receiver_id"), "message", file.fileName, "type", "file",
                "file_type", r.get("file_type"), "file_path", file.url, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        r.store.table("chat_messages").add(message);
        return obj("code", "100", "status", "File uploaded", "data", obj("sender_id", s(message, "sender_id"),
                "message", s(message, "message"), "type", s(message, "type"), "file_path", file.url,
                "timestamp", s(message, "timestamp")));
    }
}
