// Stand-in for the OPPO (HeyTap) push SDK's HeytapPushManager (com.heytap.msp.push), which no registry serves:
// there is no HeyTap push service here, so initializing registers nothing.
package com.heytap.msp.push;

import android.content.Context;

public class HeytapPushManager {

    public static void init(Context context, boolean debugMode) {
    }
}
