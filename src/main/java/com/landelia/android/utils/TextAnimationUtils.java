/*
 * Types text into a TextView one character at a time, starting as soon as the object is
 * constructed. Each step runs on a new background thread. That thread posts a growing prefix to
 * the view, sleeps for time milliseconds, and then starts the next step. After the whole text has
 * been shown, the callback fires.
 */
package com.landelia.android.utils;

import android.widget.TextView;

public class TextAnimationUtils {
    /**
     * Starting prefix length for the first step, so the animation begins with an empty string.
     */
    int position = 0;
    private TextView textView;
    private String text;
    private long time;
    private int length;
    private TextAnimationUtilsCallback textAnimationUtilsCallback;
    private int nextIndex;

    public TextAnimationUtils(TextView textView, String text, long time, TextAnimationUtilsCallback textAnimationUtilsCallback) {
        this.textView = textView;
        this.text = text;
        this.time = time;
        length = text.length();
        this.textAnimationUtilsCallback = textAnimationUtilsCallback;
        startTv(position);
    }

    public void startTv(int i) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //从 0-i 截取字符串
                    String newStr = text.substring(0, i);
                    // The text is set through post because this code runs off the main thread.
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(newStr);
                        }
                    });
                    Thread.sleep(time);
                    nextIndex = i + 1;
                    // Example: "abc" with time 100 shows "", "a", "ab" and "abc" about 100 ms
                    // apart, and the callback fires after about 400 ms.
                    if (nextIndex <= length) {
                        startTv(nextIndex);
                    } else {
                        // Runs on the worker thread, not the UI thread, so a callback that touches
                        // views must post its own work.
                        textAnimationUtilsCallback.onLoadingSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    public interface TextAnimationUtilsCallback {
        void onLoadingSuccess();
    }
}
