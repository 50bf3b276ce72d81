// Stand-in for the app's WebSocket server (activity/webSocket): a relay on 127.0.0.1 that hands each message
// to the other connected clients.
package backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class WebSocketRelay extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    private WebSocketRelay(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
    }

    static WebSocketRelay start(int port) throws IOException {
        WebSocketRelay relay = new WebSocketRelay(port);
        relay.start();
        try {
            relay.started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (relay.failure != null || relay.started.getCount() > 0) {
            throw new IOException("WebSocket relay could not bind port " + port, relay.failure);
        }
        return relay;
    }

    void close() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        for (WebSocket other : getConnections()) {
            if (other != conn && other.isOpen()) {
                other.send(message);
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        for (WebSocket other : getConnections()) {
            if (other != conn && other.isOpen()) {
                other.send(message.duplicate());
            }
        }
    }
}
