/*
 * Adapts TextWatcher to a single no-argument callback: only afterTextChanged is forwarded, and
 * only once a callback has been set.
 */
package com.landelia.android.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher 的空实现；设置了回调时在文字改变后回调 afterTextChanged
 */
public class MyTextWatcher implements TextWatcher {

    /**
     * Null until setMyTextWatcherCallback is called. The callback gets no Editable, so it must
     * read the text from its own view.
     */
    private MyTextWatcherCallback myTextWatcherCallback;

    public interface MyTextWatcherCallback {
        void afterTextChanged();
    }

    public MyTextWatcherCallback getMyTextWatcherCallback() {
        return myTextWatcherCallback;
    }

    public void setMyTextWatcherCallback(MyTextWatcherCallback myTextWatcherCallback) {
        this.myTextWatcherCallback = myTextWatcherCallback;
    }

    /**
     * Left empty, like onTextChanged, so subclasses can override either.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (myTextWatcherCallback != null) {
            myTextWatcherCallback.afterTextChanged();
        }
    }
}
