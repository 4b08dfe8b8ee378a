package com.synotor.example;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the editor: joins the recording group on the relay, sends messages to the SDK and keeps
 * what the SDK sends.
 */
public final class Editor implements AutoCloseable {

    private final Socket socket;
    /**
     * Filled on the socket's event thread and drained by next on the test thread, hence a blocking
     * queue.
     */
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

    public Editor(String relayUrl, String groupId) throws URISyntaxException {
        final IO.Options options = new IO.Options();
        // forceNew gives this editor its own connection instead of one shared with other sockets
        // to the same relay.
        options.forceNew = true;
        socket = IO.socket(relayUrl, options);
        socket.on("newMessage", args -> received.add((String) args[0]));
        socket.connect();
        socket.emit("join", groupId);
    }

    public void send(String json) {
        socket.emit("send", json);
    }

    /** The next message from the SDK of the given type, waiting up to ten seconds. */
    public JSONObject next(int type) throws InterruptedException, JSONException {
        final long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Lets the SDK's main-thread work run between polls, since under Robolectric that work
            // runs on this same thread.
            Host.idle();
            final String message = received.poll(50, TimeUnit.MILLISECONDS);
            // A message of another type is taken off the queue and dropped.
            if (message != null && new JSONObject(message).getInt("type") == type) {
                return new JSONObject(message);
            }
        }
        // No message of that type arrived within ten seconds.
        return null;
    }

    @Override
    public void close() {
        socket.disconnect();
    }
}
