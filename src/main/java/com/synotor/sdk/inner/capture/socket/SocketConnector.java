package com.synotor.sdk.inner.capture.socket;

import com.synotor.sdk.api.SynoTor;
import timber.log.Timber;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects to the server, sending and receiving messages
 */
public class SocketConnector implements Connector.IModel {

    /**
     * output callback
     */
    private final Connector.IView view;
    /**
     * socket.io client socket
     */
    private final Socket socket;
    /**
     * unique id for this connector
     */
    private final String socketId;

    /**
     * Neither the url nor the id is checked; a malformed url throws URISyntaxException from here.
     */
    public SocketConnector(String url, final String socketID, final Connector.IView messages) throws URISyntaxException {
        view = messages;
        socketId = socketID;

        IO.Options options = new IO.Options();
        // A fresh connection per connector with reconnection off, so one drop ends this session
        // and the disconnect listener decides what follows.
        options.forceNew = true;
        options.reconnection = false;

        socket = IO.socket(url.replace("wss:", "https:").replace("ws:", "http:"), options);
    }

    public void connect() {
        // Listeners are registered before connect so early events are not missed.
        socket.on("connected", connectedListener);
        socket.on("joined", joinedListener);
        socket.on("newMessage", newMessageListener);
        socket.on("exception", exceptionListener);
        socket.on(Socket.EVENT_DISCONNECT, disconnectListener);

        socket.connect();

        // The join emit is made right after connect is called; the server replies with "joined",
        // which sends the version.
        socket.emit("join", socketId); // connect with unique client ID
    }

    public void disconnect() {
        // Listeners are removed after disconnect, so a disconnect event during this call can still
        // reach the view.
        socket.disconnect();

        socket.off("connected", connectedListener);
        socket.off("joined", joinedListener);
        socket.off("newMessage", newMessageListener);
        socket.off("exception", exceptionListener);
        socket.off(Socket.EVENT_DISCONNECT, disconnectListener);
    }


    /**
     * after the connect method is called, this is the first listener that is triggered
     */
    private final Emitter.Listener connectedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
        }
    };

    /**
     * after the JOIN emit message from the connect method is triggered, this is triggered
     */
    private final Emitter.Listener joinedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Type 1 carrying the sdkVersion code is sent once joined; it is dropped if the socket is
            // not connected yet.
            sendElementWithKey(1, "sdkVersion", String.valueOf(SynoTor.getSDKVersionCode())); // send data about the sdk version
        }
    };

    /**
     * listens for loss of connection
     */
    private final Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Timber.e("onDisconnected() with args: %s", args);
            // Reports the loss to the view only while the socket stays disconnected.
            if (!socket.connected()) {
                view.onDisconnected();
            }
        }
    };

    /**
     * listens for exceptions reported by the socket server
     */
    private final Emitter.Listener exceptionListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Assumes the first argument is a String; any other payload throws ClassCastException.
            final String message = (String) args[0];
            view.onError(message);
        }
    };

    /**
     * listens for messages from the socket server
     */
    private final Emitter.Listener newMessageListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final String jsonString = (String) args[0]; // extract single json object string from args

            try {
                final JSONObject jsonObject = new JSONObject(jsonString);
                // Messages with no integer "type" are logged and never reach the view.
                final int action = jsonObject.getInt("type"); // extract action key to determine the action.
                view.onMessage(jsonString, action); // pass the json and its action to the view
            } catch (final JSONException ex) {
                Timber.e("onNewMessage() json parsing error: %s", ex.getMessage());
            }
        }
    };

    /**
     * jsonValue must itself be a JSON object string, nested under IdentifySettings; an invalid one
     * is logged and false returned.
     */
    public boolean sendElement(@Connector.NewMessage final int type, final String jsonValue) {
        if (socket.connected()) {

            try {
                final JSONObject json = new JSONObject();
                json.put("type", type);
                json.put("IdentifySettings", new JSONObject(jsonValue));
                socket.emit("send", json.toString());
                return true;
            } catch (final JSONException ex) {
                Timber.e("sendElement() json exception. message: %s", ex.getMessage());
            }
        } else {
            Timber.w("sendElement() rejected - connection wasn't established. value: %s. json: %s", type, jsonValue);
        }
        return false;
    }

    /**
     * Sends only {"type": n}; returns false when disconnected or on a JSON error.
     */
    public boolean sendType(@Connector.NewMessage final int type) {
        if (socket.connected()) {

            try {
                final JSONObject json = new JSONObject();
                json.put("type", type);
                socket.emit("send", json.toString());
                return true;
            } catch (final JSONException ex) {
                Timber.e("sendElement() json exception. message: %s", ex.getMessage());
            }
        } else {
            Timber.w("sendElement() rejected - connection wasn't established. value: %s.", type);
        }
        return false;
    }

    /**
     * sends an element to the socket server
     *
     * @param type      message type
     * @param jsonKey   any json key in a string format
     * @param jsonValue an attribute value in a string format
     * @return boolean success
     */
    public boolean sendElementWithKey(@Connector.NewMessage final int type, final String jsonKey, final String jsonValue) {
        if (socket.connected()) {

            try {
                final JSONObject json = new JSONObject();
                json.put("type", type);
                json.put(jsonKey, jsonValue);

                socket.emit("send", json.toString());
                return true;
            } catch (final JSONException ex) {
                Timber.e("sendElement() json exception. message: %s", ex.getMessage());
            }
        } else {
            Timber.w("sendElement() rejected - connection wasn't established. value: %s. jsonKey: %s, jsonValue: %s", type, jsonKey, jsonValue);
        }
        return false;
    }

    public boolean isConnected() {
        return socket.connected();
    }
}
