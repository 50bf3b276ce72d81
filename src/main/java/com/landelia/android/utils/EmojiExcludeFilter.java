/*
 * Removes characters from typed or pasted text, testing each UTF-16 char on its own.
 */
package com.landelia.android.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框过滤表情符号
 */
public class EmojiExcludeFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder builder = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            int type = Character.getType(c);
            // Every surrogate half is dropped, so any character outside the Basic Multilingual
            // Plane goes, most emoji among them. BMP symbols of category So, such as ☺, go too.
            // Example: "a😀b" becomes "ab".
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                changed = true;
            } else {
                builder.append(c);
            }
        }
        // Returning null keeps the source text unchanged. A replacement String carries no spans.
        return changed ? builder.toString() : null;
    }
}
