// Stand-in for the IM SDK's ChannelFullInfo (com.netease.nimlib), which no registry serves in the version the app
// needs: the signalling channel a call joined. No channel is ever joined here, so it carries nothing.
package com.netease.nimlib.sdk.avsignalling.model;

public class ChannelFullInfo {
}
