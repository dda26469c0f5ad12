/*
 * Connects over TCP to the host and port given at construction, sends the single character "y",
 * waits five seconds, then reads one line of reply and parses it as JSON. doInBackground does the
 * network work off the UI thread and stores the re-serialized JSON in the response field.
 * onPostExecute then puts that field into the TextView on the UI thread. If the host lookup,
 * connection, read or parse fails, response keeps its initial "" and the view is cleared.
 */
package com.melvarel.talktostar.activities;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class Client extends AsyncTask<Void, Void, String> {

    String dstAddress;
    int dstPort;
    String response = "";
    TextView textResponse;

    Client(String addr, int port, TextView textResponse) {
        dstAddress = addr;
        dstPort = port;
        this.textResponse = textResponse;
    }

    @Override
    protected String doInBackground(Void... arg0) {

        Socket socket = null;
        try {
            InetAddress host = InetAddress.getByName(dstAddress);
            SocketAddress endpoint = new InetSocketAddress(host, dstPort);
            socket = new Socket();
            // Gives up after 5000 ms; the resulting SocketTimeoutException is an IOException,
            // caught below.
            socket.connect(endpoint, 5000);
            if (socket.isConnected()) {
                Log.d("A&D", "Socket Connected");
            }

            // Auto-flush only fires on println, so the print of "y" needs the explicit flush that
            // follows.
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);

            out.print("y");
            out.flush();
            Log.d("A&D", "printy:before ");

            // give the server time to answer
            synchronized (this) {
                try {
                    // Nothing in this class calls notify, so this waits the full five seconds
                    // unless the thread is interrupted, and the interrupt is ignored.
                    wait(5000);
                } catch (InterruptedException e) {
                }
            }
            Log.d("A&D", "printy:after ");

            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            JSONObject jsonObject = null;
            try {
                // Only the first line is read; readLine blocks until a newline or end of stream,
                // and returns null on end of stream.
                String line = in.readLine();
                if (line != null) {
                    jsonObject = new JSONObject(line);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                // Key order and spacing can differ from the received line, because this is
                // JSONObject's own serialization.
                response = jsonObject.toString();

                Log.d("A&D", "doInBackground: " + jsonObject.toString());
            }
            out.close();
            in.close();
            socket.close();

        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    // On the success path the socket is already closed, and closing it again has
                    // no effect.
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
        return response; }

    @Override
    protected void onPostExecute(String result) {
        textResponse.setText(response);
        super.onPostExecute(result);
    }
}
