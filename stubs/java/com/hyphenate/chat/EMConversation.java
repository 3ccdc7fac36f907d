/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer): one conversation of the
 * logged-in user on this device.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private final String conversationId;
    private final EMConversationType type;
    final List<EMMessage> messages = new ArrayList<>();
    private String extField = "";

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String ext) {
        extField = ext;
    }

    public int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Returns every message the conversation holds, whereas the SDK returns only the messages
     * already loaded into memory, which begin with the latest page.
     */
    public List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    /** Up to pageSize messages before startMsgId (the latest ones when it is empty), oldest first. */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        return page(messages, startMsgId, pageSize);
    }

    static List<EMMessage> page(List<EMMessage> all, String startMsgId, int pageSize) {
        int end = all.size();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getMsgId().equals(startMsgId)) {
                end = i;
            }
        }
        return new ArrayList<>(all.subList(Math.max(0, end - pageSize), end));
    }

    public EMMessage getMessage(String messageId, boolean markAsRead) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(messageId)) {
                if (markAsRead) {
                    message.unread = false;
                }
                return message;
            }
        }
        return null;
    }

    public void markMessageAsRead(String messageId) {
        getMessage(messageId, true);
    }

    public void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
    }
}
