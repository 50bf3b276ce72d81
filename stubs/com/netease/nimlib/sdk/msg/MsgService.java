// Stand-in for the IM SDK's MsgService (com.netease.nimlib), which no registry serves in the version the app needs:
// the messages of the in-process IM. Sending keeps the message and tells the MsgServiceObserve observers of its
// status; a message or custom notification to the account logged in here is received here as well (there is no
// server, so nothing reaches other devices). History queries return the kept messages, with app-defined
// attachments read back through the registered parser. Received messages count as unread in their conversation
// until it is cleared, unless that conversation is the chatting one; the recent contacts are the conversations of the
// kept messages, with these counts.
package com.netease.nimlib.sdk.msg;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MsgService {

    /** For setChattingAccount: no conversation is open. */
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    /** The code downloadAttachment fails with when the file is not on this device. */
    private static final int NO_FILE = 404;

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Every message sent in this session, oldest first. */
    private final List<LocalMessage> kept = new ArrayList<>();
    /** Unread received messages by conversation key (see key); guarded by kept, like the chatting conversation. */
    private final Map<List<Object>, Integer> unread = new HashMap<>();
    private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private SessionTypeEnum chattingType = SessionTypeEnum.None;
    MsgAttachmentParser parser;

    MsgService() {
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    /** Messages received in this conversation while it is the chatting one are read at once. */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        synchronized (kept) {
            chattingAccount = account;
            chattingType = sessionType;
        }
    }

    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        synchronized (kept) {
            unread.remove(key(NIMClient.getService(AuthService.class).getAccount(), sessionType, account));
        }
    }

    /** The unread messages of all conversations of the logged-in account. */
    public int getTotalUnreadCount() {
        String account = NIMClient.getService(AuthService.class).getAccount();
        int total = 0;
        synchronized (kept) {
            for (Map.Entry<List<Object>, Integer> entry : unread.entrySet()) {
                if (Objects.equals(entry.getKey().get(0), account)) {
                    total += entry.getValue();
                }
            }
        }
        return total;
    }

    /** One entry for each conversation of the logged-in account with kept messages, newest last message first. */
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        String account = NIMClient.getService(AuthService.class).getAccount();
        Map<List<Object>, LocalMessage> last = new HashMap<>();
        List<RecentContact> found = new ArrayList<>();
        synchronized (kept) {
            for (LocalMessage message : kept) {
                if (account != null && account.equals(message.fromAccount)) {
                    last.merge(key(account, message.sessionType, message.sessionId), message,
                            (old, next) -> next.time >= old.time ? next : old);
                }
            }
            for (Map.Entry<List<Object>, LocalMessage> entry : last.entrySet()) {
                found.add(new Contact(entry.getValue(), unread.getOrDefault(entry.getKey(), 0)));
            }
        }
        found.sort((a, b) -> Long.compare(b.getTime(), a.getTime()));
        return callback -> main.post(() -> callback.onSuccess(found));
    }

    /** Keeps the message (once, also when sent again); it fails unless an account is logged in. */
    public void sendMessage(IMMessage message, boolean resend) {
        LocalMessage sent = (LocalMessage) message;
        sent.status = MsgStatusEnum.sending;
        synchronized (kept) {
            if (!kept.contains(sent)) {
                kept.add(sent);
            }
        }
        main.post(() -> {
            AuthService auth = NIMClient.getService(AuthService.class);
            boolean online = auth.getStatus() == StatusCode.LOGINED;
            sent.status = online ? MsgStatusEnum.success : MsgStatusEnum.fail;
            MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
            observe.notifyStatus(sent);
            if (online && toHere(sent.sessionType, sent.sessionId)) {
                synchronized (kept) {
                    if (sent.sessionType != chattingType || !Objects.equals(sent.sessionId, chattingAccount)) {
                        unread.merge(key(auth.getAccount(), sent.sessionType, sent.sessionId), 1, Integer::sum);
                    }
                }
                observe.notifyReceive(Collections.singletonList(sent.copy(MsgDirectionEnum.In)));
            }
        });
    }

    /**
     * The kept messages of the anchor's conversation that came before the anchor (or, for an anchor that was never
     * sent, no later than its time): the last {@code limit} of them, oldest first when {@code asc}.
     */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                int limit, boolean asc) {
        String account = NIMClient.getService(AuthService.class).getAccount();
        List<IMMessage> found = new ArrayList<>();
        synchronized (kept) {
            int end = 0;
            while (end < kept.size() && !kept.get(end).uuid.equals(anchor.getUuid())) {
                end++;
            }
            if (end == kept.size()) {
                while (end > 0 && kept.get(end - 1).time > anchor.getTime()) {
                    end--;
                }
            }
            for (int i = end - 1; i >= 0 && found.size() < limit; i--) {
                LocalMessage message = kept.get(i);
                if (Objects.equals(message.fromAccount, account) && message.sessionType == anchor.getSessionType()
                        && Objects.equals(message.sessionId, anchor.getSessionId())) {
                    found.add(message.copy(message.direct));
                }
            }
        }
        if (asc) {
            Collections.reverse(found);
        }
        return callback -> main.post(() -> callback.onSuccess(found));
    }

    /** The files of messages made here are already on this device; it fails when the file is gone. */
    public InvocationFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        MsgAttachment attachment = message.getAttachment();
        boolean present = attachment instanceof FileAttachment && ((FileAttachment) attachment).getPath() != null
                && new File(((FileAttachment) attachment).getPath()).exists();
        return callback -> main.post(() -> {
            if (present) {
                callback.onSuccess(null);
            } else {
                callback.onFailed(NO_FILE);
            }
        });
    }

    /** Received here when it is for the account logged in here; there is no server to take it elsewhere. */
    public void sendCustomNotification(CustomNotification notification) {
        main.post(() -> {
            if (toHere(notification.getSessionType(), notification.getSessionId())) {
                NIMClient.getService(MsgServiceObserve.class).notifyCustomNotification(notification);
            }
        });
    }

    /** A conversation of an account: the account it is kept for, its type and its other party. */
    private static List<Object> key(String account, SessionTypeEnum sessionType, String sessionId) {
        return Arrays.asList(account, sessionType, sessionId);
    }

    private static boolean toHere(SessionTypeEnum sessionType, String sessionId) {
        AuthService auth = NIMClient.getService(AuthService.class);
        return auth.getStatus() == StatusCode.LOGINED && sessionType == SessionTypeEnum.P2P
                && Objects.equals(sessionId, auth.getAccount());
    }

    /** A conversation as queryRecentContacts found it, with its last message. */
    private static final class Contact implements RecentContact {

        private final LocalMessage last;
        private final int unreadCount;

        Contact(LocalMessage last, int unreadCount) {
            this.last = last;
            this.unreadCount = unreadCount;
        }

        @Override
        public String getContactId() {
            return last.sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return last.sessionType;
        }

        @Override
        public int getUnreadCount() {
            return unreadCount;
        }

        /** Other than text, a bracketed word in the app's language: image, voice, video, call, or message. */
        @Override
        public String getContent() {
            switch (last.msgType) {
                case text:
                    return last.content;
                case image:
                    return "[\u56fe\u7247]";
                case audio:
                    return "[\u8bed\u97f3]";
                case video:
                    return "[\u89c6\u9891]";
                case nrtc_netcall:
                    return "[\u901a\u8bdd]";
                default:
                    return "[\u6d88\u606f]";
            }
        }

        @Override
        public long getTime() {
            return last.time;
        }
    }
}
