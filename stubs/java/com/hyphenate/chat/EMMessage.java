/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer): a message, as its sender or
 * one recipient has it. Ids and times are the server's.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    private final String msgId;
    private final Type type;
    private Direct direct = Direct.SEND;
    private String from;
    private String to;
    private ChatType chatType = ChatType.Chat;
    private EMMessageBody body;
    private final Map<String, Object> ext = new LinkedHashMap<>();
    private long localTime = System.currentTimeMillis();
    long msgTime = localTime;
    Status status = Status.CREATE;
    boolean acked;
    boolean delivered;
    boolean unread;
    EMCallBack callback;

    private EMMessage(String msgId, Type type) {
        this.msgId = msgId;
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(ImServer.newId(), type);
        message.from = EMClient.getInstance().getCurrentUser();
        return message;
    }

    private static EMMessage create(Type type, EMMessageBody body, String to) {
        EMMessage message = createSendMessage(type);
        message.body = body;
        message.to = to;
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return create(Type.TXT, new EMTextMessageBody(content), username);
    }

    /**
     * sendOriginalImage is ignored and the file is sent as it is, whereas in the SDK false has the
     * image compressed before it is sent.
     */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String username) {
        return create(Type.IMAGE, new EMImageMessageBody(imagePath), username);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String locationAddress,
                                                      String username) {
        return create(Type.LOCATION, new EMLocationMessageBody(locationAddress, latitude, longitude), username);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
        return create(Type.VOICE, new EMVoiceMessageBody(filePath, timeLength), username);
    }

    public static EMMessage createVideoSendMessage(String videoFilePath, String imageThumbPath, int timeLength,
                                                   String username) {
        return create(Type.VIDEO, new EMVideoMessageBody(videoFilePath, imageThumbPath, timeLength), username);
    }

    public static EMMessage createFileSendMessage(String filePath, String username) {
        return create(Type.FILE, new EMFileMessageBody(filePath), username);
    }

    /** A recipient's copy: same id, unread, its attachments not yet downloaded. */
    EMMessage received() {
        EMMessage message = new EMMessage(msgId, type);
        message.direct = Direct.RECEIVE;
        message.from = from;
        message.to = to;
        message.chatType = chatType;
        message.body = body.copy();
        message.ext.putAll(ext);
        message.msgTime = msgTime;
        message.status = Status.SUCCESS;
        message.unread = true;
        return message;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setAttribute(String attribute, String value) {
        ext.put(attribute, value);
    }

    public Map<String, Object> ext() {
        return ext;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public String getMsgId() {
        return msgId;
    }

    /** A one-to-one conversation is named after the other user, a group's after the group. */
    public String conversationId() {
        if (chatType == ChatType.Chat && direct == Direct.RECEIVE) {
            return from;
        }
        return to;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public long localTime() {
        return localTime;
    }

    public boolean isAcked() {
        return acked;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public boolean isUnread() {
        return unread;
    }
}
