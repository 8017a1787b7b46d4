// Server stand-in: shared plumbing of the push and IM sockets (4-byte big-endian length + UTF-8 JSON frames).
package com.veltera.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A TCP server on 127.0.0.1 reading one thread per connection; subclasses answer the frames. */
abstract class FrameServer {
    static final int MAX_FRAME = 0x500000;

    /** One client connection; uid is the user it is bound to (null before register/login). */
    static final class Conn {
        final Socket socket;
        final DataOutputStream out;
        volatile String uid;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        /** Writes one frame; false when the connection is gone. */
        synchronized boolean send(JsonObject frame) {
            byte[] body = frame.toString().getBytes(StandardCharsets.UTF_8);
            try {
                out.writeInt(body.length);
                out.write(body);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final String name;
    private final ServerSocket server;
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final ExecutorService pool;
    private volatile boolean running;

    FrameServer(String name, int port) throws IOException {
        this.name = name;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public synchronized void start() {
        if (running) return;
        running = true;
        pool.execute(this::acceptLoop);
    }

    public synchronized void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) c.close();
        conns.clear();
        pool.shutdownNow();
    }

    /** Handles one frame from the connection. */
    abstract void onFrame(Conn c, JsonObject frame);

    /** A frame that is not a JSON object. */
    void onBadFrame(Conn c, String text) {
    }

    /** The connection has ended. */
    void onClose(Conn c) {
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket s = server.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (running) System.out.println("[" + name + "] accept: " + e.getMessage());
            }
        }
    }

    private void serve(Socket s) {
        Conn c = null;
        try {
            c = new Conn(s);
            conns.add(c);
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (running) {
                int len = in.readInt();
                if (len < 0 || len > MAX_FRAME) throw new IOException("bad frame length " + len);
                byte[] body = new byte[len];
                in.readFully(body);
                String text = new String(body, StandardCharsets.UTF_8);
                JsonObject frame;
                try {
                    JsonElement e = JsonParser.parseString(text);
                    frame = e.isJsonObject() ? e.getAsJsonObject() : null;
                } catch (RuntimeException e) {
                    frame = null;
                }
                if (frame == null) onBadFrame(c, text);
                else onFrame(c, frame);
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            if (running) System.out.println("[" + name + "] connection: " + e.getMessage());
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            if (c != null) {
                conns.remove(c);
                onClose(c);
            }
        }
    }

    /** The string value of key, "" when it is missing or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
