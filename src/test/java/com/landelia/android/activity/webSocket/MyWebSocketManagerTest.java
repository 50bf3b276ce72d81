/*
 * Logs in and opens the app's WebSocket manager for "d201". It then connects a second client as
 * the other side and sends three messages, checking which reach the manager's callbacks and in
 * what form. Each callback records its name and payload into one list, so order and content can be
 * compared at the end.
 */
package com.landelia.android.activity.webSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.baseHttp.http.HttpMethodManger;

/** The live model sync: what the doctor's side sends over the WebSocket reaches the app's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class MyWebSocketManagerTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    public void modelMovesAndDataFromTheOtherSideReachTheCallbacks() throws Exception {
        AppHarness.logIn();
        // The callbacks can run on the socket client's thread while the test thread reads the
        // list, hence a concurrent list.
        List<String> received = new CopyOnWriteArrayList<>();
        MyWebSocketManager manager = new MyWebSocketManager();
        manager.setMyWebSocketManagerCallback(new MyWebSocketManager.MyWebSocketManagerCallback() {
            public void onModelMove(String str) { received.add("move " + str); }
            public void onLoadingModel(String str) { received.add("load " + str); }
            public void onShowData(String str) { received.add("data " + str); }
            public void onMessagePack(String str) { received.add("pack " + str); }
        });
        manager.startThreadInit("d201");
        // The other side sends only once the manager's own socket is open, so no message can go
        // out before the app listens.
        assertTrue(AppHarness.waitFor(() -> manager.getWebSocket() != null && manager.getWebSocket().isOpen()));
        // A second client on the same WebSocket URL with token "d"; its handlers do nothing
        // because it only sends.
        WebSocketClient doctor = new WebSocketClient(URI.create(HttpMethodManger.Companion.getWebSocketUrl() + "token=d")) {
            public void onOpen(ServerHandshake handshake) { }
            public void onMessage(String message) { }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception ex) { }
        };
        assertTrue(doctor.connectBlocking());
        // Messages with leading fields 2, 4 and 7. The test expects the 2 message at onModelMove
        // and the 7 message at onShowData, each as the text after its third '#', and no entry for
        // the 4 message.
        doctor.send("2#d201#10001#rotate#30");
        doctor.send("4#d201#10001#0");
        doctor.send("7#d201#10001#eye 32.5");
        // Waits for exactly two entries, then asserts both their order and their content.
        assertTrue(AppHarness.waitFor(() -> received.size() == 2));
        assertEquals(List.of("move rotate#30", "data eye 32.5"), received);
        // Both sockets are closed so no connection stays open for later tests.
        doctor.closeBlocking();
        manager.closeConnect();
    }
}
