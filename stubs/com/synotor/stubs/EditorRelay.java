/*
 * STAND-IN: the editor's socket server, which cannot be reached here. A small socket.io relay on
 * 127.0.0.1: a client that emits "join" with a group id joins that group and is answered "joined";
 * what a client emits as "send" reaches every other client of its group as "newMessage". The SDK
 * and the editor (played by a test or the example with a socket.io client) meet in one group.
 */
package com.synotor.stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;

public final class EditorRelay implements AutoCloseable {

    private static final String GROUP = "group";

    private final SocketIOServer server;
    private final int port;

    public EditorRelay() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        final Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addEventListener("join", String.class, (client, groupId, ack) -> {
            client.joinRoom(groupId);
            client.set(GROUP, groupId);
            client.sendEvent("joined", groupId);
        });
        server.addEventListener("send", String.class, (client, message, ack) -> {
            final String groupId = client.get(GROUP);
            if (groupId != null) {
                server.getRoomOperations(groupId).sendEvent("newMessage", client, message);
            }
        });
        server.start();
    }

    /** The address a socket.io client connects to. */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Clients joined to the group, the SDK's and the editor's. */
    public int members(String groupId) {
        return server.getRoomOperations(groupId).getClients().size();
    }

    @Override
    public void close() {
        server.stop();
    }
}
