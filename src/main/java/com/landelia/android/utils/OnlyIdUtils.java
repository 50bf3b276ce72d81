/*
 * Returns a random UUID as 32 hex characters, with its four hyphens removed.
 */
package com.landelia.android.utils;

import java.util.UUID;

/**
 * 生成唯一 id
 */
public class OnlyIdUtils {

    public static String next() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
