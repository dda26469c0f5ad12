// Stand-in for the networked blood-pressure monitor (an A&D-style device on the ward network, not to be
// had here) that ANDTMBPActivity reads over TCP.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import com.google.gson.JsonObject;

/**
 * On 127.0.0.1 and a port of its own, it answers each "y" with one JSON line holding the reading
 * last taken on its cuff (take), with the time it was read.
 */
public final class BpDevice {

    private final ServerSocket socket;
    private volatile JsonObject reading;

    private BpDevice(ServerSocket socket) {
        this.socket = socket;
    }

    /** Listens on 127.0.0.1 and a free port (0) or the one given. */
    public static BpDevice start(int port) throws IOException {
        BpDevice device = new BpDevice(new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1")));
        Thread loop = new Thread(device::serve, "bp-device");
        loop.setDaemon(true);
        loop.start();
        return device;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** A measurement on the cuff: what the next "y" is answered with. */
    public void take(int systolic, int diastolic, int pulse) {
        JsonObject r = new JsonObject();
        r.addProperty("systolic", systolic);
        r.addProperty("diastolic", diastolic);
        r.addProperty("pulse", pulse);
        reading = r;
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                InputStream in = client.getInputStream();
                if (in.read() == 'y' && reading != null) {
                    JsonObject line = reading.deepCopy();
                    line.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                    PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8), true);
                    out.println(line);
                }
                client.shutdownOutput();
                while (in.read() >= 0) {
                    // until the app closes its side
                }
            } catch (IOException e) {
                // closed by stop(), or the app went away
            }
        }
    }

    public void stop() throws IOException {
        socket.close();
    }
}
