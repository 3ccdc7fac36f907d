/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer): messages and conversations.
 * The logged-in user's conversations are kept on the server's record of that user.
 */
package com.hyphenate.chat;

import com.hyphenate.EMConversationListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Keeps every message and conversation in memory, on the stub server's record of the logged-in
 * user, and finishes each send, read receipt and recall inside the call itself. Recipients and
 * senders hear of them only through ImServer.post.
 */
public class EMChatManager {

    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<EMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void addConversationListener(EMConversationListener listener) {
        conversationListeners.add(listener);
    }

    /** The conversations live in memory, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /**
     * Sends the message: it is stored in its conversation, each recipient gets a copy (now, or at
     * their login), and its status callback is told the result.
     */
    public void sendMessage(EMMessage message) {
        // The Hyphenate SDK sends in the background and reports the result later on another
        // thread. This stub calls onSuccess or onError on the caller's thread before sendMessage
        // returns.
        message.status = EMMessage.Status.INPROGRESS;
        try {
            ImServer.me();
            List<String> recipients = recipients(message);
            if (message.getBody() instanceof EMFileMessageBody) {
                ((EMFileMessageBody) message.getBody()).upload();
            }
            message.msgTime = System.currentTimeMillis();
            message.status = EMMessage.Status.SUCCESS;
            store(message);
            ImServer.sent.put(message.getMsgId(), message);
            message.callback.onSuccess();
            for (String recipient : recipients) {
                EMMessage copy = message.received();
                ImServer.post(recipient, () -> receive(copy));
            }
        } catch (HyphenateException e) {
            message.status = EMMessage.Status.FAIL;
            message.callback.onError(e.getErrorCode(), e.getMessage());
        }
    }

    /** The users that a message goes to: the user it names, or the group's other members. */
    private static List<String> recipients(EMMessage message) throws HyphenateException {
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            if (!ImServer.hasUser(message.getTo())) {
                throw new HyphenateException(EMError.USER_NOT_FOUND, "user not found: " + message.getTo());
            }
            return Collections.singletonList(message.getTo());
        }
        EMGroup group = EMGroupManager.group(message.getTo());
        if (!group.isMember(message.getFrom())) {
            throw new HyphenateException(EMError.GROUP_NOT_JOINED, "not a member of the group");
        }
        Long muteEnd = group.mutes.get(message.getFrom());
        if (muteEnd != null && muteEnd > System.currentTimeMillis()) {
            throw new HyphenateException(EMError.USER_MUTED, "muted in the group");
        }
        List<String> recipients = new ArrayList<>(group.getMembers());
        recipients.add(group.getOwner());
        recipients.remove(message.getFrom());
        return recipients;
    }

    private void receive(EMMessage message) {
        EMMessage original = ImServer.sent.get(message.getMsgId());
        if (original == null) {
            return;
        }
        store(message);
        List<EMMessage> list = Collections.singletonList(message);
        boolean cmd = message.getType() == EMMessage.Type.CMD;
        fire(listener -> {
            if (cmd) {
                listener.onCmdMessageReceived(list);
            } else {
                listener.onMessageReceived(list);
            }
        });
        for (EMConversationListener listener : conversationListeners) {
            listener.onCoversationUpdate();
        }
        if (EMClient.getInstance().getOptions().requireDeliveryAck && !original.delivered) {
            original.delivered = true;
            ImServer.post(original.getFrom(),
                    () -> fire(listener -> listener.onMessageDelivered(Collections.singletonList(original))));
        }
    }

    /** Keeps the message in its conversation and on the server's record; commands are not kept. */
    private void store(EMMessage message) {
        if (message.getType() == EMMessage.Type.CMD) {
            return;
        }
        EMConversation.EMConversationType type = EMConversation.EMConversationType.values()[message.getChatType().ordinal()];
        EMConversation conversation = getConversation(message.conversationId(), type, true);
        if (conversation.getMessage(message.getMsgId(), false) == null) {
            conversation.messages.add(message);
            ImServer.user(EMClient.getInstance().getCurrentUser()).history
                    .computeIfAbsent(message.conversationId(), id -> new ArrayList<>()).add(message);
        }
    }

    private void fire(Consumer<EMMessageListener> event) {
        for (EMMessageListener listener : messageListeners) {
            event.accept(listener);
        }
    }

    /** Tells the sender that the message was read. */
    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        ImServer.me();
        EMMessage original = ImServer.sent.get(messageId);
        if (original == null) {
            throw new HyphenateException(EMError.MESSAGE_INVALID, "message not found: " + messageId);
        }
        EMMessage mine = getMessage(messageId);
        if (mine != null) {
            mine.acked = true;
        }
        if (EMClient.getInstance().getOptions().requireAck && !original.acked) {
            original.acked = true;
            ImServer.post(original.getFrom(),
                    () -> fire(listener -> listener.onMessageRead(Collections.singletonList(original))));
        }
    }

    /** Takes back a sent message from its conversation and from every recipient's. */
    public void recallMessage(EMMessage message) throws HyphenateException {
        ImServer.me();
        // This stub puts no time limit on a recall, while the Hyphenate server refuses to recall a
        // message once its recall time has passed.
        if (message.direct() != EMMessage.Direct.SEND || ImServer.sent.remove(message.getMsgId()) == null) {
            throw new HyphenateException(EMError.MESSAGE_INVALID, "message cannot be recalled");
        }
        remove(message.getMsgId());
        ImServer.forget(message.getMsgId());
        for (String recipient : recipients(message)) {
            ImServer.post(recipient, () -> {
                EMMessage recalled = remove(message.getMsgId());
                if (recalled != null) {
                    fire(listener -> listener.onMessageRecalled(Collections.singletonList(recalled)));
                }
            });
        }
    }

    private EMMessage remove(String messageId) {
        for (EMConversation conversation : getAllConversations().values()) {
            EMMessage message = conversation.getMessage(messageId, false);
            if (message != null) {
                conversation.messages.remove(message);
                return message;
            }
        }
        return null;
    }

    public EMMessage getMessage(String messageId) {
        for (EMConversation conversation : getAllConversations().values()) {
            EMMessage message = conversation.getMessage(messageId, false);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /** A message without a file has nothing to download and stays as it is. */
    public void downloadAttachment(EMMessage message) {
        if (!(message.getBody() instanceof EMFileMessageBody)) {
            return;
        }
        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        body.downloadStatus = EMFileMessageBody.download(body.getRemoteUrl());
        changed(message);
    }

    public void downloadThumbnail(EMMessage message) {
        if (!(message.getBody() instanceof EMFileMessageBody)) {
            return;
        }
        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        String thumbnail = body instanceof EMVideoMessageBody
                ? ((EMVideoMessageBody) body).getThumbnailUrl() : body.getRemoteUrl();
        body.thumbnailDownloadStatus = EMFileMessageBody.download(thumbnail);
        changed(message);
    }

    private void changed(EMMessage message) {
        fire(listener -> listener.onMessageChanged(message, null));
    }

    /** The logged-in user's conversations; none when nobody is logged in. */
    public Map<String, EMConversation> getAllConversations() {
        ImServer.User user = ImServer.user(EMClient.getInstance().getCurrentUser());
        return user == null ? new LinkedHashMap<>() : user.conversations;
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    /** The conversation with that id and type; a conversation of another type does not match. */
    public EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                          boolean createIfNotExists) {
        Map<String, EMConversation> conversations = getAllConversations();
        EMConversation conversation = conversations.get(id);
        if ((conversation == null || conversation.getType() != type) && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation != null && conversation.getType() == type ? conversation : null;
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        // The deleteMessages flag is ignored here, and the conversation goes with its messages
        // either way. The server's history record is kept, so fetchHistoryMessages still pages
        // through it.
        return getAllConversations().remove(id) != null;
    }

    /** A page of the server's record of a conversation, before startMsgId; the cursor names the next page. */
    public EMCursorResult<EMMessage> fetchHistoryMessages(String conversationId, EMConversation.EMConversationType type,
                                                          int pageSize, String startMsgId) throws HyphenateException {
        List<EMMessage> all = ImServer.user(ImServer.me()).history.getOrDefault(conversationId, new ArrayList<>());
        List<EMMessage> page = EMConversation.page(all, startMsgId, pageSize);
        boolean more = !page.isEmpty() && page.get(0) != all.get(0);
        return new EMCursorResult<>(page, more ? page.get(0).getMsgId() : "");
    }
}
