/*
 * Exposes the Hyphenate chat SDK (EMClient) to a web-view module: each public jsmethod_ method
 * reads its arguments from a UZModuleContext, calls the SDK, and answers as JSON through that same
 * context. A one-time init() builds EMOptions from feature values, initialises EMClient and
 * registers the message, conversation and group listeners; the constructor and most entry points
 * call it first, and the guard makes repeat calls do nothing. Long-lived events go to
 * UZModuleContext fields stored by the add*Listener methods, so an event reaches whichever context
 * is stored when it fires. Messages become JSON through msg2Json, which send replies, queries and
 * listeners share. The call and conference methods at the end drive the SDK's call and conference
 * managers and keep their surface views and stream maps in state inherited from CallModule.
 */
package com.dorrobex.easechat;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMConversationListener;
import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConference;
import com.hyphenate.chat.EMConferenceManager;
import com.hyphenate.chat.EMConferenceStream;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupInfo;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMStreamParam;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.chat.adapter.message.EMAMessage;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;
import com.hyphenate.util.EMLog;
import com.superrtc.sdk.VideoView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EaseChat extends CallModule {

    /**
     * Initialises the SDK first, then attaches the inherited call listeners, so
     * setReciveCallListener and setCallStateListener work on a client that init() has already set
     * up. Later init() calls from the jsmethods find mIsInit set and return at once.
     */
    public EaseChat(UZWebView webView) {
        super(webView);
        init();
        setReciveCallListener();
        setCallStateListener();
    }

    /**
     * Creates a server account from the "username" and "password" arguments and answers once
     * through callBack, with status true or with the SDK's error code and message.
     */
    public void jsmethod_easeRegister(UZModuleContext moduleContext) {
        init();
        final String username = moduleContext.optString("username");
        final String password = moduleContext.optString("password");
        // createAccount either returns or throws HyphenateException, and it waits for the server
        // while doing so. It therefore runs on a fresh thread, and the reply is sent from that
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    EMClient.getInstance().createAccount(username, password);
                    callBack(moduleContext, true, 0, null);
                } catch (HyphenateException e) {
                    // The failure reply carries the code from the exception, so JS can tell
                    // conditions such as an existing user apart without parsing the message text.
                    callBack(moduleContext, false, e.getErrorCode(), e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Logs in asynchronously. The EMCallBack answers once, through callBack, on success or on
     * error; progress events are ignored.
     */
    public void jsmethod_login(final UZModuleContext moduleContext) {
        init();
        String username = moduleContext.optString("username");
        String password = moduleContext.optString("password");

        EMClient.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Before success is reported, the groups and conversations stored on the device
                // are loaded into the SDK's memory. A JS caller that queries conversations right
                // after login therefore sees that local data.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                callBack(moduleContext, true, 0, null);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                callBack(moduleContext, false, code, message);
            }
        });
    }

    /**
     * Passes a push token to the SDK for the given app id. It runs without init() and sends no
     * reply, so JS gets no confirmation either way. The SDK call takes the app id first and the
     * token second, the reverse of how they are read here.
     */
    public void jsmethod_sendHMSPushTokenToServer(UZModuleContext moduleContext){
        String token = moduleContext.optString("token");
        String appid = moduleContext.optString("appid");
        EMClient.getInstance().sendHMSPushTokenToServer(appid,token);
    }

    /**
     * Logs out through the SDK's asynchronous logout (first argument true) and answers once
     * through callBack with the outcome.
     */
    public void jsmethod_logout(final UZModuleContext moduleContext) {
        init();
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                callBack(moduleContext, true, 0, null);
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                callBack(moduleContext, false, code, message);
            }
        });
    }

    /**
     * Context that receives "connected"/"disconnected" states from ConnectionListener. It stays
     * null until addConnectionListener runs; connCallBack skips the reply while it is null.
     */
    private UZModuleContext mConnectCallBack;

    /**
     * Stores the context and registers the shared listener instance. Calling this again replaces
     * the stored context, so only the latest caller gets connection events.
     */
    public void jsmethod_addConnectionListener(final UZModuleContext moduleContext) {
        init();
        mConnectCallBack = moduleContext;
        EMClient.getInstance().addConnectionListener(mConnectionListener);
    }

    /**
     * Context that receives account events ("remove", "otherLogin") raised from onDisconnected. It
     * stays null until addAccountListener runs, and accountCallBack skips the reply while it is
     * null.
     */
    private UZModuleContext mAccountCallBack;

    /**
     * Registers the same mConnectionListener object that addConnectionListener registers. The one
     * listener reports to both context fields, and which JS callbacks fire depends only on which
     * fields are set.
     */
    public void jsmethod_addAccountListener(final UZModuleContext moduleContext) {
        init();
        mAccountCallBack = moduleContext;
        EMClient.getInstance().addConnectionListener(mConnectionListener);
    }

    /**
     * One shared instance, so both add methods hand the SDK the same object, which writes to
     * mConnectCallBack and mAccountCallBack.
     */
    private ConnectionListener mConnectionListener = new ConnectionListener();

    /**
     * Converts SDK connection events into JSON replies for the two stored contexts. It holds no
     * state of its own.
     */
    private class ConnectionListener implements EMConnectionListener {
        @Override

        public void onConnected() {
            connCallBack(mConnectCallBack, "connected");
        }

        @Override
        public void onDisconnected(int error) {
            // The connection context hears of every disconnect, whatever the cause. After that,
            // only the two error codes below also produce an account event; any other code stops
            // here.
            connCallBack(mConnectCallBack, "disconnected");
            // 207: account removed, 206: logged in on another device
            if (error == EMError.USER_REMOVED) {
                accountCallBack(mAccountCallBack, "remove");
            } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                accountCallBack(mAccountCallBack, "otherLogin");
            }
        }
    }

    /**
     * Creates a group on a worker thread and answers through groupInfoCallBack with the new
     * group's details, or with an error code and message.
     */
    public void jsmethod_createGroup(final UZModuleContext moduleContext) {
        init();
        new Thread(new Runnable() {

            @Override
            public void run() {
                String groupName = moduleContext.optString("name");
                String desc = moduleContext.optString("description");
                String reason = moduleContext.optString("message");
                // Defaults when JS omits them: 200 members, style "openJoin", invitations that
                // need no confirmation.
                int userCount = moduleContext.optInt("userCount", 200);
                String style = moduleContext.optString("style", "openJoin");
                boolean IsInviteNeedConfirm = moduleContext.optBoolean("IsInviteNeedConfirm", false);

                EMGroupOptions option = new EMGroupOptions();
                option.maxUsers = userCount;
                // PublicOpenJoin is set first and kept for "openJoin" and for any style string not
                // matched below. For example, "public" becomes PublicJoinNeedApproval, while
                // "Public" (wrong case) stays PublicOpenJoin.
                option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
                option.inviteNeedConfirm = IsInviteNeedConfirm;
                if (style != null) {
                    if (style.equals("ownerInvite")) {
                        option.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
                    } else if (style.equals("memberCanInvite")) {
                        option.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
                    } else if (style.equals("public")) {
                        option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
                    }
                }

                // The optional "invitees" JSON array is turned into the String[] that createGroup
                // takes; each element is read with optString.
                JSONArray inviteesJson = moduleContext.optJSONArray("invitees");
                String[] allMembers = null;
                if (inviteesJson != null) {
                    int length = inviteesJson.length();
                    // A missing or empty invitees array leaves allMembers null rather than a
                    // zero-length array, so the SDK gets null for "no initial members".
                    if (length > 0) {
                        allMembers = new String[length];
                        for (int i = 0; i < length; i++) {
                            allMembers[i] = inviteesJson.optString(i);
                        }
                    }
                }

                try {
                    // createGroup either returns the group or throws HyphenateException. Both
                    // results go to groupInfoCallBack, which also fetches the blocked-user list,
                    // and all of it stays on this worker thread.
                    EMGroup group = EMClient.getInstance().groupManager().createGroup(groupName, desc, allMembers, reason, option);
                    if (group != null) {
                        groupInfoCallBack(moduleContext, group, 0, null, true, style, userCount);
                    } else {
                        // A null group without an exception is answered as a failure with code -1
                        // and a null message.
                        groupInfoCallBack(moduleContext, null, -1, null, false, style, userCount);
                    }
                } catch (HyphenateException e) {
                    groupInfoCallBack(moduleContext, null, e.getErrorCode(), e.getMessage(), false, style, userCount);
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Fetches a group's current details from the server on a worker thread, by the "id" argument.
     * The reply uses the same shape as createGroup's.
     */
    public void jsmethod_getGroupInfo(final UZModuleContext moduleContext) {
        init();
        new Thread(new Runnable() {

            @Override
            public void run() {
                String id = moduleContext.optString("id");
                try {
                    // getGroupFromServer queries the server rather than the local cache, so the
                    // reply reflects the server's current member list.
                    EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(id);
                    if (group != null) {
                        groupInfoCallBack(moduleContext, group, 0, null, true, null, 0);
                    } else {
                        groupInfoCallBack(moduleContext, null, -1, null, false, null, 0);
                    }
                } catch (HyphenateException e) {
                    groupInfoCallBack(moduleContext, null, e.getErrorCode(), e.getMessage(), false, null, 0);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends a friend request with an optional message. Unlike register or createGroup, this runs
     * on the calling thread, and the reply comes once the SDK call returns or throws.
     */
    public void jsmethod_addContact(UZModuleContext moduleContext) {
        init();
        String name = moduleContext.optString("name");
        String message = moduleContext.optString("message");
        try {
            EMClient.getInstance().contactManager().addContact(name, message);
            // On success the reply echoes the requested name, so JS can match replies to requests
            // when several are in flight.
            contCallBack(moduleContext, name, true, 0, null);
        } catch (HyphenateException e) {
            contCallBack(moduleContext, name, false, e.getErrorCode(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Accepts a pending friend request from "name" on the calling thread, replying through
     * contCallBack with the name on success or the SDK error.
     */
    public void jsmethod_approveFriendRequest(UZModuleContext moduleContext) {
        init();
        String name = moduleContext.optString("name");
        try {
            EMClient.getInstance().contactManager().acceptInvitation(name);
            contCallBack(moduleContext, name, true, 0, null);
        } catch (HyphenateException e) {
            contCallBack(moduleContext, name, false, e.getErrorCode(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Declines a pending friend request from "name" on the calling thread. The reply shape matches
     * approveFriendRequest.
     */
    public void jsmethod_declineFriendRequest(UZModuleContext moduleContext) {
        init();
        String name = moduleContext.optString("name");
        try {
            EMClient.getInstance().contactManager().declineInvitation(name);
            contCallBack(moduleContext, name, true, 0, null);
        } catch (HyphenateException e) {
            contCallBack(moduleContext, name, false, e.getErrorCode(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Removes "name" from the contact list on the calling thread, replying with the name or the
     * SDK error code and message.
     */
    public void jsmethod_deleteContact(UZModuleContext moduleContext) {
        init();
        String name = moduleContext.optString("name");
        try {
            EMClient.getInstance().contactManager().deleteContact(name);
            contCallBack(moduleContext, name, true, 0, null);
        } catch (HyphenateException e) {
            contCallBack(moduleContext, name, false, e.getErrorCode(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Hands the SDK a new EMContactListener that reports to this call's context. Each event
     * becomes one success reply whose "state" names the event, with "username" and, for
     * invitations, "message".
     */
    public void jsmethod_addContactListener(final UZModuleContext moduleContext) {
        EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {

            @Override
            public void onFriendRequestDeclined(String username) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("state", "friendRequestDidDeclineByUser");
                    result.put("username", username);
                    // The reply passes false as the second argument, the same way the other
                    // listener helpers do, and the same context is kept for the events that
                    // follow.
                    moduleContext.success(result, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFriendRequestAccepted(String username) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("state", "friendRequestDidApproveByUser");
                    result.put("username", username);
                    moduleContext.success(result, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onContactInvited(String username, String reason) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("state", "friendRequestDidReceiveFromUser");
                    result.put("username", username);
                    result.put("message", reason);
                    moduleContext.success(result, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onContactDeleted(String username) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("state", "friendshipDidRemoveByUser");
                    result.put("username", username);
                    moduleContext.success(result, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onContactAdded(String username) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("state", "friendshipDidAddByUser");
                    result.put("username", username);
                    moduleContext.success(result, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Overrides the friend-auto-accept option that init() set to false. Only an explicit false
     * disables it, because an omitted argument defaults to true. No reply is sent.
     */
    public void jsmethod_setAutoAcceptFriendInvitation(UZModuleContext moduleContext) {
        EMClient.getInstance().getOptions().setAcceptInvitationAlways(moduleContext.optBoolean("isAutoAcceptFriendInvitation", true));
    }

    /**
     * Loads the full contact list from the server asynchronously and answers through
     * getContCallBack.
     */
    public void jsmethod_getContacts(final UZModuleContext moduleContext) {
        init();
        EMClient.getInstance().contactManager().aysncGetAllContactsFromServer(new EMValueCallBack<List<String>>() {

            @Override
            public void onSuccess(List<String> contacts) {
                getContCallBack(moduleContext, contacts, true);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The error code and message from the SDK are dropped; JS receives only status
                // false, with no "list" key.
                getContCallBack(moduleContext, null, false);
            }
        });
    }

    /**
     * Deletes one local conversation. "isDeleteMessages" defaults to true, so its stored messages
     * go too unless JS passes false. The SDK's boolean result becomes the reply status, with code
     * 0 either way.
     */
    public void jsmethod_deleteConversation(UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        boolean isDeleteMessages = moduleContext.optBoolean("isDeleteMessages", true);

        boolean status = EMClient.getInstance().chatManager().deleteConversation(conversationId, isDeleteMessages);
        callBack(moduleContext, status, 0, null);
    }

    /**
     * Deletes each id in "conversationIds" with the same isDeleteMessages flag and answers status
     * true once the loop ends. Per-id results are not checked.
     */
    public void jsmethod_deleteConversations(UZModuleContext moduleContext) {
        init();
        JSONArray ids = moduleContext.optJSONArray("conversationIds");
        boolean isDeleteMessages = moduleContext.optBoolean("isDeleteMessages", true);

        // Nothing is sent back when the array is missing or empty, because callBack sits inside
        // this check.
        if (ids != null && ids.length() > 0) {
            for (int i = 0; i < ids.length(); i++) {
                String conversationId = ids.optString(i);
                EMClient.getInstance().chatManager().deleteConversation(conversationId, isDeleteMessages);
            }
            callBack(moduleContext, true, 0, null);
        }
    }

    /**
     * Looks up one local conversation and answers with its id, unread count, ext text, type and
     * latest message, or with status false when the SDK has none for that id and type.
     */
    public void jsmethod_getConversation(UZModuleContext moduleContext) {
        try {
            init();
            String conversationId = moduleContext.optString("conversationId");
            String type = moduleContext.optString("type", "chat");

            // Chat is the default, and any "type" other than "chatRoom" or "groupChat" keeps it.
            EMConversation.EMConversationType convType = EMConversation.EMConversationType.Chat;
            if (type.equals("chat")) {
                convType = EMConversation.EMConversationType.Chat;
            } else if (type.equals("chatRoom")) {
                convType = EMConversation.EMConversationType.ChatRoom;
            } else if (type.equals("groupChat")) {
                convType = EMConversation.EMConversationType.GroupChat;
            }

            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, convType);
            JSONObject conversationJson = new JSONObject();
            JSONObject conver = new JSONObject();

            if (conversation != null) {
                conversationJson.put("status", true);
                conver.put("conversationId", conversation.conversationId());
                conver.put("unreadMessagesCount", conversation.getUnreadMsgCount());
                conver.put("ext", conversation.getExtField());
                // Here "type" carries the EMConversationType value itself, which JSON renders
                // through toString. getAllConversations instead maps it to "chat", "chatRoom" or
                // "groupChat".
                conver.put("type", convType);
                EMMessage msg = conversation.getLastMessage();
                // A conversation with no messages gives a null last message, and msg2Json(null)
                // returns an empty object, so "latestMessage" is {} rather than missing.
                conver.put("latestMessage", msg2Json(msg));
                conversationJson.put("conversation", conver);
            } else {
                conversationJson.put("status", false);
            }
            moduleContext.success(conversationJson, false);
        } catch (Exception e) {
        }
    }

    /**
     * Recalls a message found by "messageId" in the local store. Every reply, success included,
     * goes through moduleContext.error() with status true or false.
     */
    public void jsmethod_recallMessage(UZModuleContext moduleContext) {
        JSONObject result = new JSONObject();
        JSONObject error = new JSONObject();
        try {
            String conversationId = moduleContext.optString("conversationId");
            String type = moduleContext.optString("type", "chat");

            EMAMessage.EMAChatType chatType = EMAMessage.EMAChatType.SINGLE;
            if (type.equals("chat")) {
                chatType = EMAMessage.EMAChatType.SINGLE;
            } else if (type.equals("chatRoom")) {
                chatType = EMAMessage.EMAChatType.CHATROOM;
            } else if (type.equals("groupChat")) {
                chatType = EMAMessage.EMAChatType.GROUP;
            }
            String messageId = moduleContext.optString("messageId");

            // getMessage looks the id up locally, so a message the SDK does not hold is answered
            // as status false, code -1, without contacting the server.
            EMMessage message = EMClient.getInstance().chatManager().getMessage(messageId);
            if (message == null) {
                result.put("status", false);
                error.put("code", -1);
                error.put("msg", "error");
                moduleContext.error(result, error, false);
            } else {
                // Any exception thrown by the recall lands in the catch below, which answers
                // status false with code -1 and the fixed text "error".
                EMClient.getInstance().chatManager().recallMessage(message);
                result.put("status", true);
                moduleContext.error(result, error, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                result.put("status", false);
                error.put("code", -1);
                error.put("msg", "error");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            moduleContext.error(result, error, false);
        }
    }

    /**
     * Stores the "ext" JSON object as the conversation's ext field. The same text comes back later
     * as "ext" in getConversation and getAllConversations.
     */
    public void jsmethod_setConversationExt(UZModuleContext moduleContext) {
        try {
            String conversationId = moduleContext.optString("conversationId");
            String type = moduleContext.optString("type", "chat");
            JSONObject extJson = moduleContext.optJSONObject("ext");

            EMConversation.EMConversationType convType = EMConversation.EMConversationType.Chat;
            if (type.equals("chat")) {
                convType = EMConversation.EMConversationType.Chat;
            } else if (type.equals("chatRoom")) {
                convType = EMConversation.EMConversationType.ChatRoom;
            } else if (type.equals("groupChat")) {
                convType = EMConversation.EMConversationType.GroupChat;
            }

            // Unlike the other lookups in this file, this getConversation call passes true as a
            // third argument.
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, convType, true);
            JSONObject result = new JSONObject();

            // A missing "ext" changes nothing and replies status false.
            if (conversation != null && extJson != null) {
                // The object is stored as its JSON text. Readers get a string back, not a nested
                // object, and must parse it themselves.
                conversation.setExtField(extJson.toString());
                result.put("status", true);
            } else {
                result.put("status", false);
            }
            moduleContext.success(result, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers with every message the SDK holds in memory for the conversation, each converted by
     * msg2Json, under "messages".
     */
    public void jsmethod_getConversationsById(UZModuleContext moduleContext) {
        try {
            String conversationId = moduleContext.optString("conversationId");
            String type = moduleContext.optString("type", "chat");

            EMConversation.EMConversationType convType = EMConversation.EMConversationType.Chat;
            if (type.equals("chat")) {
                convType = EMConversation.EMConversationType.Chat;
            } else if (type.equals("chatRoom")) {
                convType = EMConversation.EMConversationType.ChatRoom;
            } else if (type.equals("groupChat")) {
                convType = EMConversation.EMConversationType.GroupChat;
            }

            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, convType);
            JSONObject result = new JSONObject();
            JSONArray array = new JSONArray();

            // A conversation not kept locally has no messages.
            List<EMMessage> messages = conversation != null ? conversation.getAllMessages() : new ArrayList<EMMessage>();
            if (messages != null) {
                for (int i = 0; i < messages.size(); i++) {
                    EMMessage message = messages.get(i);
                    // msg2Json is applied in list order, so the JSON array keeps the SDK's message
                    // order.
                    array.put(msg2Json(message));
                }
                result.put("messages", array);
                moduleContext.success(result, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages older messages from the local database, starting from "startMsgId" and taking up to
     * "pagesize" (default 10) messages.
     */
    public void jsmethod_loadMessageFromDB(UZModuleContext moduleContext) {
        try {
            String conversationId = moduleContext.optString("conversationId");
            String type = moduleContext.optString("type", "chat");
            String messageId = moduleContext.optString("startMsgId");
            int pagesize = moduleContext.optInt("pagesize", 10);

            EMConversation.EMConversationType convType = EMConversation.EMConversationType.Chat;
            if (type.equals("chat")) {
                convType = EMConversation.EMConversationType.Chat;
            } else if (type.equals("chatRoom")) {
                convType = EMConversation.EMConversationType.ChatRoom;
            } else if (type.equals("groupChat")) {
                convType = EMConversation.EMConversationType.GroupChat;
            }

            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, convType);
            JSONObject result = new JSONObject();
            JSONArray array = new JSONArray();

            // loadMoreMsgFromDB takes the start id and page size from JS unchanged. An empty
            // startMsgId is passed through as it is.
            List<EMMessage> messages = conversation != null ? conversation.loadMoreMsgFromDB(messageId, pagesize)
                    : new ArrayList<EMMessage>();

            if (messages != null) {
                for (int i = 0; i < messages.size(); i++) {
                    EMMessage message = messages.get(i);
                    array.put(msg2Json(message));
                }
                result.put("messages", array);
                moduleContext.success(result, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists every conversation in the SDK's map with id, unread count, ext, a readable type and
     * the latest message, replying once through convsCallBack.
     */
    public void jsmethod_getAllConversations(final UZModuleContext moduleContext) {
        init();
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        JSONArray conversationsJson = new JSONArray();
        if (conversations != null && conversations.size() > 0) {
            Iterator<String> keys = conversations.keySet().iterator();
            while (keys.hasNext()) {
                JSONObject conversationJson = new JSONObject();
                // The object is appended before it is filled. JSONArray keeps the reference, so
                // the later puts appear in the reply. If one put throws, the partly filled object
                // stays in the array and the loop moves on.
                conversationsJson.put(conversationJson);
                EMConversation conversation = conversations.get(keys.next());
                try {
                    conversationJson.put("conversationId", conversation.conversationId());
                    conversationJson.put("unreadMessagesCount", conversation.getUnreadMsgCount());
                    conversationJson.put("ext", conversation.getExtField());
                    // Maps the enum to the strings JS uses elsewhere; a type outside the three
                    // known ones is reported as "chat".
                    EMConversation.EMConversationType convType = conversation.getType();
                    String type = "chat";
                    if (convType == EMConversation.EMConversationType.Chat) {
                        type = "chat";
                    } else if (convType == EMConversation.EMConversationType.ChatRoom) {
                        type = "chatRoom";
                    } else if (convType == EMConversation.EMConversationType.GroupChat) {
                        type = "groupChat";
                    }
                    conversationJson.put("type", type);


                    EMMessage msg = conversation.getLastMessage();
                    conversationJson.put("latestMessage", msg2Json(msg));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The reply is sent even when there are no conversations, as {"conversations": []}.
        convsCallBack(moduleContext, conversationsJson);
    }

    /**
     * Sends a text message and answers once from the status callback, with the sent message as
     * JSON or with the error code and text.
     */
    public void jsmethod_sendText(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String text = moduleContext.optString("text");
        String chatType = moduleContext.optString("chatType", "chat");
        // "from" defaults to the logged-in user and "to" defaults to the conversation id, so JS
        // normally passes only conversationId and text.
        String from = moduleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = moduleContext.optString("to", conversationId);
        String ext = moduleContext.optString("ext");

        // The message is created with conversationId as its receiver. setTo below overrides that
        // only when JS passed a separate "to".
        final EMMessage message = EMMessage.createTxtSendMessage(text, conversationId);

        //set from & to
        message.setFrom(from);
        message.setTo(to);

        //set ext
        setMsgExt(message, ext);

        ///set chat type
        if (TextUtils.equals(chatType, "chat")) {
            message.setChatType(EMMessage.ChatType.Chat);
        } else if (TextUtils.equals(chatType, "groupChat")) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (TextUtils.equals(chatType, "chatRoom")) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }

        //send message
        message.setMessageStatusCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                try {
                    // The success reply serialises the message after sending, so "status" and the
                    // server-side fields reflect the finished send.
                    callMsg(moduleContext, msg2Json(message), true, 0, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errMsg) {
                callMsg(moduleContext, null, false, errorCode, errMsg);
            }
        });
        // The status callback is attached before sendMessage, so it is already in place when the
        // SDK reports the outcome.
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Sends an image from a local path. The setup, chat-type choice and status reply follow
     * sendText.
     */
    public void jsmethod_sendImage(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String path = moduleContext.optString("path");
        String chatType = moduleContext.optString("chatType", "chat");
        String from = moduleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = moduleContext.optString("to", conversationId);
        String ext = moduleContext.optString("ext");

        // makeRealPath, inherited from CallModule, turns the path JS passed into the one used to
        // create the message; the result is also printed to stdout.
        path = makeRealPath(path);
        System.out.println(path);

        // The second argument is true for every image this method sends; JS has no way to change
        // it.
        final EMMessage message = EMMessage.createImageSendMessage(path, true, conversationId);
        //set from & to
        message.setFrom(from);
        message.setTo(to);

        //set ext
        setMsgExt(message, ext);

        ///set chat type
        if (TextUtils.equals(chatType, "chat")) {
            message.setChatType(EMMessage.ChatType.Chat);
        } else if (TextUtils.equals(chatType, "groupChat")) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (TextUtils.equals(chatType, "chatRoom")) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }

        //send message
        message.setMessageStatusCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                try {
                    callMsg(moduleContext, msg2Json(message), true, 0, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errMsg) {
                callMsg(moduleContext, null, false, errorCode, errMsg);
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Sends a latitude/longitude pair with an address string. The rest follows sendText.
     */
    public void jsmethod_sendLocation(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String address = moduleContext.optString("address");
        String chatType = moduleContext.optString("chatType", "chat");
        String from = moduleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = moduleContext.optString("to", conversationId);
        String ext = moduleContext.optString("ext");

        double latitude = moduleContext.optDouble("latitude");
        double longitude = moduleContext.optDouble("longitude");

        // The coordinates are read with optDouble and passed on without a range check, so whatever
        // JS sent goes into the message body.
        final EMMessage message = EMMessage.createLocationSendMessage(latitude,
                longitude, address, conversationId);
        //set from & to
        message.setFrom(from);
        message.setTo(to);

        //set ext
        setMsgExt(message, ext);

        ///set chat type
        if (TextUtils.equals(chatType, "chat")) {
            message.setChatType(EMMessage.ChatType.Chat);
        } else if (TextUtils.equals(chatType, "groupChat")) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (TextUtils.equals(chatType, "chatRoom")) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }

        //send message
        message.setMessageStatusCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                try {
                    callMsg(moduleContext, msg2Json(message), true, 0, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errMsg) {
                callMsg(moduleContext, null, false, errorCode, errMsg);
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Sends a voice file of the given "length", with the path resolved through makeRealPath. The
     * status reply follows sendText.
     */
    public void jsmethod_sendVoice(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String path = moduleContext.optString("path");
        String chatType = moduleContext.optString("chatType", "chat");
        String from = moduleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = moduleContext.optString("to", conversationId);
        String ext = moduleContext.optString("ext");
        int length = moduleContext.optInt("length");

        final EMMessage message = EMMessage.createVoiceSendMessage(makeRealPath(path),
                length, conversationId);
        //set from & to
        message.setFrom(from);
        message.setTo(to);

        //set ext
        setMsgExt(message, ext);

        ///set chat type
        if (TextUtils.equals(chatType, "chat")) {
            message.setChatType(EMMessage.ChatType.Chat);
        } else if (TextUtils.equals(chatType, "groupChat")) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (TextUtils.equals(chatType, "chatRoom")) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }

        //send message
        message.setMessageStatusCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                try {
                    callMsg(moduleContext, msg2Json(message), true, 0, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errMsg) {
                callMsg(moduleContext, null, false, errorCode, errMsg);
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);

        try {
            // In addition to the later status reply, this method answers at once through
            // msgCallBack with the message JSON as it stands right after sendMessage returns.
            msgCallBack(moduleContext, msg2Json(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a video file together with a thumbnail image and a length. Both paths are resolved
     * through makeRealPath before the message is built.
     */
    public void jsmethod_sendVideo(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String path = moduleContext.optString("path");
        String thumbPath = moduleContext.optString("thumbPath");
        String chatType = moduleContext.optString("chatType", "chat");
        String from = moduleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = moduleContext.optString("to", conversationId);
        String ext = moduleContext.optString("ext");
        int length = moduleContext.optInt("length");

        // The thumbnail path is resolved the same way as the video path, so both may use the form
        // that makeRealPath accepts.
        final EMMessage message = EMMessage.createVideoSendMessage(makeRealPath(path),
                makeRealPath(thumbPath), length, conversationId);
        //set from & to
        message.setFrom(from);
        message.setTo(to);

        //set ext
        setMsgExt(message, ext);

        ///set chat type
        if (TextUtils.equals(chatType, "chat")) {
            message.setChatType(EMMessage.ChatType.Chat);
        } else if (TextUtils.equals(chatType, "groupChat")) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (TextUtils.equals(chatType, "chatRoom")) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }

        //send message
        message.setMessageStatusCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                try {
                    callMsg(moduleContext, msg2Json(message), true, 0, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errMsg) {
                callMsg(moduleContext, null, false, errorCode, errMsg);
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Sends an arbitrary file from a resolved local path, with the same from/to, ext, chat-type
     * and status-callback steps as the other send methods.
     */
    public void jsmethod_sendFile(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String path = moduleContext.optString("path");
        String chatType = moduleContext.optString("chatType", "chat");
        String from = moduleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = moduleContext.optString("to", conversationId);
        String ext = moduleContext.optString("ext");

        final EMMessage message = EMMessage.createFileSendMessage(makeRealPath(path), conversationId);
        //set from & to
        message.setFrom(from);
        message.setTo(to);

        //set ext
        setMsgExt(message, ext);

        ///set chat type
        if (TextUtils.equals(chatType, "chat")) {
            message.setChatType(EMMessage.ChatType.Chat);
        } else if (TextUtils.equals(chatType, "groupChat")) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (TextUtils.equals(chatType, "chatRoom")) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }

        //send message
        message.setMessageStatusCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                try {
                    callMsg(moduleContext, msg2Json(message), true, 0, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errMsg) {
                callMsg(moduleContext, null, false, errorCode, errMsg);
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Builds the one reply that each send method gets from its status callback: status plus the
     * message JSON on success, or status plus an error object with code and msg on failure.
     */
    private void callMsg(UZModuleContext moduleContext, JSONObject msgJson,
                         boolean status, int errorCode, String errorMsg) {
        try {
            JSONObject result = new JSONObject();
            JSONObject error = new JSONObject();
            result.put("status", status);
            if (status) {
                result.put("message", msgJson);
            } else {
                error.put("code", errorCode);
                error.put("msg", errorMsg);
            }
            // Success also goes through error(), with an empty error object. The JS side must read
            // "status" and not rely on which callback route was used.
            moduleContext.error(result, error, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a JSON object string into message attributes. An empty or null string adds nothing,
     * and text that does not parse as a JSON object is logged and ignored.
     */
    private void setMsgExt(final EMMessage message, String ext) {
        try {
            if (!TextUtils.isEmpty(ext)) {
                JSONObject extJson = new JSONObject(ext);
                if (extJson != null) {
                    Iterator<String> keys = extJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Every value is stored as a string: {"n":5,"o":{"k":1}} gives attributes
                        // n="5" and o="{\"k\":1}". msg2Json later returns these as strings, not
                        // numbers or objects.
                        message.setAttribute(key, extJson.optString(key));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a command message whose body carries only the "action" string, plus any ext
     * attributes. The reply comes from the status callback.
     */
    public void jsmethod_sendCmd(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String action = moduleContext.optString("action");
        String chatType = moduleContext.optString("chatType", "chat");
        String from = moduleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = moduleContext.optString("to", conversationId);
        String ext = moduleContext.optString("ext");

        // CMD messages have no one-step factory here, so the message is created empty and the
        // EMCmdMessageBody is added before from/to are set.
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
        message.addBody(cmdBody);
        //set from & to
        message.setFrom(from);
        message.setTo(to);

        //set ext
        setMsgExt(message, ext);

        ///set chat type
        if (TextUtils.equals(chatType, "chat")) {
            message.setChatType(EMMessage.ChatType.Chat);
        } else if (TextUtils.equals(chatType, "groupChat")) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (TextUtils.equals(chatType, "chatRoom")) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }

        //send message
        message.setMessageStatusCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                try {
                    callMsg(moduleContext, msg2Json(message), true, 0, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errMsg) {
                callMsg(moduleContext, null, false, errorCode, errMsg);
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Sends a read receipt for one message in a conversation, on the calling thread. It answers
     * success or failure at once.
     */
    public void jsmethod_sendMessageReadAck(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String messageId = moduleContext.optString("messageId");

        try {
            EMClient.getInstance().chatManager().ackMessageRead(conversationId, messageId);
            // Passing null to msgCallBack makes JSONObject.put remove the "message" key, so the
            // success reply is just {"status": true}.
            msgCallBack(moduleContext, null);
        } catch (HyphenateException e) {
            msgCallBackFail(moduleContext);
            e.printStackTrace();
        }
    }

    /**
     * One slot per message event type. mMsgListener reads these when each event fires, so an event
     * whose slot is null is dropped, and setting a slot later does not replay earlier events.
     */
    private UZModuleContext mReceiveCallBack;
    private UZModuleContext mCmdReceiveCallBack;
    private UZModuleContext mReadCallBack;
    private UZModuleContext mDeliverCallBack;
    private UZModuleContext mMsgChangeCallBack;
    private UZModuleContext mMsgAttachmentChangeCallBack;
    private UZModuleContext mConversationListDidUpdateCallBack;

    /**
     * Stores the context in the slot chosen by "name" (default "receive"). Registering the same
     * name again replaces the earlier context, and an unknown name is ignored.
     */
    public void jsmethod_addMessageListener(final UZModuleContext moduleContext) {
        init();
        String name = moduleContext.optString("name", "receive");
        if (name.equals("receive")) {
            mReceiveCallBack = moduleContext;
        } else if (name.equals("cmdReceive")) {
            mCmdReceiveCallBack = moduleContext;
        } else if (name.equals("read")) {
            mReadCallBack = moduleContext;
        } else if (name.equals("deliver")) {
            mDeliverCallBack = moduleContext;
        } else if (name.equals("msgChange")) {
            mMsgChangeCallBack = moduleContext;
        } else if (name.equals("msgAttachmentChange")) {
            mMsgAttachmentChangeCallBack = moduleContext;
        } else if (name.equals("conversationListDidUpdate")) {
            mConversationListDidUpdateCallBack = moduleContext;
        }
    }

    /**
     * Clears the slot chosen by "name", which also defaults to "receive", so an argument-less call
     * stops incoming-message events.
     */
    public void jsmethod_removeMessageListener(final UZModuleContext moduleContext) {
        String name = moduleContext.optString("name", "receive");
        if (name.equals("receive")) {
            mReceiveCallBack = null;
        } else if (name.equals("cmdReceive")) {
            mCmdReceiveCallBack = null;
        } else if (name.equals("read")) {
            mReadCallBack = null;
        } else if (name.equals("deliver")) {
            mDeliverCallBack = null;
        } else if (name.equals("msgChange")) {
            mMsgChangeCallBack = null;
        } else if (name.equals("msgAttachmentChange")) {
            mMsgAttachmentChangeCallBack = null;
        } else if (name.equals("conversationListDidUpdate")) {
            mConversationListDidUpdateCallBack = null;
        }
    }

    /**
     * Finds one message by id in a local conversation and answers with it as JSON. Any "type"
     * other than "chatRoom" or "groupChat" searches the single-chat conversation.
     */
    public void jsmethod_loadMessageWithId(UZModuleContext moduleContext) {
        init();
        String type = moduleContext.optString("type", "chat");
        String conversationId = moduleContext.optString("conversationId");
        String messageId = moduleContext.optString("messageId");

        EMConversation.EMConversationType EMCType = EMConversation.EMConversationType.Chat;
        if (type.equals("chatRoom")) {
            EMCType = EMConversation.EMConversationType.ChatRoom;
        } else if (type.equals("groupChat")) {
            EMCType = EMConversation.EMConversationType.GroupChat;
        }

        // An unknown conversation replies with an empty message, as an unknown message id does.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMCType);
        // The second argument is false. A miss, like an unknown conversation, leaves emMessage
        // null and the reply carries "message": {}.
        EMMessage emMessage = conversation != null ? conversation.getMessage(messageId, false) : null;

        try {
            msgCallBack(moduleContext, msg2Json(emMessage));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the SDK to fetch a message's thumbnail and answers right after that call returns, with
     * the message as JSON at that moment. The reply does not wait for the download to finish.
     */
    public void jsmethod_downloadMessageThumbnail(UZModuleContext moduleContext) {
        init();
        String messageId = moduleContext.optString("messageId");
        EMMessage msg = EMClient.getInstance().chatManager().getMessage(messageId);
        EMClient.getInstance().chatManager().downloadThumbnail(msg);

        try {
            msgCallBack(moduleContext, msg2Json(msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the SDK to download a message's attachment. The reply is built immediately, so its
     * downloadStatus shows the state at call time, not the finished state.
     */
    public void jsmethod_downloadMessageAttachments(UZModuleContext moduleContext) {
        init();
        String messageId = moduleContext.optString("messageId");
        EMMessage msg = EMClient.getInstance().chatManager().getMessage(messageId);
        EMClient.getInstance().chatManager().downloadAttachment(msg);

        try {
            msgCallBack(moduleContext, msg2Json(msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks one message as read in a conversation chosen by "type", which has no default here.
     * Success is answered through error() with status true and an empty error object.
     */
    public void jsmethod_markMessageAsRead(UZModuleContext moduleContext) {
        try {
            String conversationId = moduleContext.optString("conversationId");
            String type = moduleContext.optString("type");
            String messageId = moduleContext.optString("messageId");

            // Both ids must be non-empty; otherwise nothing is done and no reply is sent.
            if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(conversationId)) {
                EMConversation conversation = null;
                if (TextUtils.equals("chat", type)) {
                    conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.Chat);
                } else if (TextUtils.equals("groupChat", type)) {
                    conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.GroupChat);
                } else if (TextUtils.equals("chatRoom", type)) {
                    conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.ChatRoom);
                }
                conversation.markMessageAsRead(messageId);

                JSONObject result = new JSONObject();
                JSONObject error = new JSONObject();

                result.put("status", true);
                moduleContext.error(result, error, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks every message in one conversation as read and answers status true through error(). An
     * empty conversationId sends no reply, and any exception is swallowed without a reply.
     */
    public void jsmethod_markAllMessagesAsRead(UZModuleContext moduleContext) {
        try {
            String conversationId = moduleContext.optString("conversationId");
            String type = moduleContext.optString("type");

            if (!TextUtils.isEmpty(conversationId)) {
                EMConversation conversation = null;
                if (TextUtils.equals("chat", type)) {
                    conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.Chat);
                } else if (TextUtils.equals("groupChat", type)) {
                    conversation = EMClient.getInstance().chatManager()
                            .getConversation(conversationId, EMConversation.EMConversationType.GroupChat);
                } else if (TextUtils.equals("chatRoom", type)) {
                    conversation = EMClient.getInstance().chatManager()
                            .getConversation(conversationId, EMConversation.EMConversationType.ChatRoom);
                }

                conversation.markAllMessagesAsRead();

                JSONObject result = new JSONObject();
                JSONObject error = new JSONObject();

                result.put("status", true);
                moduleContext.error(result, error, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds users straight into a group, without invitation. Asynchronous; callback_group answers
     * once.
     */
    public void jsmethod_addMembersToGroup(final UZModuleContext moduleContext) {
        String groupId = moduleContext.optString("groupId");
        JSONArray newmembers = moduleContext.optJSONArray("names");
        // A missing "names" array is sent as an empty list, as in jsmethod_muteMembers.
        if (newmembers == null) {
            newmembers = new JSONArray();
        }
        // Converts the JSON array to String[] with optString, so a non-string element becomes its
        // string form.
        String[] members = new String[newmembers.length()];
        for (int i = 0; i < newmembers.length(); i++) {
            members[i] = newmembers.optString(i);
        }

        EMClient.getInstance().groupManager().asyncAddUsersToGroup(groupId, members, new EMCallBack() {

            @Override
            public void onSuccess() {
                callback_group(moduleContext, true, 0, "");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback_group(moduleContext, false, errorCode, errorMsg);
            }
        });
    }

    /**
     * Mutes listed members of a group for "muteMilliseconds", read with optLong, and answers
     * through error() with status and an error object.
     */
    public void jsmethod_muteMembers(final UZModuleContext moduleContext) {
        JSONArray muteMembers = moduleContext.optJSONArray("muteMembers");
        long muteMilliseconds = moduleContext.optLong("muteMilliseconds");
        String groupId = moduleContext.optString("groupId");
        if (muteMembers == null) {
            muteMembers = new JSONArray();
        }

        List<String> list = new ArrayList<>();
        for (int i = 0; i < muteMembers.length(); i++) {
            list.add(muteMembers.optString(i));
        }

        EMClient.getInstance().groupManager().aysncMuteGroupMembers(groupId, list, muteMilliseconds,
                new EMValueCallBack<EMGroup>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        try {
                            JSONObject result = new JSONObject();
                            JSONObject error = new JSONObject();
                            result.put("status", false);
                            error.put("code", errorCode);
                            error.put("msg", errorMsg);
                            moduleContext.error(result, error, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onSuccess(EMGroup value) {
                        try {
                            JSONObject result = new JSONObject();
                            JSONObject error = new JSONObject();
                            result.put("status", true);
                            // The success reply fills the error object with code 0 and "OK", so JS
                            // always gets both keys here, unlike callback_group, whose success
                            // error object is empty.
                            error.put("code", 0);
                            error.put("msg", "OK");
                            moduleContext.error(result, error, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Lifts a mute from the listed members. The "muteMembers" key name, the list handling and the
     * reply shape are the same as in muteMembers.
     */
    public void jsmethod_unmuteMembers(final UZModuleContext moduleContext) {
        JSONArray muteMembers = moduleContext.optJSONArray("muteMembers");
        String groupId = moduleContext.optString("groupId");
        if (muteMembers == null) {
            muteMembers = new JSONArray();
        }

        List<String> list = new ArrayList<>();
        for (int i = 0; i < muteMembers.length(); i++) {
            list.add(muteMembers.optString(i));
        }

        EMClient.getInstance().groupManager().asyncUnMuteGroupMembers(groupId, list, new EMValueCallBack<EMGroup>() {
            @Override
            public void onError(int errorCode, String errorMsg) {

                try {
                    JSONObject result = new JSONObject();
                    JSONObject error = new JSONObject();
                    result.put("status", false);
                    error.put("code", errorCode);
                    error.put("msg", errorMsg);
                    moduleContext.error(result, error, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(EMGroup value) {
                try {
                    JSONObject result = new JSONObject();
                    JSONObject error = new JSONObject();
                    result.put("status", true);
                    error.put("code", 0);
                    error.put("msg", "OK");
                    moduleContext.error(result, error, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches a page of history from the server on the calling thread and answers with the
     * next-page cursor and the messages. An SDK exception or a null cursor result sends no reply.
     */
    public void jsmethod_fetchHistoryMessagesFromServer(UZModuleContext moduleContext) {
        try {
            String conversationId = moduleContext.optString("conversationId");
            String type = moduleContext.optString("type", "chat");
            String startMsgId = moduleContext.optString("startMsgId");
            int pagesize = moduleContext.optInt("pagesize", 10);

            // Any type other than "groupChat" or "chatRoom" falls to the else branch and queries a
            // single chat.
            EMConversation.EMConversationType cType = null;
            if (TextUtils.equals(type, "chat")) {
                cType = EMConversation.EMConversationType.Chat;
            } else if (TextUtils.equals(type, "groupChat")) {
                cType = EMConversation.EMConversationType.GroupChat;
            } else if (TextUtils.equals(type, "chatRoom")) {
                cType = EMConversation.EMConversationType.ChatRoom;
            } else {
                cType = EMConversation.EMConversationType.Chat;
            }

            EMCursorResult<EMMessage> messageCursor = EMClient.getInstance()
                    .chatManager().fetchHistoryMessages(conversationId, cType, pagesize, startMsgId);
            if (messageCursor != null) {
                JSONObject result = new JSONObject();

                // The cursor is returned for JS to pass back as startMsgId when it asks for the
                // next page.
                String cursor = messageCursor.getCursor();
                result.put("cursor", cursor);

                List<EMMessage> messageList = messageCursor.getData();
                // "messages" is omitted when the page is empty, so JS should treat a missing key
                // the same as an empty list.
                if (messageList != null && messageList.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < messageList.size(); i++) {
                        EMMessage message = messageList.get(i);
                        array.put(msg2Json(message));
                    }
                    result.put("messages", array);
                }
                moduleContext.success(result, false);
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared reply for group operations, sent through error(). On success the error object stays
     * empty; on failure it holds the code and msg.
     */
    private void callback_group(UZModuleContext moduleContext, boolean status, int errorCode, String msg) {
        try {
            JSONObject result = new JSONObject();
            JSONObject error = new JSONObject();
            result.put("status", status);
            if (!status) {
                error.put("code", errorCode);
                error.put("msg", msg);
            }
            moduleContext.error(result, error, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Invites the listed users to a group with an optional "message", handling a missing array as
     * in addMembersToGroup, and answers once through callback_group.
     */
    public void jsmethod_inviteUser(final UZModuleContext moduleContext) {
        String groupId = moduleContext.optString("groupId");
        JSONArray newmembers = moduleContext.optJSONArray("names");
        String reason = moduleContext.optString("message");
        if (newmembers == null) {
            newmembers = new JSONArray();
        }

        String[] members = new String[newmembers.length()];
        for (int i = 0; i < newmembers.length(); i++) {
            members[i] = newmembers.optString(i);
        }

        EMClient.getInstance().groupManager().asyncInviteUser(groupId, members, reason, new EMCallBack() {

            @Override
            public void onSuccess() {
                callback_group(moduleContext, true, 0, "");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback_group(moduleContext, false, errorCode, errorMsg);
            }
        });
    }

    /**
     * Removes several members from a group, one request at a time, using a single callback object
     * that carries a position counter.
     */
    public void jsmethod_removeMembersFromGroup(final UZModuleContext moduleContext) {
        final String groupId = moduleContext.optString("groupId");
        JSONArray names = moduleContext.optJSONArray("names");
        // The names are removed one after another. The reply follows the last removal or the
        // first failure. A missing array asks for the empty name, which the SDK refuses.
        final JSONArray usernames = names != null ? names : new JSONArray();

        // The first removal targets index 0 and next starts at 1. For ["a","b","c"]: remove a; on
        // success remove b (next 2); then c (next 3); on the next success, 3 is not below 3, so
        // the reply is sent.
        EMClient.getInstance().groupManager().asyncRemoveUserFromGroup(groupId, usernames.optString(0), new EMCallBack() {
            private int next = 1;

            @Override
            public void onSuccess() {
                if (next < usernames.length()) {
                    // The callback passes itself (this) to the next request, so next keeps
                    // counting across calls. Without that, every success would start over at index
                    // 1.
                    EMClient.getInstance().groupManager().asyncRemoveUserFromGroup(groupId, usernames.optString(next++), this);
                } else {
                    callback_group(moduleContext, true, 0, "");
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The first failure ends the chain and is answered at once. Names after the failed
                // one are never attempted, and names already removed stay removed.
                callback_group(moduleContext, false, errorCode, errorMsg);
            }
        });
    }

    /**
     * Renames a group asynchronously and answers through callback_group.
     */
    public void jsmethod_changeGroupSubject(final UZModuleContext moduleContext) {
        String groupId = moduleContext.optString("groupId");
        String groupName = moduleContext.optString("groupName");

        EMClient.getInstance().groupManager().asyncChangeGroupName(groupId, groupName, new EMCallBack() {

            @Override
            public void onSuccess() {
                callback_group(moduleContext, true, 0, "");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback_group(moduleContext, false, errorCode, errorMsg);
            }
        });
    }

    /**
     * Changes a group's description on a worker thread. This method sends no reply: success gives
     * JS nothing, and failure is only printed.
     */
    public void jsmethod_changeGroupDescription(final UZModuleContext moduleContext) {
        final String groupId = moduleContext.optString("groupId");
        final String description = moduleContext.optString("description");

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    EMClient.getInstance().groupManager().changeGroupDescription(groupId, description);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Leaves a group asynchronously and answers once through callback_group.
     */
    public void jsmethod_leaveGroup(final UZModuleContext moduleContext) {
        String groupId = moduleContext.optString("groupId");

        EMClient.getInstance().groupManager().asyncLeaveGroup(groupId, new EMCallBack() {

            @Override
            public void onSuccess() {
                callback_group(moduleContext, true, 0, "");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback_group(moduleContext, false, errorCode, errorMsg);
            }
        });
    }

    /**
     * Joins a public group that needs no approval and answers through callback_group.
     */
    public void jsmethod_joinPublicGroup(final UZModuleContext moduleContext) {
        final String groupId = moduleContext.optString("groupId");

        EMClient.getInstance().groupManager().asyncJoinGroup(groupId, new EMCallBack() {
            @Override
            public void onSuccess() {
                callback_group(moduleContext, true, 0, "");
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback_group(moduleContext, false, errorCode, errorMsg);
            }
        });

    }

    /**
     * Sends a join request with the "aMessage" text to a group that needs approval. Success here
     * means the request was sent, not that it was accepted.
     */
    public void jsmethod_requestToJoinPublicGroup(final UZModuleContext moduleContext) {
        String groupId = moduleContext.optString("groupId");
        String aMessage = moduleContext.optString("aMessage");

        EMClient.getInstance().groupManager().asyncApplyJoinToGroup(groupId, aMessage, new EMCallBack() {

            @Override
            public void onSuccess() {
                callback_group(moduleContext, true, 0, "");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String msg) {
                callback_group(moduleContext, false, errorCode, msg);
            }
        });
    }

    /**
     * Approves a user's request to join. The SDK call takes the username before the group id, the
     * reverse of the argument order used for invitations below.
     */
    public void jsmethod_approveJoinGroupRequest(final UZModuleContext moduleContext) {
        String groupId = moduleContext.optString("groupId");
        String username = moduleContext.optString("username");

        EMClient.getInstance().groupManager().asyncAcceptApplication(username, groupId, new EMCallBack() {

            @Override
            public void onSuccess() {
                callback_group(moduleContext, true, 0, "");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback_group(moduleContext, false, errorCode, errorMsg);
            }
        });
    }

    /**
     * Declines a join request, passing "reason" through to the SDK, and answers via
     * callback_group.
     */
    public void jsmethod_declineJoinGroupRequest(final UZModuleContext moduleContext) {
        String groupId = moduleContext.optString("groupId");
        String username = moduleContext.optString("username");
        String reason = moduleContext.optString("reason");

        EMClient.getInstance().groupManager().asyncDeclineApplication(username, groupId, reason, new EMCallBack() {

            @Override
            public void onSuccess() {
                callback_group(moduleContext, true, 0, "");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback_group(moduleContext, false, errorCode, errorMsg);
            }
        });
    }

    /**
     * Accepts a group invitation. The EMValueCallBack carries the joined group, but the reply
     * includes only status.
     */
    public void jsmethod_acceptInvitationFromGroup(final UZModuleContext moduleContext) {
        String groupId = moduleContext.optString("groupId");
        String username = moduleContext.optString("username");

        EMClient.getInstance().groupManager().asyncAcceptInvitation(groupId, username, new EMValueCallBack<EMGroup>() {

            @Override
            public void onSuccess(EMGroup group) {
                callback_group(moduleContext, true, 0, "");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback_group(moduleContext, false, errorCode, errorMsg);
            }
        });
    }

    /**
     * Declines a group invitation with a reason and answers through callback_group.
     */
    public void jsmethod_declineGroupInvitation(final UZModuleContext moduleContext) {
        String groupId = moduleContext.optString("groupId");
        String username = moduleContext.optString("username");
        String reason = moduleContext.optString("reason");

        EMClient.getInstance().groupManager().asyncDeclineInvitation(groupId, username, reason, new EMCallBack() {

            @Override
            public void onSuccess() {
                callback_group(moduleContext, true, 0, "");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback_group(moduleContext, false, errorCode, errorMsg);
            }
        });
    }

    /**
     * Changes the live auto-accept setting for group invitations. An omitted argument means true,
     * and the reply is status true once the setter has returned.
     */
    public void jsmethod_setAutoAcceptGroupInvitation(UZModuleContext moduleContext) {
        try {
            boolean isAutoAcceptGroupInvitation = moduleContext.optBoolean("isAutoAcceptGroupInvitation", true);
            EMClient.getInstance().getOptions().setAutoAcceptGroupInvitation(isAutoAcceptGroupInvitation);
            JSONObject result = new JSONObject();
            result.put("status", true);
            moduleContext.success(result, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages through the groups the user has joined, answering with id, subject, description,
     * member count, owner, public and blocked flags for each.
     */
    public void jsmethod_getGroupsListFromServer(final UZModuleContext moduleContext) {
        int pageNum = moduleContext.optInt("pageNum", 1);
        // pageNum defaults to 1 and pageSize to -1; both are passed to the SDK unchanged.
        int pageSize = moduleContext.optInt("pageSize", -1);

        EMClient.getInstance().groupManager().asyncGetJoinedGroupsFromServer(pageNum, pageSize, new EMValueCallBack<List<EMGroup>>() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                try {
                    JSONObject result = new JSONObject();
                    JSONObject error = new JSONObject();
                    result.put("status", false);
                    error.put("code", errorCode);
                    // The error reply carries only "code"; the SDK's message text is not
                    // forwarded, unlike callback_group.
                    moduleContext.error(result, error, false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(List<EMGroup> list) {
                try {
                    JSONObject result = new JSONObject();
                    JSONObject error = new JSONObject();
                    result.put("status", true);
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < list.size(); i++) {
                        EMGroup group = list.get(i);
                        JSONObject gJson = new JSONObject();
                        gJson.put("groupId", group.getGroupId());
                        gJson.put("subject", group.getGroupName());
                        gJson.put("description", group.getDescription());
                        gJson.put("memberCount", group.getMemberCount());
                        gJson.put("owner", group.getOwner());
                        gJson.put("isPublic", group.isPublic());
                        gJson.put("isBlocked", group.isMsgBlocked());
                        array.put(gJson);
                    }
                    result.put("groups", array);

                    moduleContext.error(result, error, false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pages through public groups using a server cursor. "pageNum" is read as a string and passed
     * as the cursor, "0" when absent.
     */
    public void jsmethod_getAllPublicGroups(final UZModuleContext moduleContext) {
        String pageNum = moduleContext.optString("pageNum", "0");
        int pageSize = moduleContext.optInt("pageSize", -1);

        EMClient.getInstance().groupManager().asyncGetPublicGroupsFromServer(pageSize, pageNum, new EMValueCallBack<EMCursorResult<EMGroupInfo>>() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                JSONObject result;
                try {
                    result = new JSONObject();
                    JSONObject error = new JSONObject();
                    result.put("status", false);
                    error.put("code", errorCode);
                    moduleContext.error(result, error, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess(EMCursorResult<EMGroupInfo> list) {
                try {
                    JSONObject result = new JSONObject();
                    JSONObject error = new JSONObject();
                    result.put("status", true);
                    // The cursor from this page is returned so JS can send it back as pageNum to
                    // continue listing.
                    result.put("cursor", list.getCursor());
                    JSONArray array = new JSONArray();
                    List<EMGroupInfo> infos = list.getData();
                    for (int i = 0; i < infos.size(); i++) {
                        EMGroupInfo group = infos.get(i);
                        JSONObject gJson = new JSONObject();
                        gJson.put("groupId", group.getGroupId());
                        gJson.put("subject", group.getGroupName());
                        array.put(gJson);
                    }
                    result.put("groups", array);
                    moduleContext.error(result, error, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Context for group events raised by the listener that setGlobalListeners registers. It is
     * null until addGroupListener runs, and every handler checks for null before replying.
     */
    private UZModuleContext mGroupListener;

    /**
     * Only stores the context: the group change listener was already registered by init(), so
     * events start reaching JS as soon as this field is set.
     */
    public void jsmethod_addGroupListener(final UZModuleContext moduleContext) {
        mGroupListener = moduleContext;
    }

    /**
     * Dissolves a group asynchronously and answers through callback_group.
     */
    public void jsmethod_destroyGroup(final UZModuleContext moduleContext) {
        String id = moduleContext.optString("id");

        EMClient.getInstance().groupManager().asyncDestroyGroup(id, new EMCallBack() {

            @Override
            public void onSuccess() {
                callback_group(moduleContext, true, 0, "");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback_group(moduleContext, false, errorCode, errorMsg);
            }
        });
    }

    /**
     * Set only after EMClient.init returns, so a throw before that point leaves it false and the
     * next call runs init() again.
     */
    private boolean mIsInit = false;

    /**
     * Initialises EMClient once per module instance and registers the SDK listeners. Every
     * jsmethod that calls it may be the first, so it must stay cheap when already done.
     */
    private void init() {
        if (!mIsInit) {
            EMLog.debugMode = false;

            // Each value is a string feature setting read from the "easeChat" group through the
            // inherited getFeatureValue. An empty or null value leaves the matching EMOptions
            // setting untouched.
            String enableDnsConfig = getFeatureValue("easeChat", "enableDnsConfig");
            String chatPort = getFeatureValue("easeChat", "chatPort");
            String chatServer = getFeatureValue("easeChat", "chatServer");
            String restServer = getFeatureValue("easeChat", "restServer");
            String dnsURL = getFeatureValue("easeChat", "dnsURL");
            String miAppId = getFeatureValue("easeChat", "miAppId");
            String miAppKey = getFeatureValue("easeChat", "miAppKey");

            EMOptions options = new EMOptions();
            // Push configuration is applied only when both the app id and the key are present; one
            // without the other is ignored.
            if(!TextUtils.isEmpty(miAppId) && !TextUtils.isEmpty(miAppKey)) {
                options.setMipushConfig(miAppId,miAppKey);
            }
            if (!TextUtils.isEmpty(enableDnsConfig)) {
                options.enableDNSConfig(Boolean.valueOf(enableDnsConfig));
            }
            if (!TextUtils.isEmpty(chatPort)) {
                // chatPort must be a decimal integer; Integer.parseInt throws
                // NumberFormatException for anything else, and that exception leaves init() before
                // the client is initialised.
                options.setImPort(Integer.parseInt(chatPort));
            }
            if (!TextUtils.isEmpty(chatServer)) {
                options.setIMServer(chatServer);
            }
            if (!TextUtils.isEmpty(restServer)) {
                options.setRestServer(restServer);
            }
            if (!TextUtils.isEmpty(dnsURL)) {
                options.setDnsUrl(dnsURL);
            }
            // These three options are fixed: friend requests are not auto-accepted
            // (setAutoAcceptFriendInvitation can change that later), and read and delivery
            // acknowledgements are requested.
            options.setAcceptInvitationAlways(false);
            options.setRequireAck(true);
            options.setRequireDeliveryAck(true);
            // The flag is set after the SDK init, and the listeners are registered after the flag,
            // so a failing init registers nothing and is retried on the next call.
            EMClient.getInstance().init(context(), options);
            mIsInit = true;

            // These run inside the guard, so the message, conversation and group listeners are
            // added exactly once per successful init.
            setEaseUIProviders();
            setGlobalListeners();
        }
    }

    /**
     * Forwards SDK message events to the context slots set by addMessageListener. Each event is
     * converted with msgs2Json and dropped by msgListCallBack when its slot is null.
     */
    private EMMessageListener mMsgListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            msgListCallBack(mReceiveCallBack, messages);
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
            msgListCallBack(mReadCallBack, messages);
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
            msgListCallBack(mDeliverCallBack, messages);
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            // A change event carries one message, so it is wrapped in a list to reuse the same
            // "messages" array reply as the other events.
            List<EMMessage> msgList = new ArrayList<>();
            msgList.add(message);
            msgListCallBack(mMsgChangeCallBack, msgList);
        }

        @Override

        public void onCmdMessageReceived(List<EMMessage> messages) {
            msgListCallBack(mCmdReceiveCallBack, messages);
        }

        @Override

        public void onMessageRecalled(List<EMMessage> messages) {
            // Recall events only write a log line; no JS context receives them.
            Log.e("EaseChat", "recall");
        }
    };
    /**
     * Reports that the conversation list changed, through the slot registered under
     * "conversationListDidUpdate".
     */
    private EMConversationListener mConvListener = new EMConversationListener() {
        @Override

        public void onCoversationUpdate() {
            // Passing null makes JSONObject.put drop the key, so JS receives an empty object {} as
            // the update signal, with no conversation data.
            convCallBack(mConversationListDidUpdateCallBack, null);
        }
    };


    /**
     * Adds the two listener objects held in fields, so the same instances serve every context
     * later stored in the slots.
     */
    private void setEaseUIProviders() {
        EMClient.getInstance().chatManager().addMessageListener(mMsgListener);
        EMClient.getInstance().chatManager().addConversationListener(mConvListener);
    }

    /**
     * Builds and registers one group change listener that reports selected events to
     * mGroupListener with a "state" string. Events with empty bodies are received and ignored.
     */
    private void setGlobalListeners() {
        EMGroupChangeListener groupChangeListener = new EMGroupChangeListener() {

            @Override
            public void onUserRemoved(String groupId, String groupName) {
            }


            @Override
            public void onSharedFileDeleted(String groupId, String fileId) {

            }

            @Override
            public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {

            }

            @Override
            public void onRequestToJoinReceived(final String groupId, final String groupName, final String applicant, final String reason) {
                // Join-request, mute and member events are reported through runOnUiThread, so
                // their replies leave from the UI thread. The invitation events further down reply
                // directly from the thread on which the SDK calls them.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (mGroupListener != null) {
                                JSONObject result = new JSONObject();
                                result.put("state", "joinGroupReceive");
                                result.put("user", applicant);
                                result.put("groupId", groupId);
                                result.put("receiveReason", reason);
                                mGroupListener.success(result, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onRequestToJoinDeclined(final String groupId, String groupName, final String decliner, String reason) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (mGroupListener != null) {
                                JSONObject result = new JSONObject();
                                result.put("state", "joinGroupDecline");
                                result.put("groupId", groupId);
                                mGroupListener.success(result, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


            @Override
            public void onRequestToJoinAccepted(final String groupId, final String groupName, final String accepter) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (mGroupListener != null) {
                                JSONObject result = new JSONObject();
                                result.put("state", "joinGroupApprove");
                                result.put("groupId", groupId);
                                mGroupListener.success(result, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


            @Override
            public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {
            }

            @Override
            public void onMuteListRemoved(final String groupId, final List<String> mutes) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (mGroupListener != null) {
                                JSONObject result = new JSONObject();
                                result.put("state", "unmuteMember");
                                result.put("groupId", groupId);

                                JSONArray array = new JSONArray();
                                // The SDK list is copied element by element into a JSONArray; any
                                // exception in this handler, including a null list, is swallowed
                                // and no event is sent.
                                for (int i = 0; i < mutes.size(); i++) {
                                    array.put(mutes.get(i));
                                }
                                result.put("unmuteMembers", array);
                                mGroupListener.success(result, false);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onMuteListAdded(final String groupId, final List<String> mutes, long muteExpire) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (mGroupListener != null) {
                                JSONObject result = new JSONObject();
                                result.put("state", "muteMember");
                                result.put("groupId", groupId);
                                JSONArray array = new JSONArray();
                                for (int i = 0; i < mutes.size(); i++) {
                                    array.put(mutes.get(i));
                                }
                                result.put("muteMembers", array);
                                mGroupListener.success(result, false);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onMemberJoined(final String groupId, final String member) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (mGroupListener != null) {
                                JSONObject result = new JSONObject();
                                result.put("state", "userJoin");
                                result.put("user", member);
                                result.put("groupId", groupId);
                                mGroupListener.success(result, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onMemberExited(final String groupId, final String member) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (mGroupListener != null) {
                                JSONObject result = new JSONObject();
                                result.put("state", "userLeave");
                                result.put("user", member);
                                result.put("groupId", groupId);
                                mGroupListener.success(result, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            /**
             * 收到群邀请
             */
            @Override
            public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
                // No runOnUiThread here: this reply is sent from whichever thread the SDK uses for
                // the callback.
                try {
                    if (mGroupListener != null) {
                        JSONObject result = new JSONObject();
                        result.put("state", "groupInvitationDidReceive");
                        result.put("user", inviter);
                        result.put("groupId", groupId);
                        result.put("receiveReason", reason);
                        mGroupListener.success(result, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * 群邀请被拒绝
             */
            @Override
            public void onInvitationDeclined(String groupId, String invitee, String reason) {
                try {
                    if (mGroupListener != null) {
                        JSONObject result = new JSONObject();
                        result.put("state", "groupInvitationDidDecline");
                        result.put("user", invitee);
                        result.put("groupId", groupId);
                        result.put("receiveReason", reason);
                        mGroupListener.success(result, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * 群邀请被接受
             */
            @Override
            public void onInvitationAccepted(String groupId, String inviter, String reason) {
                try {
                    if (mGroupListener != null) {
                        JSONObject result = new JSONObject();
                        result.put("state", "groupInvitationDidAccept");
                        result.put("user", inviter);
                        result.put("groupId", groupId);
                        mGroupListener.success(result, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * 群被解散
             */
            @Override
            public void onGroupDestroyed(String groupId, String groupName) {
            }

            /**
             * 接收邀请时自动加入到群组的通知
             */
            @Override
            public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
                // Raised when an invitation is accepted automatically. JS receives "didJoinGroup"
                // with the inviter and the invitation text in receiveReason.
                try {
                    if (mGroupListener != null) {
                        JSONObject result = new JSONObject();
                        result.put("state", "didJoinGroup");
                        result.put("user", inviter);
                        result.put("groupId", groupId);
                        result.put("receiveReason", inviteMessage);
                        mGroupListener.success(result, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnnouncementChanged(String groupId, String announcement) {

            }

            @Override
            public void onAdminRemoved(String groupId, String administrator) {

            }


            @Override
            public void onAdminAdded(String groupId, String administrator) {

            }
        };

        //注册群组监听

        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener);
    }

    /**
     * Single-shot reply: status only on success via success(), or status plus code and msg via
     * error(); both pass true as the second argument.
     */
    private void callBack(UZModuleContext moduleContext, boolean status, int code, String errMsg) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", status);
            if (status) {
                moduleContext.success(ret, true);
            } else {
                err.put("code", code);
                err.put("msg", errMsg);
                moduleContext.error(ret, err, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success reply wrapping one message JSON under "message". A null json removes that key, as
     * sendMessageReadAck relies on.
     */
    private void msgCallBack(UZModuleContext moduleContext, JSONObject json) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("message", json);
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure is reported through success() with status false and no error object, so JS must test
     * "status" rather than the callback route.
     */
    private void msgCallBackFail(UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", false);
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the conversation array under "conversations" and replies once; an empty array is still
     * sent.
     */
    private void convsCallBack(UZModuleContext moduleContext, JSONArray conversations) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("conversations", conversations);
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener-style reply passing false; a null context means no listener is registered, and the
     * event is dropped after the JSON is built.
     */
    private void convCallBack(UZModuleContext moduleContext, JSONObject conversation) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("conversation", conversation);
            if (moduleContext != null) {
                moduleContext.success(ret, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply for the contact operations. The name is echoed only on success, and the failure branch
     * carries the SDK code and message.
     */
    private void contCallBack(UZModuleContext moduleContext, String name, boolean status, int code, String errMsg) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", status);
            if (status) {
                ret.put("name", name);
                moduleContext.success(ret, true);
            } else {
                err.put("code", code);
                err.put("msg", errMsg);
                moduleContext.error(ret, err, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success a "list" array is always present, empty when the SDK returned null or nothing. On
     * failure only status false is sent.
     */
    private void getContCallBack(UZModuleContext moduleContext, List<String> list, boolean status) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
            if (status) {
                JSONArray listJson = new JSONArray();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        listJson.put(list.get(i));
                    }
                }
                ret.put("list", listJson);
            }
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a connection state string to the stored context, and skips the send when that context
     * is null.
     */
    private void connCallBack(UZModuleContext moduleContext, String state) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("state", state);
            if (moduleContext != null) {
                moduleContext.success(ret, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an account event type to the stored context, under "eventType" rather than "state"; a
     * null context skips the send.
     */
    private void accountCallBack(UZModuleContext moduleContext, String eventType) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("eventType", eventType);
            if (moduleContext != null) {
                moduleContext.success(ret, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the group reply for createGroup and getGroupInfo. It runs on their worker threads
     * because getBlockedUsers below is a synchronous SDK call that can throw.
     */
    private void groupInfoCallBack(UZModuleContext moduleContext, EMGroup group, int code, String errMsg,
                                   boolean status, String style, int maxUserCount) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", status);
            if (status) {
                JSONObject groupJson = new JSONObject();
                groupJson.put("groupId", group.getGroupId());
                // The subject comes from groupSubject() here, while getGroupsListFromServer uses
                // getGroupName(), so the two replies may read different accessors.
                groupJson.put("subject", group.groupSubject());
                groupJson.put("description", group.getDescription());
                groupJson.put("memberCount", group.getMemberCount());
                groupJson.put("owner", group.getOwner());
                groupJson.put("isPublic", group.isPublic());
                groupJson.put("isBlocked", group.isMsgBlocked());

                JSONObject setting = new JSONObject();
                setting.put("style", style);
                setting.put("maxUserCount", maxUserCount);

                // "members" is added only when the list is non-empty; JS should treat a missing
                // key as no members.
                List<String> members = group.getMembers();
                if (members != null && members.size() > 0) {
                    JSONArray membersJson = new JSONArray();
                    for (int i = 0; i < members.size(); i++) {
                        membersJson.put(members.get(i));
                    }
                    groupJson.put("members", membersJson);
                }

                try {
                    // A failure to fetch the blocked list is printed and the reply still goes out
                    // without "blackList". An empty list also leaves the key out.
                    List<String> blackMembers = EMClient.getInstance().groupManager().getBlockedUsers(group.getGroupId());
                    if (blackMembers != null && blackMembers.size() > 0) {
                        JSONArray membersJson = new JSONArray();
                        for (int i = 0; i < blackMembers.size(); i++) {
                            membersJson.put(blackMembers.get(i));
                        }
                        groupJson.put("blackList", membersJson);
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }

                ret.put("group", groupJson);
                moduleContext.success(ret, true);
            } else {
                err.put("code", code);
                err.put("msg", errMsg);
                moduleContext.error(ret, err, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener reply for message events. The context check comes first, so no JSON is built when
     * nobody is listening.
     */
    private void msgListCallBack(UZModuleContext moduleContext, List<EMMessage> messages) {
        if (moduleContext != null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("messages", msgs2Json(messages));
                moduleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts each message independently; a JSONException on one message skips it while the rest
     * are still added, so the array may be shorter than the input.
     */
    private JSONArray msgs2Json(List<EMMessage> messages) {
        JSONArray msgs = new JSONArray();
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                try {
                    msgs.put(msg2Json(messages.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return msgs;
    }

    /**
     * Converts one message to the JSON shape used by every reply in this file. A null message
     * gives an empty object, with no exception.
     */
    private JSONObject msg2Json(EMMessage msg) throws JSONException {
        JSONObject msgJson = new JSONObject();
        if (msg != null) {
            //set message id
            msgJson.put("messageId", msg.getMsgId());
            //set local conversation id
            msgJson.put("conversationId", msg.conversationId());
            //set direction
            msgJson.put("direction", msg.direct() == EMMessage.Direct.SEND ? "send" : "receive");
            //set from
            msgJson.put("from", msg.getFrom());
            //set to
            msgJson.put("to", msg.getTo());
            //set time stamp
            msgJson.put("timestamp", msg.getMsgTime());
            //set localtime
            msgJson.put("localTime", msg.localTime());
            //set chat type
            msgJson.put("chatType", type(msg.getChatType()));
            //set status
            EMMessage.Status status = msg.status();
            // SDK statuses map to "successed", "pending", "delivering" and "failed"; a status
            // outside these four leaves the "status" key absent.
            if (status == EMMessage.Status.SUCCESS) {
                msgJson.put("status", "successed");
            } else if (status == EMMessage.Status.CREATE) {
                msgJson.put("status", "pending");
            } else if (status == EMMessage.Status.INPROGRESS) {
                msgJson.put("status", "delivering");
            } else if (status == EMMessage.Status.FAIL) {
                msgJson.put("status", "failed");
            }
            // isReadAcked and isDeliverAcked carry the SDK's ack flags, and isRead is the inverse
            // of isUnread, so a received message JS has not marked read shows isRead false.
            msgJson.put("isReadAcked", msg.isAcked());
            msgJson.put("isDeliverAcked", msg.isDelivered());
            //set read status
            msgJson.put("isRead", !msg.isUnread());
            //set ext
            Map<String, Object> ext = msg.ext();
            JSONObject extJson = new JSONObject();
            // Attribute values are copied as the SDK returns them; values set by setMsgExt come
            // back as strings.
            if (ext != null && ext.size() > 0) {
                Iterator<String> extKeys = ext.keySet().iterator();
                while (extKeys.hasNext()) {
                    String key = extKeys.next();
                    extJson.put(key, ext.get(key));
                }
            }

            msgJson.put("ext", extJson);
            //set body
            JSONObject body = new JSONObject();
            // "body" is attached before it is filled, which works because JSONObject stores the
            // reference; a message type not handled below leaves it as {} with no "type".
            msgJson.put("body", body);
            //set message body
            EMMessage.Type msgType = msg.getType();
            // Each branch casts getBody() to the body class that matches the type. For CMD the
            // only field is the action string.
            if (msgType == EMMessage.Type.CMD) {
                body.put("type", "cmd");
                body.put("action", ((EMCmdMessageBody) msg.getBody()).action());
            } else if (msgType == EMMessage.Type.FILE) {
                body.put("type", "file");
                EMFileMessageBody fileBody = (EMFileMessageBody) msg.getBody();
                body.put("displayName", fileBody.displayName());
                body.put("localPath", fileBody.getLocalUrl());
                body.put("remotePath", fileBody.getRemoteUrl());
                body.put("secretKey", fileBody.getSecret());
                EMFileMessageBody.EMDownloadStatus downloadStatus = fileBody.downloadStatus();
                if (downloadStatus == EMFileMessageBody.EMDownloadStatus.DOWNLOADING) {
                    body.put("downloadStatus", "downloading");
                } else if (downloadStatus == EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
                    body.put("downloadStatus", "successed");
                } else if (downloadStatus == EMFileMessageBody.EMDownloadStatus.FAILED) {
                    body.put("downloadStatus", "failed");
                } else if (downloadStatus == EMFileMessageBody.EMDownloadStatus.PENDING) {
                    body.put("downloadStatus", "pending");
                }
            } else if (msgType == EMMessage.Type.IMAGE) {
                body.put("type", "image");
                EMImageMessageBody imgbody = (EMImageMessageBody) msg.getBody();
                body.put("displayName", imgbody.displayName());
                body.put("localPath", imgbody.getLocalUrl());
                body.put("remotePath", imgbody.getRemoteUrl());
                body.put("secretKey", imgbody.getSecret());
                EMFileMessageBody.EMDownloadStatus downloadStatus = imgbody.downloadStatus();
                if (downloadStatus == EMFileMessageBody.EMDownloadStatus.DOWNLOADING) {
                    body.put("downloadStatus", "downloading");
                } else if (downloadStatus == EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
                    body.put("downloadStatus", "successed");
                } else if (downloadStatus == EMFileMessageBody.EMDownloadStatus.FAILED) {
                    body.put("downloadStatus", "failed");
                } else if (downloadStatus == EMFileMessageBody.EMDownloadStatus.PENDING) {
                    body.put("downloadStatus", "pending");
                }
                // Images carry two download states, one for the full file and one for the
                // thumbnail, each mapped with the same four strings.
                EMFileMessageBody.EMDownloadStatus thDownloadStatus = imgbody.thumbnailDownloadStatus();
                if (thDownloadStatus == EMFileMessageBody.EMDownloadStatus.DOWNLOADING) {
                    body.put("thumbnailDownloadStatus", "downloading");
                } else if (thDownloadStatus == EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
                    body.put("thumbnailDownloadStatus", "successed");
                } else if (thDownloadStatus == EMFileMessageBody.EMDownloadStatus.FAILED) {
                    body.put("thumbnailDownloadStatus", "failed");
                } else if (thDownloadStatus == EMFileMessageBody.EMDownloadStatus.PENDING) {
                    body.put("thumbnailDownloadStatus", "pending");
                }
                // The size object is attached first and filled after, giving "size": {"width": w,
                // "height": h} in the SDK's pixel values.
                JSONObject size = new JSONObject();
                body.put("size", size);
                size.put("width", imgbody.getWidth());
                size.put("height", imgbody.getHeight());
                body.put("thumbnailRemotePath", imgbody.getThumbnailUrl());
                body.put("thumbnailSecretKey", imgbody.getThumbnailSecret());
                body.put("thumbnailLocalPath", imgbody.thumbnailLocalPath());
            } else if (msgType == EMMessage.Type.LOCATION) {
                body.put("type", "location");
                EMLocationMessageBody locBody = (EMLocationMessageBody) msg.getBody();
                body.put("address", locBody.getAddress());
                body.put("latitude", locBody.getLatitude());
                body.put("longitude", locBody.getLongitude());
            } else if (msgType == EMMessage.Type.TXT) {
                body.put("type", "text");
                body.put("text", ((EMTextMessageBody) msg.getBody()).getMessage());
            } else if (msgType == EMMessage.Type.VIDEO) {
                body.put("type", "video");
                EMVideoMessageBody videoBody = (EMVideoMessageBody) msg.getBody();
                body.put("duration", videoBody.getDuration());
                body.put("fileLength", videoBody.getVideoFileLength());
                body.put("displayName", videoBody.displayName());
                body.put("localPath", videoBody.getLocalUrl());
                body.put("remotePath", videoBody.getRemoteUrl());
                body.put("secretKey", videoBody.getSecret());
                EMFileMessageBody.EMDownloadStatus downloadStatus = videoBody.downloadStatus();
                if (downloadStatus == EMFileMessageBody.EMDownloadStatus.DOWNLOADING) {
                    body.put("downloadStatus", "downloading");
                } else if (downloadStatus == EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
                    body.put("downloadStatus", "successed");
                } else if (downloadStatus == EMFileMessageBody.EMDownloadStatus.FAILED) {
                    body.put("downloadStatus", "failed");
                } else if (downloadStatus == EMFileMessageBody.EMDownloadStatus.PENDING) {
                    body.put("downloadStatus", "pending");
                }
                EMFileMessageBody.EMDownloadStatus thDownloadStatus = videoBody.thumbnailDownloadStatus();
                if (thDownloadStatus == EMFileMessageBody.EMDownloadStatus.DOWNLOADING) {
                    body.put("thumbnailDownloadStatus", "downloading");
                } else if (thDownloadStatus == EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
                    body.put("thumbnailDownloadStatus", "successed");
                } else if (thDownloadStatus == EMFileMessageBody.EMDownloadStatus.FAILED) {
                    body.put("thumbnailDownloadStatus", "failed");
                } else if (thDownloadStatus == EMFileMessageBody.EMDownloadStatus.PENDING) {
                    body.put("thumbnailDownloadStatus", "pending");
                }
                body.put("thumbnailRemotePath", videoBody.getThumbnailUrl());
                body.put("thumbnailSecretKey", videoBody.getThumbnailSecret());
                body.put("thumbnailLocalPath", videoBody.getLocalThumb());
            } else if (msgType == EMMessage.Type.VOICE) {
                body.put("type", "voice");
                EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) msg.getBody();
                body.put("duration", voiceBody.getLength());
                body.put("displayName", voiceBody.displayName());
                body.put("localPath", voiceBody.getLocalUrl());
                body.put("remotePath", voiceBody.getRemoteUrl());
                body.put("secretKey", voiceBody.getSecret());
                EMFileMessageBody.EMDownloadStatus downloadStatus = voiceBody.downloadStatus();
                if (downloadStatus == EMFileMessageBody.EMDownloadStatus.DOWNLOADING) {
                    body.put("downloadStatus", "downloading");
                } else if (downloadStatus == EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
                    body.put("downloadStatus", "successed");
                } else if (downloadStatus == EMFileMessageBody.EMDownloadStatus.FAILED) {
                    body.put("downloadStatus", "failed");
                } else if (downloadStatus == EMFileMessageBody.EMDownloadStatus.PENDING) {
                    body.put("downloadStatus", "pending");
                }
            }
        }
        return msgJson;
    }

    /**
     * Maps a message chat type to the strings JS uses; null or an unknown value gives "chat".
     */
    private String type(EMMessage.ChatType chatType) {
        String type = "chat";
        if (chatType == EMMessage.ChatType.Chat) {
            type = "chat";
        } else if (chatType == EMMessage.ChatType.ChatRoom) {
            type = "chatRoom";
        } else if (chatType == EMMessage.ChatType.GroupChat) {
            type = "groupChat";
        }
        return type;
    }


    /**
     * Places the local and remote call video views in the current window and hands both to the
     * call manager. Both "local" and "remote" objects are required; a missing one is reported by
     * MouleUtil.error and nothing changes.
     */
    public void jsmethod_setVideoView(UZModuleContext uzModuleContext) {

        JSONObject local = uzModuleContext.optJSONObject("local");
        JSONObject remote = uzModuleContext.optJSONObject("remote");
        boolean localTop = uzModuleContext.optBoolean("localTop", true);

        if (local == null) {
            MouleUtil.error(uzModuleContext, "need local parameter");
        } else if (remote == null) {
            MouleUtil.error(uzModuleContext, "need remote parameter");
        } else {
            // Defaults are a 320x240 view at (0,0). A rect overrides only the keys it contains:
            // {"x":10,"w":100} gives x 10, y 0, width 100, height 240.
            int localX = 0;
            int localY = 0;
            int localW = 320;
            int localH = 240;

            JSONObject localRect = local.optJSONObject("rect");
            if (localRect != null) {
                localX = localRect.optInt("x", localX);
                localY = localRect.optInt("y", localY);
                localW = localRect.optInt("w", localW);
                localH = localRect.optInt("h", localH);
            }


            String localFixedOn = localRect != null ? localRect.optString("fixedOn") : "";//所依附主窗口
            boolean localFixed = localRect != null ? localRect.optBoolean("fixed", true) : true;
            // A surface from an earlier call is removed before its replacement is made, so
            // repeated calls do not stack views in the window.
            if (localSurface != null) {
                removeViewFromCurWindow(localSurface);
                localSurface = null;
            }
            localSurface = new EMCallSurfaceView(context());
            // Only the view on top gets setZOrderMediaOverlay(true): the local one when localTop
            // is true (the default), otherwise the remote one below.
            if (localTop) {
                localSurface.setZOrderMediaOverlay(true);
            }
            localSurface.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
            // Width and height become the layout size, and x and y become left and top margins, so
            // positions are offsets from the top-left of the container.
            RelativeLayout.LayoutParams localPar = new RelativeLayout.LayoutParams(localW, localH);
            localPar.leftMargin = localX;
            localPar.topMargin = localY;
            insertViewToCurWindow(localSurface, localPar, localFixedOn, localFixed);


            int remoteX = 0;
            int remoteY = 0;
            int remoteW = 320;
            int remoteH = 240;
            JSONObject remoteRect = remote.optJSONObject("rect");
            if (remoteRect != null) {
                remoteX = remoteRect.optInt("x", remoteX);
                remoteY = remoteRect.optInt("y", remoteY);
                remoteW = remoteRect.optInt("w", remoteW);
                remoteH = remoteRect.optInt("h", remoteH);
            }
            String remoteRectFixedOn = remoteRect != null ? remoteRect.optString("fixedOn") : "";//所依附主窗口
            boolean remoteRectFixed = remoteRect != null ? remoteRect.optBoolean("fixed", true) : true;
            if (remoteSurface != null) {
                removeViewFromCurWindow(remoteSurface);
                remoteSurface = null;
            }
            remoteSurface = new EMCallSurfaceView(context());
            if (!localTop) {
                remoteSurface.setZOrderMediaOverlay(true);
            }
            remoteSurface.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
            RelativeLayout.LayoutParams remoteRectPar = new RelativeLayout.LayoutParams(remoteW, remoteH);
            remoteRectPar.leftMargin = remoteX;
            remoteRectPar.topMargin = remoteY;
            // The remote view is inserted last, and setSurfaceView runs only after both views
            // exist, so the call manager receives the pair just created.
            insertViewToCurWindow(remoteSurface, remoteRectPar, remoteRectFixedOn, remoteRectFixed);

            //设置通话可视的surfaceview
            EMClient.getInstance().callManager().setSurfaceView(localSurface, remoteSurface);
        }
    }

    /**
     * Applies call options to the shared SDK call options. Values omitted by JS get the defaults
     * shown, such as 30 fps and 32 kbps for audio.
     */
    public void jsmethod_setCallOptions(UZModuleContext uzModuleContext) {


        boolean isSendPushIfOffline = uzModuleContext.optBoolean("isSendPushIfOffline", false);
        String offlineMessageText = uzModuleContext.optString("offlineMessageText", "You have incoming call..");//离线消息标签
        int videoResolution = uzModuleContext.optInt("videoResolution", 0);
        int maxVideoKbps = uzModuleContext.optInt("maxVideoKbps", 0);

        int minVideoKbps = uzModuleContext.optInt("minVideoKbps", 0);
        int maxVideoFrameRate = uzModuleContext.optInt("maxVideoFrameRate", 30);
        int maxAudioKbps = uzModuleContext.optInt("maxAudioKbps", 32);

        EMClient.getInstance().callManager().getCallOptions().setIsSendPushIfOffline(isSendPushIfOffline);//设置当被叫不在线的时候给被叫推送一条消息

        EMClient.getInstance().callManager().getCallOptions().setMaxVideoFrameRate(maxVideoFrameRate);//设置视频帧率
        EMClient.getInstance().callManager().getCallOptions().setMaxVideoKbps(maxVideoKbps);//设置最大码流
        EMClient.getInstance().callManager().getCallOptions().setMinVideoKbps(minVideoKbps);//设置最小码流

        EMClient.getInstance().callManager().getCallOptions().setMaxAudioKbps(maxAudioKbps);//设置最大音频码流
        // Codes 0 and 2 both select 640x480, 1 selects 352x288, and 3 selects 1280x720. Any other
        // value makes no setVideoResolution call, so the existing resolution stays.
        switch (videoResolution) {
            case 0:
                EMClient.getInstance().callManager().getCallOptions().setVideoResolution(640, 480);
                break;
            case 1:
                EMClient.getInstance().callManager().getCallOptions().setVideoResolution(352, 288);
                break;
            case 2:
                EMClient.getInstance().callManager().getCallOptions().setVideoResolution(640, 480);
                break;
            case 3:
                EMClient.getInstance().callManager().getCallOptions().setVideoResolution(1280, 720);
                break;
        }
    }

    /**
     * Starts a video call when "type" is "video" and a voice call for any other value, passing ext
     * and the record and merge flags. Success is reported as soon as the SDK accepts the request.
     */
    public void jsmethod_startCall(UZModuleContext uzModuleContext) {

        String conversationId = uzModuleContext.optString("conversationId");//用户ID
        String type = uzModuleContext.optString("type", "voice"); //通话类型，语音和视频。默认语音
        boolean isRecord = uzModuleContext.optBoolean("isRecord", false);
        boolean isMerge = uzModuleContext.optBoolean("isMerge", false);
        String ext = uzModuleContext.optString("ext");
        try {
            if (TextUtils.equals("video", type)) {
                EMClient.getInstance().callManager().makeVideoCall(conversationId, ext, isRecord, isMerge);
            } else {
                EMClient.getInstance().callManager().makeVoiceCall(conversationId, ext, isRecord, isMerge);
            }
            // Success here means the SDK did not throw EMServiceNotReadyException; progress events
            // later reach JS through the inherited call listeners.
            MouleUtil.succes(uzModuleContext);
        } catch (EMServiceNotReadyException e) {
            e.printStackTrace();
            MouleUtil.error(uzModuleContext, e.getMessage());
        }
    }

    /**
     * Removes the local video view and clears the inherited reference, so a later setVideoView
     * creates a fresh one. Nothing happens and no reply is sent when no view exists.
     */
    public void jsmethod_removeLocalVideoView(UZModuleContext uzModuleContext) {
        //从当前窗口移除视图
        if (localSurface != null) {
            removeViewFromCurWindow(localSurface);
            localSurface = null;
        }
    }

    /**
     * Same as removeLocalVideoView, for the remote view.
     */
    public void jsmethod_removeRemoteVideoView(UZModuleContext uzModuleContext) {
        if (remoteSurface != null) {
            removeViewFromCurWindow(remoteSurface);
            remoteSurface = null;
        }
    }

    /**
     * Answers the ringing call. With no active call the SDK throws EMNoActiveCallException, and
     * its message is sent back as the error.
     */
    public void jsmethod_answerIncomingCall(UZModuleContext uzModuleContext) {//接听来电

        try {
            EMClient.getInstance().callManager().answerCall();
            MouleUtil.succes(uzModuleContext);
        } catch (EMNoActiveCallException e) {
            e.printStackTrace();
            MouleUtil.error(uzModuleContext, e.getMessage());
        }

    }

    /**
     * A reason of 2 rejects an incoming call; any other value, 0 by default, ends the current
     * call. Both paths report a missing active call as an error.
     */
    public void jsmethod_endCall(UZModuleContext uzModuleContext) {

        int reason = uzModuleContext.optInt("reason", 0);
        if (reason == 2) {
            try {
                EMClient.getInstance().callManager().rejectCall();//拒绝通话
                MouleUtil.succes(uzModuleContext);
            } catch (EMNoActiveCallException e) {
                e.printStackTrace();
                MouleUtil.error(uzModuleContext, e.getMessage());
            }
        } else {
            try {
                EMClient.getInstance().callManager().endCall();//结束通话
                MouleUtil.succes(uzModuleContext);
            } catch (EMNoActiveCallException e) {
                e.printStackTrace();
                MouleUtil.error(uzModuleContext, e.getMessage());
            }
        }

    }

    /**
     * Switches between front and back camera during a call. No reply is sent.
     */
    public void jsmethod_switchCameraPosition(UZModuleContext uzModuleContext) {
        EMClient.getInstance().callManager().switchCamera();
    }

    /**
     * Pauses outgoing audio in the call. Success sends no reply; only a HyphenateException
     * produces an error reply.
     */
    public void jsmethod_pauseVoice(UZModuleContext uzModuleContext) {
        try {
            EMClient.getInstance().callManager().pauseVoiceTransfer();
        } catch (HyphenateException e) {
            e.printStackTrace();
            MouleUtil.error(uzModuleContext, e.getMessage());
        }
    }

    /**
     * Resumes outgoing audio. As with pauseVoice, only failure is answered.
     */
    public void jsmethod_resumeVoice(UZModuleContext uzModuleContext) {
        try {
            EMClient.getInstance().callManager().resumeVoiceTransfer();
        } catch (HyphenateException e) {
            e.printStackTrace();
            MouleUtil.error(uzModuleContext, e.getMessage());
        }
    }

    /**
     * Pauses outgoing video, answering only on failure.
     */
    public void jsmethod_pauseVideo(UZModuleContext uzModuleContext) {
        try {
            EMClient.getInstance().callManager().pauseVideoTransfer();
        } catch (HyphenateException e) {
            e.printStackTrace();
            MouleUtil.error(uzModuleContext, e.getMessage());
        }
    }

    /**
     * Resumes outgoing video, answering only on failure.
     */
    public void jsmethod_resumeVideo(UZModuleContext uzModuleContext) {
        try {
            EMClient.getInstance().callManager().resumeVideoTransfer();
        } catch (HyphenateException e) {
            e.printStackTrace();
            MouleUtil.error(uzModuleContext, e.getMessage());
        }
    }

    /**
     * Turns the speaker on or off through the inherited openSpeakerOn and closeSpeakerOn. An
     * omitted argument means off, and no reply is sent.
     */
    public void jsmethod_setSpeakerEnabled(UZModuleContext uzModuleContext) {//设置扬声器

        boolean speakerEnabled = uzModuleContext.optBoolean("speakerEnabled", false);
        if (speakerEnabled) {
            openSpeakerOn();
        } else {
            closeSpeakerOn();
        }
    }


    /**
     * Stores the context in the inherited call-listener field chosen by "target". The target
     * strings must match exactly, including "callDidEnde", and an unknown target stores nothing.
     */
    public void jsmethod_addCallListener(UZModuleContext uzModuleContext) {

        String target = uzModuleContext.optString("target");
        switch (target) {
            case "callDidReceive":
                receiveListener = uzModuleContext;
                break;
            case "callDidConnect":
                connectedListener = uzModuleContext;
                break;
            case "callDidAccept":
                acceptListener = uzModuleContext;
                break;
            case "callDidEnde":
                callEndListener = uzModuleContext;
                break;
            case "callNetworkDidChange":
                networkChangeListener = uzModuleContext;
                break;
            case "netWorkNormal":
                networkNormalListener = uzModuleContext;
                break;
            case "callConnecting":
                connectingListener = uzModuleContext;
                break;
        }
    }

    /**
     * Clears the inherited call-listener field for "target"; the accepted strings are the same as
     * in addCallListener.
     */
    public void jsmethod_removeCallListener(UZModuleContext uzModuleContext) {

        String target = uzModuleContext.optString("target");
        switch (target) {
            case "callDidReceive":
                receiveListener = null;
                break;
            case "callDidConnect":
                connectedListener = null;
                break;
            case "callDidAccept":
                acceptListener = null;
                break;
            case "callDidEnde":
                callEndListener = null;
                break;
            case "callNetworkDidChange":
                networkChangeListener = null;
                break;
            case "netWorkNormal":
                networkNormalListener = null;
                break;
            case "callConnecting":
                connectingListener = null;
                break;
        }
    }

    /**
     * Creates a conference and joins it in one SDK call, replying through the inherited
     * conferenceCallback on success or MouleUtil.error with the SDK code.
     */
    public void jsmethod_starConferenceCall(final UZModuleContext uzModuleContext) {

        int type = uzModuleContext.optInt("type");
        String password = uzModuleContext.optString("password");
        boolean isRecord = uzModuleContext.optBoolean("isRecord");
        boolean isMerge = uzModuleContext.optBoolean("isMerge");
        EMConferenceManager.EMConferenceType emConferenceType = EMConferenceManager.EMConferenceType.SmallCommunication;//用于会议类型
        // The type codes map as 11 to LargeCommunication and 12 to LiveStream. Any other value,
        // including an omitted one, gives SmallCommunication.
        if (type == 11) {
            emConferenceType = EMConferenceManager.EMConferenceType.LargeCommunication;
        } else if (type == 12) {
            emConferenceType = EMConferenceManager.EMConferenceType.LiveStream;
        }
        EMClient.getInstance().conferenceManager().createAndJoinConference(emConferenceType, password, isRecord, isMerge,
                new EMValueCallBack<EMConference>() {
                    @Override
                    public void onSuccess(EMConference value) {
                        conferenceCallback(value, uzModuleContext);
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        MouleUtil.error(uzModuleContext, error, errorMsg);
                    }
                });
    }

    /**
     * Joins an existing conference by id and password; the success path shares conferenceCallback
     * with starConferenceCall.
     */
    public void jsmethod_joinConference(final UZModuleContext uzModuleContext) {
        String password = uzModuleContext.optString("password");
        String confId = uzModuleContext.optString("confId");
        EMClient.getInstance().conferenceManager().joinConference(confId, password, new EMValueCallBack<EMConference>() {
            @Override
            public void onSuccess(EMConference value) {
                conferenceCallback(value, uzModuleContext);
            }

            @Override
            public void onError(int error, String errorMsg) {
                MouleUtil.error(uzModuleContext, error, errorMsg);
            }
        });
    }

    /**
     * Publishes the local media stream to the conference with the given name, ext, bitrates,
     * camera and mute settings, and answers with the new stream id.
     */
    public void jsmethod_publishConference(final UZModuleContext uzModuleContext) {
        String streamName = uzModuleContext.optString("streamName");
        boolean enableVideo = uzModuleContext.optBoolean("enableVideo");//是否开启视频传输
        boolean isMute = uzModuleContext.optBoolean("isMute");
        String ext = uzModuleContext.optString("ext");//扩展参数
        int maxVideoKbps = uzModuleContext.optInt("maxVideoKbps", 0);
        int minVideoKbps = uzModuleContext.optInt("minVideoKbps", 0);
        int maxAudioKbps = uzModuleContext.optInt("maxAudioKbps", 32);
        int videoResolution = uzModuleContext.optInt("videoResolution", 0);
        boolean isBackCamera = uzModuleContext.optBoolean("isBackCamera", false);
        int x = 0;
        int y = 0;
        int w = RelativeLayout.LayoutParams.MATCH_PARENT;
        int h = RelativeLayout.LayoutParams.MATCH_PARENT;
        JSONObject rect = uzModuleContext.optJSONObject("rect");
        if (rect != null) {
            x = rect.optInt("x", x);
            y = rect.optInt("y", y);
            w = rect.optInt("w", w);
            h = rect.optInt("h", h);
        }
        String fixedOn = uzModuleContext.optString("fixedOn");
        boolean fixed = uzModuleContext.optBoolean("fixed");
        EMStreamParam param = new EMStreamParam();
        // On API 21 and newer the share view is set to null; below that the activity's decor view
        // is used, which requires context() to be an Activity or the cast throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            param.setShareView(null);
        } else {
            Activity act = (Activity) context();
            param.setShareView(act.getWindow().getDecorView());
        }
        param.setName(streamName);
        param.setExtension(ext);
        param.setUseBackCamera(isBackCamera);
        param.setMaxVideoKbps(maxVideoKbps);
        param.setMinVideoKbps(minVideoKbps);
        param.setMaxAudioKbps(maxAudioKbps);
        param.setStreamType(EMConferenceStream.StreamType.NORMAL);//推流类型
        param.setVideoOff(!enableVideo);
        param.setAudioOff(isMute);
        // Code 1 sets height 352 and width 288, code 2 sets 640 by 480, code 3 sets 1280 by 720.
        // Code 0, the default, and unknown codes set neither dimension.
        switch (videoResolution) {
            case 1:
                param.setVideoHeight(352);
                param.setVideoWidth(288);
                break;
            case 2:
                param.setVideoHeight(640);
                param.setVideoWidth(480);
                break;
            case 3:
                param.setVideoHeight(1280);
                param.setVideoWidth(720);
                break;
        }
        // The stream id from the SDK is returned under "streamId"; JS needs it later for
        // unpublishConference.
        EMClient.getInstance().conferenceManager().publish(param, new EMValueCallBack<String>() {
            @Override
            public void onSuccess(String streamId) {
                HashMap<String, Object> par = new HashMap<>();
                par.put("streamId", streamId);
                MouleUtil.succes(uzModuleContext, par, true);
            }

            @Override
            public void onError(int error, String errorMsg) {
                MouleUtil.error(uzModuleContext, error, errorMsg);
            }
        });
    }

    /**
     * Shows a remote conference stream in a new view placed by "rect", which defaults to full
     * width and height at (0,0), and subscribes to it.
     */
    public void jsmethod_subscribeConference(final UZModuleContext uzModuleContext) {

        int x = 0;
        int y = 0;
        int w = RelativeLayout.LayoutParams.MATCH_PARENT;
        int h = RelativeLayout.LayoutParams.MATCH_PARENT;
        JSONObject rect = uzModuleContext.optJSONObject("rect");
        if (rect != null) {
            x = rect.optInt("x", x);
            y = rect.optInt("y", y);
            w = rect.optInt("w", w);
            h = rect.optInt("h", h);
        }
        final String streamId = uzModuleContext.optString("streamId");
        String fixedOn = uzModuleContext.optString("fixedOn");
        boolean fixed = uzModuleContext.optBoolean("fixed");
        int scaleMode = uzModuleContext.optInt("scaleMode", 0);

        // streamS is the inherited map from stream id to stream; an id it does not hold is
        // answered with "no this stream" and no view is created.
        EMConferenceStream stream = streamS.get(streamId);

        if (stream == null) {
            MouleUtil.error(uzModuleContext, "no this stream");
        } else {
            EMCallSurfaceView surfaceView = new EMCallSurfaceView(context());
            // A scaleMode of 1 fills the view with the aspect ratio kept, cropping if needed. Any
            // other value, 0 by default, fits the whole picture inside the view.
            if (scaleMode == 1) {
                surfaceView.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
            } else {
                surfaceView.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFit);
            }
            RelativeLayout.LayoutParams remoteRectPar = new RelativeLayout.LayoutParams(w, h);
            remoteRectPar.leftMargin = x;
            remoteRectPar.topMargin = y;
            insertViewToCurWindow(surfaceView, remoteRectPar, fixedOn, fixed);
            // The view is recorded under the stream id before subscribing, so
            // unsubscribeConference can later find and remove it.
            streamView.put(streamId, surfaceView);
            EMClient.getInstance().conferenceManager().subscribe(stream, surfaceView, new EMValueCallBack<String>() {
                @Override
                public void onSuccess(String value) {
                    MouleUtil.succes(uzModuleContext);
                }

                @Override
                public void onError(int error, String errorMsg) {

                    MouleUtil.error(uzModuleContext, error, errorMsg);
                }
            });
        }

    }

    /**
     * Leaves the conference on the calling thread. The conference itself continues for the other
     * members.
     */
    public void jsmethod_leaveConference(UZModuleContext uzModuleContext) {
        //退出会议，只有自己退出
        String confId = uzModuleContext.optString("confId");
        try {
            EMClient.getInstance().conferenceManager().exitConference(confId);
            MouleUtil.succes(uzModuleContext);
        } catch (HyphenateException e) {
            e.printStackTrace();
            MouleUtil.error(uzModuleContext, e.getMessage());
        }
    }

    /**
     * Ends the conference for everyone, synchronously; HyphenateException is reported through
     * MouleUtil.error.
     */
    public void jsmethod_destroyConference(UZModuleContext uzModuleContext) {//销毁会议
        String confId = uzModuleContext.optString("confId");//房间号
        try {
            EMClient.getInstance().conferenceManager().destroyConference(confId);
            MouleUtil.succes(uzModuleContext);
        } catch (HyphenateException e) {
            e.printStackTrace();
            MouleUtil.error(uzModuleContext, e.getMessage());
        }
    }


    /**
     * Stops receiving a stream and, on success, removes its view and its entries in both inherited
     * maps. An id missing from streamS sends no reply.
     */
    public void jsmethod_unsubscribeConference(UZModuleContext uzModuleContext) {

        final String streamId = uzModuleContext.optString("streamId");

        EMConferenceStream stream = streamS.get(streamId);
        if (stream != null) {
            EMClient.getInstance().conferenceManager().unsubscribe(stream, new EMValueCallBack<String>() {
                @Override
                public void onSuccess(String value) {
                    // The stream entry is removed before the view lookup, and the view is removed
                    // only when one was recorded, so a stream subscribed without a view still
                    // unsubscribes.
                    streamS.remove(streamId);
                    EMCallSurfaceView view = streamView.get(streamId);
                    if (view != null) {
                        removeViewFromCurWindow(view);
                        streamView.remove(streamId);
                    }
                    MouleUtil.succes(uzModuleContext);
                }

                @Override
                public void onError(int error, String errorMsg) {
                    MouleUtil.error(uzModuleContext, error, errorMsg);
                }
            });
        }
    }

    /**
     * Withdraws one of this device's published streams by the id that publishConference returned,
     * and replies through MouleUtil.
     */
    public void jsmethod_unpublishConference(UZModuleContext uzModuleContext) {

        String streamId = uzModuleContext.optString("streamId");
        EMClient.getInstance().conferenceManager().unpublish(streamId, new EMValueCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                MouleUtil.succes(uzModuleContext);
            }

            @Override
            public void onError(int error, String errorMsg) {
                MouleUtil.error(uzModuleContext, error, errorMsg);

            }
        });
    }

    /**
     * Switches the camera used for the published conference stream. No reply is sent.
     */
    public void jsmethod_updateConferenceWithSwitchCamera(UZModuleContext uzModuleContext) {
        EMClient.getInstance().conferenceManager().switchCamera();
    }

    /**
     * "isMute" defaults to true, so calling without arguments turns conference audio off; only an
     * explicit false turns it back on. No reply is sent.
     */
    public void jsmethod_updateConferenceWithVolume(UZModuleContext uzModuleContext) {
        boolean isMute = uzModuleContext.optBoolean("isMute", true);
        if (isMute) {
            EMClient.getInstance().conferenceManager().closeVoiceTransfer();
        } else {
            EMClient.getInstance().conferenceManager().openVoiceTransfer();
        }
    }

    /**
     * Opens or closes outgoing conference video according to "enableVideo", without a reply.
     */
    public void jsmethod_updateConferenceWithVideo(UZModuleContext uzModuleContext) {
        boolean enableVideo = uzModuleContext.optBoolean("enableVideo");
        if(enableVideo){
            EMClient.getInstance().conferenceManager().openVideoTransfer();
        }else{
            EMClient.getInstance().conferenceManager().closeVideoTransfer();
        }
    }

    /**
     * Applies a new maximum video bitrate to the conference and replies success as soon as the SDK
     * call returns.
     */
    public void jsmethod_updateConferenceMaxVideoKbps(UZModuleContext uzModuleContext) {
        int maxVideoKbps = uzModuleContext.optInt("maxVideoKbps");
        EMClient.getInstance().conferenceManager().updateVideoMaxKbps(maxVideoKbps);
        MouleUtil.succes(uzModuleContext);
    }

    /**
     * Stores the context in the inherited conferenceListener field and registers the inherited
     * listener object. That object reports to whichever context the field holds.
     */
    public void jsmethod_addConferenceListener(final UZModuleContext uzModuleContext) {
        conferenceListener = uzModuleContext;
        EMClient.getInstance().conferenceManager().addConferenceListener(listener);
    }

    /**
     * Clears the context before unregistering, so no event can reach JS after this call.
     */
    public void jsmethod_removeConferenceListener(UZModuleContext uzModuleContext) {
        conferenceListener = null;
        EMClient.getInstance().conferenceManager().removeConferenceListener(listener);
    }
}
