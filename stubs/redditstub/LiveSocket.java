// Stand-in for Reddit's servers: the live threads' websocket of the small Reddit-like server.
package redditstub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live threads' websocket: a client that opens ws://host:port/live/{id} gets every new update
 * of that thread as a text message, as Reddit's live socket sends them.
 */
final class LiveSocket {
    private final ServerSocket server;
    private final Map<String, List<OutputStream>> listeners = new HashMap<>();

    LiveSocket() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> serve(client), "live-socket").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "live-socket-accept");
        accept.setDaemon(true);
        accept.start();
    }

    String url(String liveId) {
        // Gives a plain ws address on the loopback port, while Reddit hands out wss addresses on
        // its own host for live threads.
        return "ws://127.0.0.1:" + server.getLocalPort() + "/live/" + liveId;
    }

    private void serve(Socket client) {
        String liveId = null;
        OutputStream out = null;
        try {
            InputStream in = client.getInputStream();
            BufferedReader head = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
            // Nothing in the handshake is checked. Any method and path get 101, and a request with
            // no Sec-WebSocket-Key still gets an accept value, hashed from the text null. RFC 6455
            // has a server refuse such a request, for example with 400.
            String path = head.readLine().split(" ")[1];
            String key = null;
            for (String line = head.readLine(); line != null && !line.isEmpty(); line = head.readLine()) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
            }
            out = client.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept(key) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            liveId = path.substring(path.lastIndexOf('/') + 1);
            synchronized (listeners) {
                listeners.computeIfAbsent(liveId, k -> new ArrayList<>()).add(out);
            }
            // Pings and close frames are read and dropped, whereas RFC 6455 has an endpoint answer
            // a ping with a pong and a close with its own close frame.
            while (in.read() >= 0) {
                // the client's frames (pings, close) need no answer here; the socket closes with it
            }
        } catch (IOException | RuntimeException e) {
            // a client that goes away is dropped below
        } finally {
            synchronized (listeners) {
                if (liveId != null) listeners.getOrDefault(liveId, new ArrayList<>()).remove(out);
            }
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String accept(String key) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1));
            return Base64.getEncoder().encodeToString(sha);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the text to every client of the thread, as one unmasked text frame. */
    void send(String liveId, String text) {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        byte[] frame;
        if (payload.length < 126) {
            frame = new byte[] {(byte) 0x81, (byte) payload.length};
        } else if (payload.length < 65536) {
            frame = new byte[] {(byte) 0x81, 126, (byte) (payload.length >> 8), (byte) payload.length};
        } else {
            frame = new byte[10];
            frame[0] = (byte) 0x81;
            frame[1] = 127;
            for (int i = 0; i < 8; i++) frame[9 - i] = (byte) ((long) payload.length >> (8 * i));
        }
        synchronized (listeners) {
            for (OutputStream out : listeners.getOrDefault(liveId, new ArrayList<>())) {
                try {
                    out.write(frame);
                    out.write(payload);
                    out.flush();
                } catch (IOException ignored) {
                    // the client's own thread drops it when its socket closes
                }
            }
        }
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
