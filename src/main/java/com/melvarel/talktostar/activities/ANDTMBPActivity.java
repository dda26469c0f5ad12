/*
 * Shows a form whose OK button parses the port field, builds a Client from the IP text, that port
 * and the response view, and calls execute() on it. Two nested threads pair a client socket and a
 * server socket on the same port. The client writes one character, pauses, reads a line and
 * releases messageFlushed. The server accepts one connection, waits on messageFlushed, closes both
 * of its sockets and releases serverClosing, which the client waits for before it ends. A
 * Throwable from either thread goes into the shared errors slot, and the later write replaces the
 * earlier one.
 */
package com.melvarel.talktostar.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvarel.talktostar.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Semaphore;

public class ANDTMBPActivity extends AppCompatActivity {

    final int PORT = 9200;
    final int FIRST_BUF_SIZE = 5;

    // errors raised inside the socket threads are stored here
    final Throwable[] errors = new Throwable[1];

    /**
     * Both semaphores start with zero permits, so each acquire blocks until the other thread calls
     * the matching release.
     */
    final Semaphore serverClosing = new Semaphore(0);
    final Semaphore messageFlushed = new Semaphore(0);


    Button okbtn;
    EditText editIP, editPort, editInterval;
    TextView response;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_andtmbp);
        okbtn = findViewById(R.id.btn_ok);
        response = findViewById(R.id.responseTextView);
        editIP = findViewById(R.id.edit_IP);
        editPort = findViewById(R.id.edit_port);


        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty or non-numeric port field starts no client.
                int port;
                try {
                    port = Integer.parseInt(editPort.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                Client client = new Client(editIP.getText().toString(), port, response);
                client.execute();
            }
        });
    }

    /**
     * Skips null and swallows IOException from close, so the finally blocks can pass sockets that
     * were never opened or are already closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }




    /*******************************************Threads***********************************************************/
    class ClientThread extends Thread {
        @Override
        public void run() {
            Socket clientSocket = null;
            try {
                InetAddress serverAddr = InetAddress.getByName("203.0.113.10");

                clientSocket = new Socket(serverAddr, PORT);

                // Autoflush on a PrintWriter fires only on println, printf or format, so the write
                // of one character below needs the explicit flush to reach the server.
                PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream())), true);
                out.write("y");
                out.flush();
                try {
                    synchronized (clientSocket) {
                        // Waits on the socket's own monitor for at most 5000 ms; an interrupt is
                        // only printed, and the thread goes on to read.
                        clientSocket.wait(5000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                BufferedReader input = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                // readLine blocks until a line ending or end of stream, so the server closing its
                // side also ends this wait.
                input.readLine();

                messageFlushed.release();

                // now wait until server closes
                serverClosing.acquire(1);

                System.out.println("writing new packets");
                System.out.println("Sent");

            } catch (Throwable e) {
                errors[0] = e;
            } finally {
                // Runs whether the block finished or threw, so the client socket is closed on
                // every path.
                closeQuietly(clientSocket);
            }
        }
    }

    class ServerThread extends Thread {
        @Override
        public void run() {
            ServerSocket listener = null;
            Socket client = null;
            try {
                listener = new ServerSocket(PORT);
                client = listener.accept();

                // Under the InputStream contract a zero-length array reads no bytes and returns 0
                // at once.
                client.getInputStream().read(new byte[0]);

                // wait until the client has read its reply before closing
                messageFlushed.acquire();

                // The finally block closes this socket again, and closeQuietly tolerates that.
                client.close();

                listener.close();
                System.out.println("Closed socket");

                // Released only after both server-side sockets are closed, so the client's acquire
                // returns only once the server has shut down.
                serverClosing.release();

            } catch (Throwable e) {
                errors[0] = e;
            } finally {
                closeQuietly(client);
                closeQuietly(listener);
            }

        }
    }

}
