/*
 * A Runnable that calls the heartbeat callback and then waits up to 60 s on its own monitor,
 * repeating until end() is called. end() clears the flag and notifies, so a waiting loop wakes at
 * once and exits. With a null callback, run returns immediately.
 */
package com.landelia.android.activity.webSocket;

public class HeartServer implements Runnable {
    public static final String classTag = "HeartServer";
    private boolean isRun;
    private static final int time = 60000;

    private SendHeartCallback sendHeartCallback;

    public HeartServer(SendHeartCallback callback) {
        super();
        isRun = true;
        this.sendHeartCallback = callback;
    }

    @Override
    public void run() {
        if (sendHeartCallback == null)
            return;
        while (isRun) {
            synchronized (this) {
                try {
                    sendHeartCallback.onSendHeartCallback();//调用发送心跳的接口
                    // wait releases the monitor, which lets end() enter its synchronized block
                    // during the pause. An interrupt is printed, and the loop goes on while isRun
                    // is still true.
                    wait(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void end() {
        isRun = false;
        notify();
    }
    public interface SendHeartCallback {
        void onSendHeartCallback();
    }
}
