// Part of the stand-in for the app's backend server (stubs/server), which cannot be had.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import static stubserver.Json.fail;
import static stubserver.Json.obj;
import static stubserver.Json.ok;
import static stubserver.Json.s;

/**
 * App resources, sign-in (OTP, user id and password), registration, profile picture, passwords,
 * sessions, languages and alert messages.
 */
final class AuthApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    private AuthApi() {
    }

    static void register(Map<String, StubServer.Handler> h) {
        h.put("fetchResources", AuthApi::fetchResources);
        h.put("generateOTP", AuthApi::generateOTP);
        h.put("verifyOTP", AuthApi::verifyOTP);
        h.put("verifyUserId", AuthApi::verifyUserId);
        h.put("login", AuthApi::login);
        h.put("forgotPassWord", AuthApi::forgotPassWord);
        h.put("passwordChange", AuthApi::passwordChange);
        h.put("logOut", r -> {
            r.store.sessions.remove(r.get("session_id"));
            return ok("Logged out successfully");
        });
        h.put("registerUser", AuthApi::registerUser);
        h.put("saveProfilePicture", AuthApi::saveProfilePicture);
        h.put("fetchLanguages", AuthApi::fetchLanguages);
        h.put("saveUserLanguages", AuthApi::saveUserLanguages);
        h.put("fetchAlertMessages", AuthApi::fetchAlertMessages);
    }

    /** Code "100"; data.appData is the Base64 AppData JSON for a known app code, absent for an unknown one. */
    private static JsonObject fetchResources(Req r) {
        JsonObject app = r.store.find("app_codes", "app_name", r.get("app_name"));
        if (app == null) {
            return obj("code", "100", "status", "Unknown app code", "data", new JsonObject());
        }
        JsonObject appData = obj("server_url", r.server.baseUrl() + "api/",
                "api", r.server.baseUrl() + "node/",
                "base", r.server.socketUrl(),
                "turn", s(app, "turn"),
                "turnU", s(app, "turnU"),
                "turnP", s(app, "turnP"),
                "project_type", s(app, "project_type"),
                "cert_file_path", "",
                "apiGroupCallURL", r.server.baseUrl() + "meet");
        String encoded = Base64.getEncoder().encodeToString(appData.toString().getBytes(StandardCharsets.UTF_8));
        boolean updated = !r.get("version").isEmpty() && olderThan(r.get("version"), s(app, "latest_version"));
        return obj("code", "100", "status", "Success", "data", obj("appData", encoded, "isUpdated", updated));
    }

    /** True if dotted version a is below b, e.g. 1.2 below 1.10. */
    private static boolean olderThan(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? leadingNumber(x[i]) : 0;
            int q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }

    private static int leadingNumber(String part) {
        String digits = part.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static JsonObject generateOTP(Req r) {
        String mobile = r.get("mobile_number").trim();
        if (!mobile.matches("\\+?\\d{10,15}")) {
            return fail("400", "Please enter a valid mobile number");
        }
        String otp = String.format("%04d", RANDOM.nextInt(10000));
        r.store.otps.put(mobile, otp);
        r.server.recordOtp(mobile, otp);
        return ok("OTP sent to " + mobile);
    }

    /**
     * A registered number gets a session ("200"); a new number gets its user id with "301", to
     * finish its profile through registerUser.
     */
    private static JsonObject verifyOTP(Req r) {
        String mobile = r.get("mobile_number").trim();
        String expected = r.store.otps.get(mobile);
        if (expected == null) {
            return fail("400", "Please request an OTP first");
        }
        if (!expected.equals(r.get("otp").trim())) {
            return fail("400", "Invalid OTP");
        }
        r.store.otps.remove(mobile);
        JsonObject user = r.store.find("users", "mobile_number", mobile);
        if (user == null) {
            user = obj("user_id", "U" + r.store.newId(), "mobile_number", mobile, "role", "patient", "registered", false);
            r.store.table("users").add(user);
        }
        if (r.has("device_token")) {
            user.addProperty("device_token", r.get("device_token"));
        }
        if (!user.get("registered").getAsBoolean()) {
            return obj("code", "301", "status", "Please complete your registration", "data", userJson(user, ""));
        }
        return ok("Login successful", userJson(user, openSession(r, user)));
    }

    /** The user whose mobile number, e-mail or patient identification number equals verifyId. */
    private static JsonObject verifyUserId(Req r) {
        JsonObject user = r.store.find("users", "user_id", r.get("user_id"));
        String id = r.get("verifyId").trim();
        if (user != null && !id.isEmpty()) {
            JsonObject patient = r.store.find("patients", "patient_id", s(user, "patient_id"));
            if (id.equals(s(user, "mobile_number")) || id.equalsIgnoreCase(s(user, "email"))
                    || id.equals(s(patient, "identification_number"))) {
                return ok("User verified", userJson(user, ""));
            }
        }
        return fail("400", "Verification failed");
    }

    /** User id, user name or e-mail with the password; "301" when the password must be changed first. */
    private static JsonObject login(Req r) {
        String name = r.get("email").trim();
        for (JsonObject user : r.store.table("users")) {
            boolean named = name.equalsIgnoreCase(s(user, "email")) || name.equalsIgnoreCase(s(user, "user_name"))
                    || name.equals(s(user, "user_id"));
            if (named && !s(user, "password").isEmpty() && s(user, "password").equals(r.get("password"))) {
                user.addProperty("device_token", r.get("device_token"));
                if (user.has("change_password") && user.get("change_password").getAsBoolean()) {
                    return obj("code", "301", "status", "Please change your password", "data", userJson(user, ""));
                }
                return ok("Login successful", userJson(user, openSession(r, user)));
            }
        }
        return fail("400", "Invalid user name or password");
    }

    /** Sets a temporary password and "mails" it (printed in the log, as the stand-in of the mail service). */
    private static JsonObject forgotPassWord(Req r) {
        String email = r.get("email_id").trim();
        for (JsonObject user : r.store.table("users")) {
            if (!email.isEmpty() && email.equalsIgnoreCase(s(user, "email"))) {
                String temporary = Long.toString(Math.abs(RANDOM.nextLong()), 36).substring(0, 8);
                user.addProperty("password", temporary);
                user.addProperty("change_password", true);
                StubServer.log("Mail to " + email + ": your temporary password is " + temporary);
                return ok("A temporary password has been sent to " + email);
            }
        }
        return fail("400", "No account is registered with this e-mail");
    }

    private static JsonObject passwordChange(Req r) {
        JsonObject user = r.store.find("users", "user_id", r.get("user_id"));
        if (user == null || !s(user, "password").equals(r.get("old_password"))) {
            return fail("400", "The old password is incorrect");
        }
        if (r.get("new_password").trim().isEmpty()) {
            return fail("400", "Please enter a new password");
        }
        user.addProperty("password", r.get("new_password"));
        user.addProperty("change_password", false);
        return ok("Password changed successfully");
    }

    /** Completes the profile of a number verified by OTP: the account's own patient record and a session. */
    private static JsonObject registerUser(Req r) {
        JsonObject user = r.store.find("users", "user_id", r.get("user_id"));
        if (user == null) {
            return fail("400", "Unknown user");
        }
        for (String key : new String[]{"email", "age", "gender", "device_token"}) {
            user.addProperty(key, r.get(key));
        }
        user.addProperty("user_name", r.get("name"));
        user.addProperty("registered", true);
        JsonObject patient = r.store.find("patients", "patient_id", s(user, "patient_id"));
        if (patient == null) {
            String id = r.store.newId();
            patient = obj("patient_id", id, "owner_id", s(user, "user_id"), "user_id", s(user, "user_id"),
                    "relation_id", "1", "mrn", "MRN" + id, "phone_number", s(user, "mobile_number"));
            r.store.table("patients").add(patient);
            user.addProperty("patient_id", id);
        }
        patient.addProperty("first_name", r.get("name"));
        patient.addProperty("age", r.get("age"));
        patient.addProperty("gender", r.get("gender"));
        patient.addProperty("email", r.get("email"));
        if (!r.files.isEmpty()) {
            user.addProperty("profile_img", r.files.get(0).url);
            patient.addProperty("profile_image", r.files.get(0).url);
        }
        return ok("Registration successful", userJson(user, openSession(r, user)));
    }

    /** Stores the photo of a member; the account's own photo too when the member is the account holder. */
    private static JsonObject saveProfilePicture(Req r) {
        JsonObject patient = r.store.find("patients", "patient_id", r.get("patient_id"));
        if (patient == null) {
            return fail("400", "Unknown patient");
        }
        if (r.files.isEmpty()) {
            return fail("400", "Please choose a picture");
        }
        String url = r.files.get(0).url;
        patient.addProperty("profile_image", url);
        JsonObject user = r.store.find("users", "patient_id", s(patient, "patient_id"));
        if (user != null) {
            user.addProperty("profile_img", url);
        }
        return ok("Profile picture updated", obj("user_id", r.get("user_id"), "patient_id", s(patient, "patient_id"),
                "profile_img", url, "image_path", url));
    }

    private static JsonObject fetchLanguages(Req r) {
        JsonObject user = r.store.find("users", "user_id", r.userId());
        JsonArray list = new JsonArray();
        for (JsonObject lang : r.store.table("languages")) {
            list.add(obj("lang_id", s(lang, "lang_id"), "lang_code", s(lang, "lang_code"), "name", s(lang, "name"),
                    "selected", s(lang, "lang_id").equals(s(user, "language_id")) ? "1" : "0"));
        }
        return ok("Success", obj("languages", list));
    }

    private static JsonObject saveUserLanguages(Req r) {
        JsonObject user = r.store.find("users", "user_id", r.userId());
        JsonElement sent = r.get("languages").isEmpty() ? new JsonArray() : Json.parse(r.get("languages"));
        if (user == null || !sent.isJsonArray() || sent.getAsJsonArray().size() == 0) {
            return fail("400", "Please select a language");
        }
        JsonObject chosen = sent.getAsJsonArray().get(0).getAsJsonObject();
        if (r.store.find("languages", "lang_id", s(chosen, "lang_id")) == null) {
            return fail("400", "Unknown language");
        }
        user.addProperty("language_id", s(chosen, "lang_id"));
        return ok("Language updated");
    }

    /** The messages addressed to the caller and those addressed to everyone, newest first. */
    private static JsonObject fetchAlertMessages(Req r) {
        JsonArray list = new JsonArray();
        String user = r.userId();
        for (JsonObject alert : r.store.table("alerts")) {
            if (s(alert, "user_id").isEmpty() || s(alert, "user_id").equals(user)) {
                list.add(alert);
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newestFirst.add(list.get(i));
        }
        return ok("Success", obj("notifications_array", newestFirst));
    }

    static String openSession(Req r, JsonObject user) {
        String session = UUID.randomUUID().toString();
        r.store.sessions.put(session, s(user, "user_id"));
        return session;
    }

    /** A user as models.User names its fields. */
    static JsonObject userJson(JsonObject user, String session) {
        return obj("session_id", session, "user_id", s(user, "user_id"), "user_name", s(user, "user_name"),
                "location", s(user, "location"), "patient_id", s(user, "patient_id"),
                "profile_img", s(user, "profile_img"), "image_path", s(user, "profile_img"),
                "insurance_details", user.has("insurance_details") ? user.get("insurance_details") : null);
    }
}
