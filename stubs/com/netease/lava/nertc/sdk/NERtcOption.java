// Stand-in for the video-call SDK's NERtcOption (com.netease.lava.nertc), which no registry serves: engine options,
// of which the app sets none.
package com.netease.lava.nertc.sdk;

public class NERtcOption {
}
