// Part of the stand-in for the app's backend server (stubs/server), which cannot be had.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Json.arr;
import static stubserver.Json.contains;
import static stubserver.Json.fail;
import static stubserver.Json.obj;
import static stubserver.Json.ok;
import static stubserver.Json.page;
import static stubserver.Json.s;

/**
 * The intake form: question sections (fetched with the answers saved last, saved, deleted),
 * patient information with countries, states and cities, family history, other surgical and
 * medical history, current problems and examination problems (ICD codes), medications, allergies
 * and insurance.
 */
final class IntakeApi {

    private IntakeApi() {
    }

    static void register(Map<String, StubServer.Handler> h) {
        // fetch method, section of seed intake_questions, key in PatientIntakeResponse, one question or a list
        section(h, "fetchRaceFields", "race", "race_question", true);
        section(h, "fetchEthnicityFields", "ethnicity", "ethnicity_details_question", false);
        section(h, "fetchEmploymentFields", "employment", "employment_details_question", false);
        section(h, "fetchAutoFields", "auto", "auto_details_question", false);
        section(h, "fetchCompensationFields", "workers_compensation", "workers_compensation_question", false);
        section(h, "fetchSocialHistoryFields", "social_history", "social_history", false);
        section(h, "fetchReviewFields", "review", "review_details", false);
        section(h, "fetchPastSurgicalHistoryFields", "past_surgical", "past_surgical_history", true);
        section(h, "fetchPastMedicalHistoryFields", "past_medical", "past_surgical_history", true);
        section(h, "fetchContraIndicationFields", "contra_indication", "contra_indication_question", false);
        String[][] saves = {{"savePatientRaceInformation", "race"}, {"saveEthnicityFields", "ethnicity"},
                {"saveEmploymentInformation", "employment"}, {"saveAutoInformation", "auto"},
                {"saveWorkerInformation", "workers_compensation"}, {"saveSocialHistory", "social_history"},
                {"saveReviewInformation", "review"}, {"savePastSurgicalHistory", "past_surgical"},
                {"savePastMedicalHistory", "past_medical"}, {"saveContraIndicationInformation", "contra_indication"}};
        for (String[] save : saves) {
            h.put(save[0], r -> saveAnswers(r, save[1]));
        }
        h.put("getPatientRelationship", IntakeApi::getPatientRelationship);
        h.put("getRelationshipDetails", r -> patient(r) == null ? unknownPatient()
                : ok("Success", obj("family_details", questions(r, "family", "family:" + r.get("relationship")))));
        h.put("saveRelationshipDetails", r -> saveAnswers(r, "family:" + r.get("relationship")));
        h.put("searchPastMedicalHistory", IntakeApi::searchPastMedicalHistory);
        h.put("addOtherSurgicalHistory", r -> addOther(r, "surgical"));
        h.put("addOtherPastHistory", r -> addOther(r, "medical"));
        h.put("deleteOtherSurgicalHistory", r -> deleteOther(r, "surgical"));
        h.put("deleteOtherPastHistory", r -> deleteOther(r, "medical"));
        h.put("fetchPatientInformation", IntakeApi::fetchPatientInformation);
        h.put("saveIntakePatientInformation", IntakeApi::saveIntakePatientInformation);
        h.put("fetchCountryRelationship", r -> ok("Success", obj("relationships", CareApi.presets(r, "relationships", ""),
                "country_list", CareApi.presets(r, "countries", ""))));
        h.put("fetchIntakeStateList", r -> ok("Success", obj("state_list", children(r, "states", "country_id"))));
        h.put("fetchIntakeCityList", r -> ok("Success", obj("city_list", children(r, "cities", "state_id"))));
        h.put("fetchIntakeCurrentProblems", IntakeApi::fetchIntakeCurrentProblems);
        h.put("saveIntakeCurrentProblems", IntakeApi::saveIntakeCurrentProblems);
        h.put("deleteIntakeCurrentProblems", IntakeApi::deleteIntakeCurrentProblems);
        h.put("fetchIntakeCurrentProblemsSearch", IntakeApi::fetchIntakeCurrentProblemsSearch);
        h.put("fetchProblem", IntakeApi::fetchProblem);
        h.put("saveProblem", IntakeApi::saveProblem);
        h.put("deleteProblem", r -> {
            boolean removed = r.store.table("exam_problems").removeIf(e -> examKey(r).equals(s(e, "key"))
                    && r.get("icd_id").equals(s(e, "icd_id")));
            return removed ? ok("Problem removed") : fail("400", "Unknown problem");
        });
        h.put("fetchIntakeActiveMedications", r -> medications(r, "active", "intake_medications"));
        h.put("fetchPastMedications", r -> medications(r, "past", "intake_past_medications"));
        h.put("fetchMedicationAllergies", r -> medications(r, "allergies", "intake_allergies"));
        h.put("saveIntakeMedications", IntakeApi::saveIntakeMedications);
        h.put("deleteActiveMedication", r -> deleteMedication(r, r.get("medication_id"), "Medication removed"));
        h.put("deleteallergies", r -> deleteMedication(r, r.get("allergy_id"), "Allergy removed"));
        h.put("getMedicineList", IntakeApi::getMedicineList);
        h.put("fetchActiveMedicationPreList", r -> ok("Success", r.store.masters.get("sig_presets")));
        h.put("fetchPatientInsuranceList", IntakeApi::fetchPatientInsuranceList);
        h.put("fetchIntakeInsurancePresetData", r -> ok("Success", obj("payer_names", CareApi.presets(r, "payers", ""),
                "service_types", CareApi.presets(r, "service_types", ""))));
        h.put("saveIntakeInsurance", IntakeApi::saveIntakeInsurance);
        h.put("deleteIntakeInsurance", r -> r.store.table("insurances").removeIf(i -> s(i, "insurance_id").equals(r.get("insurance_id"))
                && s(i, "patient_id").equals(r.get("patient_id"))) ? ok("Insurance removed") : fail("400", "Unknown insurance"));
    }

    static JsonObject patient(Req r) {
        return r.store.find("patients", "patient_id", r.get("patient_id"));
    }

    static JsonObject unknownPatient() {
        return fail("400", "Unknown patient");
    }

    // ---- question sections ----

    private static void section(Map<String, StubServer.Handler> h, String method, String section, String key, boolean single) {
        h.put(method, r -> {
            if (patient(r) == null) {
                return unknownPatient();
            }
            JsonArray questions = questions(r, section, section);
            JsonObject data = obj(key, single ? (questions.size() > 0 ? questions.get(0) : null) : questions);
            if (section.startsWith("past_")) {
                data.add("other_values", others(r, section.equals("past_surgical") ? "surgical" : "medical"));
            }
            return ok("Success", data);
        });
    }

    /** The answers last saved for the patient in that section, or null. */
    private static JsonArray answers(Req r, String answerKey) {
        for (JsonObject row : r.store.where("intake_answers", "patient_id", r.get("patient_id"))) {
            if (s(row, "section").equals(answerKey)) {
                return arr(row, "answers");
            }
        }
        return null;
    }

    /**
     * The seed questions of a section with each option's value set from the saved answers: an
     * answer matches an option by column_key, and by id too when it has one (radio answers). An
     * unanswered radio option reads "false".
     */
    private static JsonArray questions(Req r, String section, String answerKey) {
        JsonArray questions = arr(r.store.masters.getAsJsonObject("intake_questions"), section).deepCopy();
        JsonArray saved = answers(r, answerKey);
        if (saved == null) {
            return questions;
        }
        for (JsonElement q : questions) {
            boolean radio = s(q.getAsJsonObject(), "question_type").equals("radio");
            for (JsonElement o : arr(q.getAsJsonObject(), "options")) {
                JsonObject option = o.getAsJsonObject();
                String value = radio ? "false" : s(option, "value");
                for (JsonElement a : saved) {
                    JsonObject answer = a.getAsJsonObject();
                    if (s(answer, "column_key").equals(s(option, "column_key"))
                            && (!answer.has("id") || s(answer, "id").equals(s(option, "id")))) {
                        value = s(answer, "value");
                    }
                }
                option.addProperty("value", value);
            }
        }
        return questions;
    }

    /** Keeps the JSON array of answers sent (the one field whose value is an array) as the section's answers. */
    private static JsonObject saveAnswers(Req r, String answerKey) {
        if (patient(r) == null) {
            return unknownPatient();
        }
        JsonArray sent = new JsonArray();
        for (Map.Entry<String, String> field : r.params.entrySet()) {
            if (field.getValue().trim().startsWith("[")) {
                sent = Json.parse(field.getValue()).getAsJsonArray();
            }
        }
        r.store.table("intake_answers").removeIf(row -> s(row, "patient_id").equals(r.get("patient_id")) && s(row, "section").equals(answerKey));
        r.store.table("intake_answers").add(obj("patient_id", r.get("patient_id"), "section", answerKey, "answers", sent));
        return ok("Saved successfully");
    }

    /** Each relative of the seed list with the conditions ticked for it (by option name) and whether any were saved. */
    private static JsonObject getPatientRelationship(Req r) {
        if (patient(r) == null) {
            return unknownPatient();
        }
        JsonArray members = new JsonArray();
        for (JsonElement relative : r.store.masters.getAsJsonArray("family_relatives")) {
            String relationship = relative.getAsString();
            List<String> ticked = new ArrayList<>();
            for (JsonElement q : questions(r, "family", "family:" + relationship)) {
                for (JsonElement o : arr(q.getAsJsonObject(), "options")) {
                    if (s(o.getAsJsonObject(), "value").equals("true")) {
                        ticked.add(s(o.getAsJsonObject(), "name"));
                    }
                }
            }
            members.add(obj("relationship", relationship, "name", String.join(", ", ticked),
                    "status", answers(r, "family:" + relationship) == null ? "Not updated" : "Updated"));
        }
        return ok("Success", obj("family_members", members));
    }

    // ---- other surgical / medical history ----

    private static JsonArray others(Req r, String type) {
        JsonArray list = new JsonArray();
        for (JsonObject row : r.store.where("other_history", "patient_id", r.get("patient_id"))) {
            if (s(row, "type").equals(type)) {
                list.add(obj("id", s(row, "id"), "name", s(row, "name")));
            }
        }
        return list;
    }

    private static JsonObject searchPastMedicalHistory(Req r) {
        String table = r.get("type").equals("past_surgical_history") ? "surgical_history_list" : "medical_history_list";
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : r.store.table(table)) {
            if (contains(s(row, "name"), r.get("search_key").trim())) {
                found.add(obj("id", s(row, "id"), "name", s(row, "name")));
            }
        }
        return ok("Success", obj("other_data", page(found, 0, 20)));
    }

    /** Adds an entry (id "0" or unknown) or renames the one with that id; the name comes in <type>_other. */
    private static JsonObject addOther(Req r, String type) {
        if (patient(r) == null) {
            return unknownPatient();
        }
        String text = r.get(type + "_other").trim();
        if (text.isEmpty()) {
            return fail("400", "Please enter a value");
        }
        JsonObject row = r.store.find("other_history", "id", r.get(type + "_other_id"));
        if (row == null) {
            row = obj("id", r.store.newId(), "patient_id", r.get("patient_id"), "type", type);
            r.store.table("other_history").add(row);
        }
        row.addProperty("name", text);
        row.addProperty("list_id", r.get(type + "_id"));
        return ok("Saved successfully");
    }

    private static JsonObject deleteOther(Req r, String type) {
        String id = r.get(type + "_other_id");
        return r.store.table("other_history").removeIf(row -> s(row, "id").equals(id) && s(row, "type").equals(type)
                && s(row, "patient_id").equals(r.get("patient_id")))
                ? ok("Deleted successfully") : fail("400", "Unknown entry");
    }

    // ---- patient information ----

    private static final String[] INFO_FIELDS = {"mrn", "first_name", "middle_name", "last_name", "dob", "gender",
            "drivers_license_no", "ssn", "address", "zip", "home_phone", "cell_phone", "email", "emergency_contactno",
            "phone_no1", "ref_physician", "phone_no2", "address1", "fax", "primary_physician", "phone_no3", "address2",
            "pref_pharmacy", "phone_no4", "address3", "country", "state", "patient_city"};

    private static JsonObject fetchPatientInformation(Req r) {
        JsonObject p = patient(r);
        if (p == null) {
            return unknownPatient();
        }
        JsonObject info = new JsonObject();
        for (String key : INFO_FIELDS) {
            info.addProperty(key, s(p, key));
        }
        info.addProperty("dob", shownDate(s(p, "dob")));
        info.addProperty("age", CareApi.age(p));
        String months = Json.age(s(p, "dob"))[1];
        info.addProperty("dobmonth", months.isEmpty() ? s(p, "dobmonth") : months);
        info.addProperty("emergency_contact_relationship", s(r.store.find("relationships", "id", s(p, "emergency_contact_relation_id")), "name"));
        info.addProperty("country_name", s(r.store.find("countries", "id", s(p, "country")), "name"));
        info.addProperty("state_name", s(r.store.find("states", "id", s(p, "state")), "name"));
        info.addProperty("city_name", s(r.store.find("cities", "id", s(p, "patient_city")), "name"));
        return ok("Success", obj("intake_patient_information", info));
    }

    private static JsonObject saveIntakePatientInformation(Req r) {
        JsonObject p = patient(r);
        if (p == null) {
            return unknownPatient();
        }
        JsonObject details = Json.parse(r.get("patient_details").isEmpty() ? "{}" : r.get("patient_details")).getAsJsonObject();
        for (String key : INFO_FIELDS) {
            if (details.has(key) && !key.equals("mrn")) {
                p.addProperty(key, s(details, key));
            }
        }
        p.addProperty("dob", storedDate(s(details, "dob")));
        p.addProperty("age", s(details, "age"));
        p.addProperty("dobmonth", s(details, "dobmonth"));
        p.addProperty("emergency_contact_relation_id", s(details, "emergency_contact_person_relation"));
        return ok("Patient information saved");
    }

    /** A stored yyyy-MM-dd date in the app's date format (Session's default, dd MMM yyyy), the one the intake form reads its date of birth in. */
    private static String shownDate(String date) {
        try {
            return LocalDate.parse(date).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
        } catch (DateTimeParseException e) {
            return date;
        }
    }

    /** A date as the app's date pickers write it (M-d-yyyy) in the stored form yyyy-MM-dd; other text as sent. */
    private static String storedDate(String date) {
        try {
            return LocalDate.parse(date.trim(), DateTimeFormatter.ofPattern("M-d-yyyy")).toString();
        } catch (DateTimeParseException e) {
            return date;
        }
    }

    private static JsonArray children(Req r, String table, String parentKey) {
        JsonArray list = new JsonArray();
        for (JsonObject row : r.store.where(table, parentKey, r.get(parentKey))) {
            list.add(obj("id", s(row, "id"), "name", s(row, "name")));
        }
        return list;
    }

    // ---- problems ----

    private static JsonObject icdJson(JsonObject code, boolean selected) {
        return obj("id", s(code, "id"), "title", s(code, "title"), "code_icd10cm", s(code, "code_icd10cm"),
                "sct_concept_id", s(code, "sct_concept_id"), "kndg_code", s(code, "kndg_code"),
                "is_selected", selected, "status", false);
    }

    /** Ids sent as a JSON array ("[1, 2]") or as a comma list. */
    private static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        for (String id : text.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static JsonObject fetchIntakeCurrentProblems(Req r) {
        JsonObject p = patient(r);
        if (p == null) {
            return unknownPatient();
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : arr(p, "current_problems")) {
            list.add(icdJson(r.store.find("icd_codes", "id", id.getAsString()), true));
        }
        JsonArray other = new JsonArray();
        if (!s(p, "current_problem_other").isEmpty()) {
            other.add(s(p, "current_problem_other"));
        }
        return ok("Success", obj("current_problem_list", list, "other_problem_list", other));
    }

    private static JsonObject saveIntakeCurrentProblems(Req r) {
        JsonObject p = patient(r);
        if (p == null) {
            return unknownPatient();
        }
        JsonArray chosen = new JsonArray();
        for (String id : ids(r.get("id"))) {
            if (r.store.find("icd_codes", "id", id) == null) {
                return fail("400", "Unknown problem " + id);
            }
            chosen.add(id);
        }
        p.add("current_problems", chosen);
        p.addProperty("current_problem_other", r.get("current_problem").trim());
        return ok("Current problems saved");
    }

    private static JsonObject deleteIntakeCurrentProblems(Req r) {
        JsonObject p = patient(r);
        if (p == null) {
            return unknownPatient();
        }
        JsonArray list = arr(p, "current_problems");
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsString().equals(r.get("id"))) {
                list.remove(i);
                return ok("Problem removed");
            }
        }
        return fail("400", "Unknown problem");
    }

    private static JsonObject fetchIntakeCurrentProblemsSearch(Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject code : r.store.table("icd_codes")) {
            if (contains(s(code, "title") + " " + s(code, "code_icd10cm"), r.get("search_key").trim())) {
                found.add(icdJson(code, false));
            }
        }
        return ok("Success", obj("current_problem_search_list", page(found, 0, 50)));
    }

    /** Examination problems are kept per patient (when one is sent) and examination type. */
    private static String examKey(Req r) {
        return r.get("patient_id") + "/" + r.get("examin_type");
    }

    private static JsonObject fetchProblem(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject e : r.store.where("exam_problems", "key", examKey(r))) {
            list.add(icdJson(r.store.find("icd_codes", "id", s(e, "icd_id")), true));
        }
        return ok("Success", obj("icd_codes", list));
    }

    private static JsonObject saveProblem(Req r) {
        List<String> ids = ids(r.get("id"));
        for (String id : ids) {
            if (r.store.find("icd_codes", "id", id) == null) {
                return fail("400", "Unknown problem " + id);
            }
        }
        r.store.table("exam_problems").removeIf(e -> s(e, "key").equals(examKey(r)));
        for (String id : ids) {
            r.store.table("exam_problems").add(obj("key", examKey(r), "icd_id", id));
        }
        return ok("Problems saved");
    }

    // ---- medications and allergies ----

    private static JsonObject medications(Req r, String type, String key) {
        if (patient(r) == null) {
            return unknownPatient();
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : r.store.where("medications", "patient_id", r.get("patient_id"))) {
            if (s(m, "type").equals(type)) {
                JsonObject row = m.deepCopy();
                row.remove("type");
                row.remove("patient_id");
                list.add(row);
            }
        }
        return ok("Success", obj(key, list));
    }

    /**
     * Adds the medication, past medication or allergy in medication_details (medication_id there is
     * the medicine's id); the row gets its own id, under the key the models read it from. The
     * patient's entry of the same type for the same medicine is replaced and keeps its id: the
     * app's edit screens send no record id.
     */
    private static JsonObject saveIntakeMedications(Req r) {
        if (patient(r) == null) {
            return unknownPatient();
        }
        JsonObject d = Json.parse(r.get("medication_details").isEmpty() ? "{}" : r.get("medication_details")).getAsJsonObject();
        JsonObject medicine = r.store.find("medicines", "medication_id", s(d, "medication_id"));
        if (medicine == null) {
            return fail("400", "Please select a medicine");
        }
        String type = s(d, "type");
        JsonObject old = null;
        for (JsonObject m : r.store.where("medications", "patient_id", r.get("patient_id"))) {
            if (s(m, "type").equals(type) && s(m, type.equals("allergies") ? "medication_id" : "medicine_id").equals(s(medicine, "medication_id"))) {
                old = m;
            }
        }
        String id = old == null ? r.store.newId() : s(old, type.equals("allergies") ? "allergy_id" : "medication_id");
        JsonObject row = obj("patient_id", r.get("patient_id"), "type", type, "medicine_name", s(medicine, "medicine_name"));
        if (type.equals("allergies")) {
            row.addProperty("allergy_id", id);
            row.addProperty("medication_id", s(medicine, "medication_id"));
            row.addProperty("reaction", s(d, "reaction"));
            row.addProperty("allergy_status", s(d, "allergy_status"));
        } else if (type.equals("active") || type.equals("past")) {
            row.addProperty("medication_id", id);
            row.addProperty("medicine_id", s(medicine, "medication_id"));
            for (String key : new String[]{"form", "strength", "quantity", "notes", "refills", "start_date", "end_date"}) {
                row.addProperty(key, s(d, key));
            }
            row.addProperty("action_name", s(d, "action_id"));
            row.addProperty("dosage", s(d, "dose_id"));
            row.addProperty("unit_name", s(d, "dose_unit_id"));
            row.addProperty("route_name", type.equals("past") ? s(d, "route_code") : s(d, "route_code_id"));
            row.addProperty("dose_timing_name", s(d, "dose_timing_id"));
            row.addProperty("dose_other_name", s(d, "dose_other_id"));
        } else {
            return fail("400", "Unknown medication type");
        }
        r.store.table("medications").remove(old);
        r.store.table("medications").add(row);
        return ok(type.equals("allergies") ? "Allergy saved" : "Medication saved");
    }

    private static JsonObject deleteMedication(Req r, String id, String done) {
        boolean removed = r.store.table("medications").removeIf(m -> s(m, "patient_id").equals(r.get("patient_id"))
                && (s(m, "type").equals("allergies") ? s(m, "allergy_id") : s(m, "medication_id")).equals(id));
        return removed ? ok(done) : fail("400", "Unknown entry");
    }

    private static JsonObject getMedicineList(Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : r.store.table("medicines")) {
            if (contains(s(m, "medicine_name") + " " + s(m, "chemical_name"), r.get("medication").trim())) {
                found.add(m);
            }
        }
        return ok("Success", obj("medicines", page(found, r.num("start", 0), r.num("limit", 20))));
    }

    // ---- insurance ----

    private static JsonObject fetchPatientInsuranceList(Req r) {
        if (patient(r) == null) {
            return unknownPatient();
        }
        JsonArray list = new JsonArray();
        for (JsonObject i : r.store.where("insurances", "patient_id", r.get("patient_id"))) {
            JsonObject row = i.deepCopy();
            row.addProperty("payer_name", s(r.store.find("payers", "id", s(i, "payer_id")), "name"));
            row.addProperty("service_name", s(r.store.find("service_types", "id", s(i, "service_type_code")), "name"));
            list.add(row);
        }
        return ok("Success", obj("insurances", list));
    }

    private static JsonObject saveIntakeInsurance(Req r) {
        if (patient(r) == null) {
            return unknownPatient();
        }
        if (!r.get("insurance_category").matches("[123]")) {
            return fail("400", "Please choose the insurance type");
        }
        // One insurance per priority: the patient's insurance of the same category is replaced and
        // keeps its id and file (the app's edit screen sends no insurance id).
        JsonObject old = null;
        for (JsonObject i : r.store.where("insurances", "patient_id", r.get("patient_id"))) {
            if (s(i, "insurance_category").equals(r.get("insurance_category"))) {
                old = i;
            }
        }
        JsonObject row = obj("insurance_id", old == null ? r.store.newId() : s(old, "insurance_id"), "patient_id", r.get("patient_id"),
                "priority_id", r.get("insurance_category"), "file_path", r.files.isEmpty() ? s(old, "file_path") : r.files.get(0).url);
        for (String key : new String[]{"insurance_category", "insurance_type", "payer_id", "service_type_code",
                "contract_number", "group_number", "subscribers_name"}) {
            row.addProperty(key, r.get(key));
        }
        row.addProperty("dob", storedDate(r.get("dob")));
        r.store.table("insurances").remove(old);
        r.store.table("insurances").add(row);
        return ok("Insurance saved");
    }
}
