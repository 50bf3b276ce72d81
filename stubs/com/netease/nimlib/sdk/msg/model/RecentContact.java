// Stand-in for the IM SDK's RecentContact (com.netease.nimlib), which no registry serves in the version the app
// needs: one conversation of the logged-in account, as MsgService.queryRecentContacts lists it.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {

    /** The other party of a P2P conversation. */
    String getContactId();

    SessionTypeEnum getSessionType();

    /** Received messages not yet read. */
    int getUnreadCount();

    /** The text of the last message, or a short placeholder when it is not text. */
    String getContent();

    /** The time of the last message. */
    long getTime();
}
