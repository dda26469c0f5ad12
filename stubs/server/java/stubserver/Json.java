// Part of the stand-in for the app's backend server (stubs/server), which cannot be had.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.List;

/**
 * Small JSON helpers shared by the handlers: building objects, reading fields as text, paging,
 * and the ResponseResult envelope {code, status, data}.
 */
final class Json {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Json() {
    }

    /** Builds an object from key, value pairs; values may be JsonElements, Strings, numbers or booleans. */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], el(keyValues[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) v) {
                a.add(el(o));
            }
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    /** The field as text: "" when absent or null. */
    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray arr(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonArray()) {
            JsonArray a = new JsonArray();
            if (o != null) {
                o.add(key, a);
            }
            return a;
        }
        return o.getAsJsonArray(key);
    }

    static JsonElement parse(String text) {
        return JsonParser.parseString(text);
    }

    /** The items from start, at most limit of them (limit 0 or less: all). */
    static JsonArray page(List<JsonObject> items, int start, int limit) {
        JsonArray a = new JsonArray();
        int end = limit > 0 ? Math.min(items.size(), start + limit) : items.size();
        for (int i = Math.max(0, start); i < end; i++) {
            a.add(items.get(i));
        }
        return a;
    }

    static boolean contains(String text, String part) {
        return text.toLowerCase().contains(part.toLowerCase());
    }

    static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    /** Whole years and the months beyond them from a yyyy-MM-dd date of birth; {"", ""} if it does not parse. */
    static String[] age(String dob) {
        try {
            Period p = Period.between(LocalDate.parse(dob.substring(0, 10)), LocalDate.now());
            return new String[]{String.valueOf(p.getYears()), String.valueOf(p.getMonths())};
        } catch (RuntimeException e) {
            return new String[]{"", ""};
        }
    }

    static JsonObject ok(String status, JsonElement data) {
        return obj("code", "200", "status", status, "data", data);
    }

    static JsonObject ok(String status) {
        return obj("code", "200", "status", status);
    }

    static JsonObject fail(String code, String status) {
        return obj("code", code, "status", status);
    }
}
