// Stand-in for the app's backend server (REST side), which cannot be had: serves every method of
// TiaPerpheralAPIInterface and fetchResources from data kept in memory, seeded from stubs/server/seed.json,
// and starts the socket side (SocketSide) beside it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * The stand-in backend. Paths: /fetchResources (the app-resource URL), /api/&lt;method&gt; (the main
 * API that the app resources point at), /node/&lt;method&gt; (the node URL, chat media upload) and
 * /files/&lt;name&gt; (uploaded and generated files); the Socket.IO events on socketPort(), with the
 * doctors' side behind doctor(id). Bound to 127.0.0.1 only.
 */
public final class StubServer {

    /** One API method: reads the request, changes the store, returns the ResponseResult JSON. */
    interface Handler {
        JsonObject handle(Req req) throws Exception;
    }

    static final String HOST = "127.0.0.1";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Store store;
    private final HttpServer http;
    private final SocketSide socket;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, String> lastOtps = new HashMap<>();

    private StubServer(int port) throws IOException {
        store = new Store(Store.seedPath());
        AuthApi.register(handlers);
        CareApi.register(handlers);
        IntakeApi.register(handlers);
        RecordsApi.register(handlers);
        http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        socket = new SocketSide(store, socketPort());
    }

    /** Starts a server on 127.0.0.1:port (0: any free port) and returns it running. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        log("listening on http://" + HOST + ":" + server.getPort() + "/ and socket " + server.socketUrl() + " (files in " + server.store.filesDir + ")");
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.parseInt(setting("stub.port", "STUB_PORT", "8089")));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    public void stop() {
        socket.stop();
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> files = Files.list(store.filesDir)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.deleteIfExists(file);
            }
            Files.deleteIfExists(store.filesDir);
        } catch (IOException e) {
            log("could not remove " + store.filesDir + ": " + e);
        }
        log("stopped");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public Store getStore() {
        return store;
    }

    /** The doctors' side of the doctor or coordinator with this user id, or null if there is none. */
    public DoctorSide doctor(String id) {
        synchronized (store) {
            return socket.doctor(id);
        }
    }

    /** The OTP last printed for this mobile number, or null. */
    public String lastOtp(String mobileNumber) {
        synchronized (store) {
            return lastOtps.get(mobileNumber);
        }
    }

    /** The system property, else the environment variable, else the default. */
    static String setting(String property, String env, String def) {
        String v = System.getProperty(property);
        if (v == null || v.isEmpty()) {
            v = System.getenv(env);
        }
        return v == null || v.isEmpty() ? def : v;
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    void recordOtp(String mobileNumber, String otp) {
        lastOtps.put(mobileNumber, otp);
        log("SMS to " + mobileNumber + ": your OTP is " + otp);
    }

    String baseUrl() {
        return "http://" + HOST + ":" + getPort() + "/";
    }

    /** The setting stub.socketPort, else the REST port + 1. */
    int socketPort() {
        return Integer.parseInt(setting("stub.socketPort", "STUB_SOCKET_PORT", String.valueOf(getPort() + 1)));
    }

    public String socketUrl() {
        return "http://" + HOST + ":" + socketPort() + "/";
    }

    String fileUrl(String storedName) {
        return baseUrl() + "files/" + storedName;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            String method = path.substring(path.lastIndexOf('/') + 1);
            String prefix = path.substring(0, path.length() - method.length());
            Handler handler = handlers.get(method);
            boolean routed = prefix.equals("/api/") || prefix.equals("/node/")
                    || (prefix.equals("/") && method.equals("fetchResources"));
            if (handler == null || !routed) {
                send(ex, 404, "text/plain", ("No method " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req(method, store, this);
            readParams(ex, req);
            JsonObject reply;
            synchronized (store) {
                String session = req.params.get("session_id");
                if (session != null && !store.sessions.containsKey(session)) {
                    reply = Json.fail("401", "Your session has ended. Please log in again.");
                } else {
                    try {
                        reply = handler.handle(req);
                    } catch (Exception e) {
                        reply = Json.fail("500", "Server error: " + e);
                    }
                }
            }
            log(ex.getRequestMethod() + " " + path + " " + req.params.keySet() + " -> " + Json.s(reply, "code") + " " + Json.s(reply, "status"));
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = store.filesDir.resolve(name).normalize();
        if (!file.startsWith(store.filesDir) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query fields, then the body: form-encoded fields, or multipart text parts and files. */
    private void readParams(HttpExchange ex, Req req) throws IOException {
        parseForm(ex.getRequestURI().getRawQuery(), req);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return;
        }
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", ""), req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        }
    }

    private static void parseForm(String form, Req req) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            req.params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary, Req req) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                req.files.add(new Req.Upload(name, fileName, fileUrl(store.saveFile(fileName, content))));
            } else if (name != null) {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int from = i + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
