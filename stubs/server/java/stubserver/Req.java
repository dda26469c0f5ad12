// Part of the stand-in for the app's backend server (stubs/server), which cannot be had.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One API call as the handlers see it: the method name from the path, the form fields (or the
 * text parts of a multipart body, or the query of a GET) and the files that came with it, already
 * stored and reachable under /files/.
 */
final class Req {

    /** One uploaded file part. */
    static final class Upload {
        final String field;
        final String fileName;
        final String url;

        Upload(String field, String fileName, String url) {
            this.field = field;
            this.fileName = fileName;
            this.url = url;
        }
    }

    final String method;
    final Map<String, String> params = new LinkedHashMap<>();
    final List<Upload> files = new ArrayList<>();
    final Store store;
    final StubServer server;

    Req(String method, Store store, StubServer server) {
        this.method = method;
        this.store = store;
        this.server = server;
    }

    /** The field's value, "" when it was not sent. */
    String get(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    boolean has(String key) {
        return params.containsKey(key);
    }

    int num(String key, int def) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The user of the sent session, else the user_id field. */
    String userId() {
        String user = store.sessions.get(get("session_id"));
        return user != null ? user : get("user_id");
    }

    List<String> fileUrls() {
        List<String> urls = new ArrayList<>();
        for (Upload u : files) {
            urls.add(u.url);
        }
        return urls;
    }
}
