// Part of the stand-in for the app's backend server (stubs/server), which cannot be had.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's data, all in memory: one table (a list of JSON objects) per top-level array of
 * objects in the seed file, the seed's other entries (masters), the open sessions, the OTPs handed
 * out and the folder that holds uploaded files. The socket side (SocketSide) shares this same store.
 */
public final class Store {

    final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    final JsonObject masters = new JsonObject();
    /** session_id to user_id of every open session. */
    final Map<String, String> sessions = new HashMap<>();
    /** mobile number to the OTP last sent to it. */
    final Map<String, String> otps = new HashMap<>();
    final Path filesDir;
    private int nextId = 5000;

    Store(Path seedFile) throws IOException {
        JsonObject seed = Json.parse(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray() && e.getValue().getAsJsonArray().size() > 0
                    && e.getValue().getAsJsonArray().get(0).isJsonObject()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject().deepCopy());
                }
                tables.put(e.getKey(), rows);
            } else {
                masters.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        filesDir = Files.createTempDirectory("stub-server-files");
    }

    /** The seed file: the setting stub.seed / STUB_SEED, else stubs/server/seed.json under the working folder. */
    static Path seedPath() {
        String setting = StubServer.setting("stub.seed", "STUB_SEED", "");
        return setting.isEmpty() ? Paths.get("stubs", "server", "seed.json") : Paths.get(setting);
    }

    /** The named table, made empty on first use. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            if (Json.s(row, field).equals(value)) {
                return row;
            }
        }
        return null;
    }

    List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (Json.s(row, field).equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Removes the rows whose field equals value; true if any was removed. */
    boolean remove(String table, String field, String value) {
        return table(table).removeIf(row -> Json.s(row, field).equals(value));
    }

    /** Keeps an uploaded file and returns the name it is served under. */
    String saveFile(String fileName, byte[] content) throws IOException {
        String safe = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String stored = newId() + "_" + (safe.isEmpty() ? "file" : safe);
        Files.write(filesDir.resolve(stored), content);
        return stored;
    }
}
