// Stand-in for the IM SDK's MsgService (com.netease.nimlib), which no registry serves in the version the app needs:
// the messages of the in-process IM. Sending keeps the message and tells the MsgServiceObserve observers of its
// status; a message or custom notification to the account logged in here is received here as well (there is no
// server, so nothing reaches other devices). History queries return the kept messages, with app-defined
// attachments read back through the registered parser.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MsgService {

    /** For setChattingAccount: no conversation is open. */
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    /** The code downloadAttachment fails with when the file is not on this device. */
    private static final int NO_FILE = 404;

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Every message sent in this session, oldest first. */
    private final List<LocalMessage> kept = new ArrayList<>();
    MsgAttachmentParser parser;

    MsgService() {
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    /** No unread counts are kept here: nothing reads them. */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
    }

    /** No unread counts are kept here: nothing reads them. */
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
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

    private static boolean toHere(SessionTypeEnum sessionType, String sessionId) {
        AuthService auth = NIMClient.getService(AuthService.class);
        return auth.getStatus() == StatusCode.LOGINED && sessionType == SessionTypeEnum.P2P
                && Objects.equals(sessionId, auth.getAccount());
    }
}
