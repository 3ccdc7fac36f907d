/*
 * Exercises the EaseChat module's jobs with users who log in and out in turn against account state
 * that persists across tests. Each job is called with key and value pairs turned into a JSON
 * argument, and its outcome is read back from host.lines, where replies and listener events both
 * appear as "EaseChat <job> success <ret>" or "EaseChat <job> error <ret> <err>". Helpers find the
 * lines of a job, split a line into its ret and err objects, and poll for jobs that reply from
 * their own thread. Listeners stay registered across logout and login, so an event meant for a
 * user is checked as the newest listener line after that user logs in.
 */
package com.dorrobex.easechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hyphenate.chat.EMClient;
import com.ixvera.xinwen.ModuleHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** EaseChat's account, contact, conversation, message and group jobs, through the example host. */
@RunWith(RobolectricTestRunner.class)
public class EaseChatTest {

    /**
     * JUnit builds a new instance for each test, so each test starts with an empty line list and
     * its own tag.
     */
    private final ModuleHost host = new ModuleHost();
    /** The server outlives a test: each test has its own users. */
    private final String tag = UUID.randomUUID().toString().substring(0, 8);
    /**
     * Each name ends with this test's tag, e.g. a tag of "3f2a9c10" gives "ann3f2a9c10", so names
     * never clash with accounts left by other tests.
     */
    private final String ann = "ann" + tag;
    private final String bob = "bob" + tag;
    private final String cid = "cid" + tag;

    /**
     * Arguments alternate key and value: an odd count throws ArrayIndexOutOfBoundsException at
     * params[i + 1], and a key that is not a String throws ClassCastException.
     */
    private void call(String method, Object... params) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < params.length; i += 2) {
            // Values go in as given, so booleans, numbers, JSONArray and JSONObject keep their
            // JSON types in the argument.
            json.put((String) params[i], params[i + 1]);
        }
        host.call("com.dorrobex.easechat.EaseChat", method, json);
    }

    /** Calls a job that replies from its own thread, and waits for that reply. */
    private JSONObject callAndWait(String method, Object... params) throws Exception {
        // Only lines from this index on are searched, so an older reply of the same job, such as
        // an earlier easeRegister, is never taken for this one.
        int before = host.lines.size();
        call(method, params);
        // Polls at most 500 times, 10 ms apart, about five seconds; if no reply has come by then,
        // get(0) below throws IndexOutOfBoundsException.
        for (int i = 0; i < 500 && replies(method, before).isEmpty(); i++) {
            Thread.sleep(10);
        }
        ModuleHost.waitFor(0);
        return part(replies(method, before).get(0), 0);
    }

    private void register(String... names) throws Exception {
        for (String name : names) {
            // Each name is registered and its reply awaited before the next, so every account
            // exists before any later login.
            callAndWait("easeRegister", "username", name, "password", "pw");
        }
    }

    private void login(String name) throws Exception {
        // login is not awaited: tests read last("login") straight after it, so its reply is
        // already recorded when this returns.
        call("login", "username", name, "password", "pw");
    }

    /** The lines of a job or listener, from index from on. */
    private List<String> replies(String method, int from) {
        List<String> found = new ArrayList<>();
        // The scan runs over a copy, so lines another thread adds meanwhile cannot disturb the
        // loop.
        List<String> lines = new ArrayList<>(host.lines);
        for (String line : lines.subList(from, lines.size())) {
            // The trailing space keeps one job name from matching a longer one with the same
            // start; listener events match under the name of the job that registered the listener,
            // e.g. "addMessageListener".
            if (line.startsWith("EaseChat " + method + " ")) {
                found.add(line);
            }
        }
        return found;
    }

    private String last(String method) {
        // With no line for the job, all.size() - 1 is -1 and get throws IndexOutOfBoundsException.
        List<String> all = replies(method, 0);
        return all.get(all.size() - 1);
    }

    /** Part 0 of a line is its ret, part 1 its err. */
    private static JSONObject part(String line, int n) throws Exception {
        // The tokener reads whole JSON values from the first '{', so nested objects in a ret are
        // read correctly; e.g. "EaseChat login error {"status":false} {"code":202,...}" gives the
        // code object as part 1.
        JSONTokener tokener = new JSONTokener(line.substring(line.indexOf('{')));
        JSONObject ret = (JSONObject) tokener.nextValue();
        return n == 0 ? ret : (JSONObject) tokener.nextValue();
    }

    private JSONObject ret(String method) throws Exception {
        return part(last(method), 0);
    }

    private String sendText(String to, String text) throws Exception {
        call("sendText", "conversationId", to, "text", text);
        // sendText replies before call returns, so its message id can be read at once.
        return ret("sendText").getJSONObject("message").getString("messageId");
    }

    @Test
    public void accountJobsConnectAndDisconnect() throws Exception {
        register(ann);
        assertEquals("EaseChat easeRegister success {\"status\":true}", last("easeRegister"));
        // Both listeners are added before login, so the connected event from login is heard.
        call("addConnectionListener");
        call("addAccountListener");
        login(ann);
        assertEquals("EaseChat addConnectionListener success {\"state\":\"connected\"}", last("addConnectionListener"));
        assertEquals("EaseChat login success {\"status\":true}", last("login"));
        int before = host.lines.size();
        // Sending a push token records no line at all, so the count stays the same.
        call("sendHMSPushTokenToServer", "appid", "1", "token", "t");
        assertEquals(before, host.lines.size());
        call("logout");
        // Logout first reports "disconnected" to the connection listener, then replies itself.
        assertEquals("EaseChat addConnectionListener success {\"state\":\"disconnected\"}", last("addConnectionListener"));
        assertEquals("EaseChat logout success {\"status\":true}", last("logout"));
        assertNull(EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void accountListenerHearsALoginElsewhereAndARemoval() throws Exception {
        register(ann, bob);
        call("addAccountListener");
        login(ann);
        call("addConnectionListener");
        // host.step plays a server-side event, here a login of ann from elsewhere with her
        // password.
        host.step(new JSONObject().put("server", "loginElsewhere").put("args", new JSONArray().put(ann).put("pw")));
        int size = host.lines.size();
        // The event is recorded as the connection's "disconnected" line followed by the account's
        // "otherLogin" line, as the last two lines in that order.
        assertEquals("EaseChat addConnectionListener success {\"state\":\"disconnected\"}", host.lines.get(size - 2));
        assertEquals("EaseChat addAccountListener success {\"eventType\":\"otherLogin\"}", host.lines.get(size - 1));
        call("sendText", "conversationId", bob, "text", "hi");
        // After being logged out from elsewhere, sending fails with code 201.
        assertEquals(201, part(last("sendText"), 1).getInt("code"));
        login(ann);
        assertEquals("EaseChat login success {\"status\":true}", last("login"));
        // Removing the logged-in user is reported the same way, disconnected then "remove", and
        // her next login fails with code 204 like an unknown user.
        host.step(new JSONObject().put("server", "removeUser").put("args", new JSONArray().put(ann)));
        size = host.lines.size();
        assertEquals("EaseChat addConnectionListener success {\"state\":\"disconnected\"}", host.lines.get(size - 2));
        assertEquals("EaseChat addAccountListener success {\"eventType\":\"remove\"}", host.lines.get(size - 1));
        login(ann);
        assertEquals(204, part(last("login"), 1).getInt("code"));
    }

    @Test
    public void loginFailsWithWrongPasswordOrUnknownUser() throws Exception {
        register(ann);
        call("login", "username", ann, "password", "wrong");
        // A wrong password fails with code 202, while an unknown name gives 204.
        assertEquals(202, part(last("login"), 1).getInt("code"));
        call("login", "username", "nobody" + tag, "password", "pw");
        assertEquals(204, part(last("login"), 1).getInt("code"));
    }

    @Test
    public void registerFailsForATakenName() throws Exception {
        register(ann);
        // A taken name comes back as status false in the ret and code 203 in the err.
        JSONObject second = callAndWait("easeRegister", "username", ann, "password", "other");
        assertFalse(second.getBoolean("status"));
        assertEquals(203, part(last("easeRegister"), 1).getInt("code"));
    }

    @Test
    public void friendRequestIsApprovedThenDeleted() throws Exception {
        register(ann, bob);
        login(ann);
        call("addContactListener");
        // Auto-accept is off while ann asks, so bob must approve the request.
        call("setAutoAcceptFriendInvitation", "isAutoAcceptFriendInvitation", false);
        call("addContact", "name", bob, "message", "hi");
        assertEquals("EaseChat addContact success {\"status\":true,\"name\":\"" + bob + "\"}", last("addContact"));
        call("logout");
        login(bob);
        // bob's login brings the pending request as the newest contact listener line, with the
        // message ann sent.
        JSONObject invited = ret("addContactListener");
        assertEquals("friendRequestDidReceiveFromUser", invited.getString("state"));
        assertEquals("hi", invited.getString("message"));
        call("getContacts");
        // A pending request does not yet make ann a contact; the list is empty until approval.
        assertEquals(0, ret("getContacts").getJSONArray("list").length());
        call("approveFriendRequest", "name", ann);
        call("getContacts");
        assertEquals(ann, ret("getContacts").getJSONArray("list").getString(0));
        call("deleteContact", "name", ann);
        assertTrue(ret("deleteContact").getBoolean("status"));
        call("logout");
        int before = host.lines.size();
        login(ann);
        // Only lines from ann's new login are taken: three contact events, of which the first is
        // the approval and the last the removal.
        List<String> events = replies("addContactListener", before);
        assertEquals(3, events.size());
        assertEquals("friendRequestDidApproveByUser", part(events.get(0), 0).getString("state"));
        assertEquals("friendshipDidRemoveByUser", part(events.get(2), 0).getString("state"));
    }

    @Test
    public void friendRequestIsDeclinedOrAutoAccepted() throws Exception {
        register(ann, bob, cid);
        login(ann);
        call("addContactListener");
        call("setAutoAcceptFriendInvitation", "isAutoAcceptFriendInvitation", false);
        call("addContact", "name", cid, "message", "hi");
        call("logout");
        login(cid);
        call("declineFriendRequest", "name", ann);
        assertTrue(ret("declineFriendRequest").getBoolean("status"));
        call("declineFriendRequest", "name", ann);
        // The first decline uses up ann's request, so a second decline of the same name returns
        // status false.
        assertFalse(ret("declineFriendRequest").getBoolean("status"));
        // Auto-accept is turned on before cid asks bob, so bob finds cid already in his contacts
        // without approving, and his listener line says friendshipDidAddByUser.
        call("setAutoAcceptFriendInvitation", "isAutoAcceptFriendInvitation", true);
        call("addContact", "name", bob, "message", "hi");
        call("logout");
        login(bob);
        assertEquals("friendshipDidAddByUser", ret("addContactListener").getString("state"));
        call("getContacts");
        assertEquals(cid, ret("getContacts").getJSONArray("list").getString(0));
        call("logout");
        login(ann);
        // ann's newest contact event on login is cid's decline.
        assertEquals("friendRequestDidDeclineByUser", ret("addContactListener").getString("state"));
    }

    @Test
    public void everyKindOfMessageIsSent() throws Exception {
        register(ann, bob);
        login(ann);
        // ext is given as JSON text and comes back as an object in the message, whose n is read
        // below.
        call("sendText", "conversationId", bob, "text", "hi", "ext", "{\"n\":5}");
        call("sendImage", "conversationId", bob, "path", "widget://res/photo.png");
        call("sendLocation", "conversationId", bob, "latitude", 1.5, "longitude", 2.5, "address", "here");
        call("sendVoice", "conversationId", bob, "path", "widget://res/voice.m4a", "length", 1);
        call("sendVideo", "conversationId", bob, "path", "widget://res/clip.mp4", "thumbPath",
                "widget://res/thumb.png", "length", 1);
        call("sendFile", "conversationId", bob, "path", "widget://res/notes.txt");
        call("sendCmd", "conversationId", bob, "action", "refresh");
        // types and jobs are paired by index, so the i-th job's first reply must carry the i-th
        // body type.
        String[] types = {"text", "image", "location", "voice", "video", "file", "cmd"};
        String[] jobs = {"sendText", "sendImage", "sendLocation", "sendVoice", "sendVideo", "sendFile", "sendCmd"};
        for (int i = 0; i < jobs.length; i++) {
            String line = replies(jobs[i], 0).get(0);
            JSONObject message = part(line, 0).getJSONObject("message");
            // The line itself is the assertion message, so a failure shows the whole reply.
            assertEquals(line, "successed", message.getString("status"));
            assertEquals(types[i], message.getJSONObject("body").getString("type"));
        }
        // getString also returns a number's text, so this passes whether n is stored as the number
        // 5 or the string "5".
        assertEquals("5", ret("sendText").getJSONObject("message").getJSONObject("ext").getString("n"));
        // sendVoice records two lines; only the first is checked in the loop above.
        assertEquals(2, replies("sendVoice", 0).size());
        call("sendFile", "conversationId", bob, "path", "widget://res/missing.txt");
        // A file that is not there fails with code 400.
        assertEquals(400, part(last("sendFile"), 1).getInt("code"));
    }

    @Test
    public void messageToAUserWhoLogsInLaterWaitsForThem() throws Exception {
        register(ann, bob);
        login(ann);
        call("addMessageListener", "name", "receive");
        call("addMessageListener", "name", "deliver");
        String id = sendText(bob, "see you");
        // bob is logged out, so nothing reaches any message listener while ann sends.
        assertTrue(replies("addMessageListener", 0).isEmpty());
        call("sendText", "conversationId", "nobody" + tag, "text", "lost");
        // Sending to a name with no account fails with code 204, as an unknown login does.
        assertEquals(204, part(last("sendText"), 1).getInt("code"));
        call("logout");
        login(bob);
        // The newest listener line is from bob's login and holds ann's message with ann as the
        // conversation and direction "receive".
        JSONObject received = ret("addMessageListener").getJSONArray("messages").getJSONObject(0);
        assertEquals(id, received.getString("messageId"));
        assertEquals("receive", received.getString("direction"));
        assertEquals(ann, received.getString("conversationId"));
        call("getAllConversations");
        JSONObject conversation = ret("getAllConversations").getJSONArray("conversations").getJSONObject(0);
        // One message is waiting, so bob's conversation with ann shows one unread.
        assertEquals(1, conversation.getInt("unreadMessagesCount"));
        call("logout");
        login(ann);
        JSONObject delivered = ret("addMessageListener").getJSONArray("messages").getJSONObject(0);
        // When ann logs in again, the deliver listener reports her message with isDeliverAcked
        // set.
        assertTrue(delivered.getBoolean("isDeliverAcked"));
    }

    @Test
    public void messageToTheLoggedInUserArrivesAtOnceUntilTheListenerIsRemoved() throws Exception {
        register(ann);
        login(ann);
        call("addMessageListener", "name", "receive");
        // A message to the logged-in user is heard at once by the receive listener, with no logout
        // needed.
        sendText(ann, "note to self");
        assertEquals("note to self", ret("addMessageListener").getJSONArray("messages").getJSONObject(0)
                .getJSONObject("body").getString("text"));
        int before = host.lines.size();
        call("removeMessageListener", "name", "receive");
        sendText(ann, "again");
        // Only lines after the removal are checked, so the earlier event does not count.
        assertTrue(replies("addMessageListener", before).isEmpty());
    }

    @Test
    public void conversationJobs() throws Exception {
        register(ann, bob);
        login(ann);
        String[] ids = {sendText(bob, "one"), sendText(bob, "two"), sendText(bob, "three")};
        call("logout");
        login(bob);
        call("getConversation", "conversationId", ann, "type", "chat");
        // All three messages from ann are unread on bob's side.
        assertEquals(3, ret("getConversation").getJSONObject("conversation").getInt("unreadMessagesCount"));
        call("setConversationExt", "conversationId", ann, "type", "chat", "ext", new JSONObject().put("k", "v"));
        // Without an "ext" the job fails with status false and the earlier ext stays.
        call("setConversationExt", "conversationId", ann, "type", "chat");
        assertFalse(ret("setConversationExt").getBoolean("status"));
        call("getAllConversations");
        // The ext set as an object is read back as the JSON text of that object.
        assertEquals("{\"k\":\"v\"}", ret("getAllConversations").getJSONArray("conversations").getJSONObject(0)
                .getString("ext"));
        call("getConversationsById", "conversationId", ann, "type", "chat");
        assertEquals(3, ret("getConversationsById").getJSONArray("messages").length());
        // Starting at ids[2] with a page size of 1 returns ids[1], the message just before it, so
        // the start message itself is left out.
        call("loadMessageFromDB", "conversationId", ann, "type", "chat", "startMsgId", ids[2], "pagesize", 1);
        JSONArray page = ret("loadMessageFromDB").getJSONArray("messages");
        assertEquals(1, page.length());
        assertEquals(ids[1], page.getJSONObject(0).getString("messageId"));
        call("loadMessageWithId", "conversationId", ann, "type", "chat", "messageId", ids[0]);
        assertEquals("one", ret("loadMessageWithId").getJSONObject("message").getJSONObject("body").getString("text"));
        call("deleteConversation", "conversationId", ann);
        assertTrue(ret("deleteConversation").getBoolean("status"));
        // After deletion the conversation lookup fails, and every message read below comes back
        // empty, yet deleting it again as a list still replies status true.
        call("getConversation", "conversationId", ann, "type", "chat");
        assertFalse(ret("getConversation").getBoolean("status"));
        call("getConversationsById", "conversationId", ann, "type", "chat");
        assertEquals(0, ret("getConversationsById").getJSONArray("messages").length());
        call("loadMessageFromDB", "conversationId", ann, "type", "chat");
        assertEquals(0, ret("loadMessageFromDB").getJSONArray("messages").length());
        call("loadMessageWithId", "conversationId", ann, "type", "chat", "messageId", ids[0]);
        // A missing message comes back as an empty object rather than an error.
        assertEquals(0, ret("loadMessageWithId").getJSONObject("message").length());
        call("deleteConversations", "conversationIds", new JSONArray().put(ann));
        assertTrue(ret("deleteConversations").getBoolean("status"));
    }

    @Test
    public void groupConversationIsLookedUpAsAGroupChat() throws Exception {
        register(ann, bob);
        login(ann);
        // createGroup replies from its own thread, so it is awaited; the group id then serves as
        // the conversation id.
        String group = callAndWait("createGroup", "name", "g", "invitees", new JSONArray().put(bob))
                .getJSONObject("group").getString("groupId");
        // chatType groupChat sends to the group, and type groupChat finds its conversation,
        // holding that one message.
        call("sendText", "conversationId", group, "chatType", "groupChat", "text", "hello all");
        call("getConversation", "conversationId", group, "type", "groupChat");
        assertEquals(group, ret("getConversation").getJSONObject("conversation").getString("conversationId"));
        call("getConversationsById", "conversationId", group, "type", "groupChat");
        assertEquals(1, ret("getConversationsById").getJSONArray("messages").length());
        call("loadMessageFromDB", "conversationId", group, "type", "groupChat");
        assertEquals(1, ret("loadMessageFromDB").getJSONArray("messages").length());
    }

    @Test
    public void readAckRecallDownloadAndHistory() throws Exception {
        register(ann, bob);
        login(ann);
        call("addMessageListener", "name", "read");
        String text = sendText(bob, "read me");
        call("sendImage", "conversationId", bob, "path", "widget://res/photo.png");
        String image = ret("sendImage").getJSONObject("message").getString("messageId");
        call("sendFile", "conversationId", bob, "path", "widget://res/notes.txt");
        String file = ret("sendFile").getJSONObject("message").getString("messageId");
        String recalled = sendText(bob, "oops");
        // ann recalls her last message, so bob cannot load it later: he gets an empty message
        // object.
        call("recallMessage", "conversationId", bob, "messageId", recalled);
        assertTrue(ret("recallMessage").getBoolean("status"));
        call("logout");
        login(bob);
        call("loadMessageWithId", "conversationId", ann, "messageId", recalled);
        assertEquals(0, ret("loadMessageWithId").getJSONObject("message").length());
        call("markMessageAsRead", "conversationId", ann, "type", "chat", "messageId", text);
        call("sendMessageReadAck", "conversationId", ann, "messageId", text);
        assertTrue(ret("sendMessageReadAck").getBoolean("status"));
        call("markAllMessagesAsRead", "conversationId", ann, "type", "chat");
        call("getConversation", "conversationId", ann, "type", "chat");
        // After marking all as read, bob's conversation with ann has no unread messages.
        assertEquals(0, ret("getConversation").getJSONObject("conversation").getInt("unreadMessagesCount"));
        call("downloadMessageThumbnail", "messageId", image);
        assertEquals("successed", ret("downloadMessageThumbnail").getJSONObject("message").getJSONObject("body")
                .getString("thumbnailDownloadStatus"));
        call("downloadMessageAttachments", "messageId", file);
        assertEquals("successed", ret("downloadMessageAttachments").getJSONObject("message").getJSONObject("body")
                .getString("downloadStatus"));
        // Download jobs on a text message, which has no attachment or thumbnail, still reply with
        // that message.
        call("downloadMessageAttachments", "messageId", text);
        call("downloadMessageThumbnail", "messageId", text);
        assertEquals(text, ret("downloadMessageAttachments").getJSONObject("message").getString("messageId"));
        assertEquals(text, ret("downloadMessageThumbnail").getJSONObject("message").getString("messageId"));
        call("fetchHistoryMessagesFromServer", "conversationId", ann, "type", "chat", "pagesize", 2);
        // Pages go newest first over text, image and file: a page of 2 holds file and image and
        // its cursor is image, the oldest on it; from image the next page holds only text and an
        // empty cursor ends the paging.
        assertEquals(image, ret("fetchHistoryMessagesFromServer").getString("cursor"));
        call("fetchHistoryMessagesFromServer", "conversationId", ann, "type", "chat", "pagesize", 2,
                "startMsgId", image);
        JSONObject rest = ret("fetchHistoryMessagesFromServer");
        assertEquals("", rest.getString("cursor"));
        assertEquals(text, rest.getJSONArray("messages").getJSONObject(0).getString("messageId"));
        call("logout");
        login(ann);
        // The read listener tells ann on login that bob's read ack covers her text message.
        JSONObject read = ret("addMessageListener").getJSONArray("messages").getJSONObject(0);
        assertEquals(text, read.getString("messageId"));
        assertTrue(read.getBoolean("isReadAcked"));
        // From ann's side the newest message with bob is the file, since the later one was
        // recalled.
        call("fetchHistoryMessagesFromServer", "conversationId", bob, "type", "chat", "pagesize", 1);
        assertEquals(file, ret("fetchHistoryMessagesFromServer").getJSONArray("messages").getJSONObject(0)
                .getString("messageId"));
    }

    @Test
    public void groupInvitationsJoinsAndLists() throws Exception {
        register(ann, bob, cid);
        login(ann);
        JSONObject created = callAndWait("createGroup", "name", "g", "description", "d", "style", "public",
                "IsInviteNeedConfirm", true, "invitees", new JSONArray().put(bob), "message", "come"
        ).getJSONObject("group");
        String g = created.getString("groupId");
        // Invites need confirmation, so bob is not yet a member and the count is 1.
        assertEquals(1, created.getInt("memberCount"));
        String open = callAndWait("createGroup", "name", "o").getJSONObject("group").getString("groupId");
        call("inviteUser", "groupId", g, "names", new JSONArray().put(cid), "message", "join");
        call("changeGroupSubject", "groupId", g, "groupName", "g2");
        assertTrue(ret("changeGroupSubject").getBoolean("status"));
        assertEquals("g2", callAndWait("getGroupInfo", "id", g).getJSONObject("group").getString("subject"));
        // ann turns auto-accept of group invitations off and adds the group listener before
        // logging out, so bob and cid must answer their invitations.
        call("setAutoAcceptGroupInvitation", "isAutoAcceptGroupInvitation", false);
        call("addGroupListener");
        call("logout");
        login(bob);
        // bob's login brings g's invitation as the newest group listener line.
        assertEquals("groupInvitationDidReceive", ret("addGroupListener").getString("state"));
        call("acceptInvitationFromGroup", "groupId", g, "username", ann);
        assertTrue(ret("acceptInvitationFromGroup").getBoolean("status"));
        call("joinPublicGroup", "groupId", open);
        assertTrue(ret("joinPublicGroup").getBoolean("status"));
        call("joinPublicGroup", "groupId", g);
        // bob has just accepted g, and joining it again as a public group fails with code 603.
        assertEquals(603, part(last("joinPublicGroup"), 1).getInt("code"));
        call("getGroupsListFromServer");
        // bob is now in g and in the open group, so his list holds 2 groups.
        assertEquals(2, ret("getGroupsListFromServer").getJSONArray("groups").length());
        call("logout");
        login(cid);
        call("declineGroupInvitation", "groupId", g, "username", ann, "reason", "no");
        assertTrue(ret("declineGroupInvitation").getBoolean("status"));
        call("getGroupsListFromServer");
        // cid declined, so cid has no groups.
        assertEquals(0, ret("getGroupsListFromServer").getJSONArray("groups").length());
        call("logout");
        // Only lines from ann's login on are collected: the events of bob's and cid's answers, in
        // the order they happened.
        int before = host.lines.size();
        login(ann);
        List<String> states = new ArrayList<>();
        for (String event : replies("addGroupListener", before)) {
            states.add(part(event, 0).getString("state"));
        }
        assertEquals(Arrays.asList("userJoin", "groupInvitationDidAccept", "userJoin", "groupInvitationDidDecline"),
                states);
    }

    @Test
    public void groupRequestsMembersMuteLeaveAndDestroy() throws Exception {
        String dee = "dee" + tag;
        register(ann, bob, cid, dee);
        login(ann);
        String g = callAndWait("createGroup", "name", "g", "style", "public", "invitees", new JSONArray().put(bob))
                .getJSONObject("group").getString("groupId");
        call("addGroupListener");
        // bob is muted for 1000 ms; the sleep below lasts as long, after which his send succeeds
        // again.
        call("muteMembers", "groupId", g, "muteMembers", new JSONArray().put(bob), "muteMilliseconds", 1000);
        assertTrue(ret("muteMembers").getBoolean("status"));
        call("logout");
        login(bob);
        assertEquals("muteMember", ret("addGroupListener").getString("state"));
        call("sendText", "conversationId", g, "chatType", "groupChat", "text", "hush");
        // A muted member's group message fails with code 215.
        assertEquals(215, part(last("sendText"), 1).getInt("code"));
        Thread.sleep(1000);
        call("sendText", "conversationId", g, "chatType", "groupChat", "text", "again");
        assertTrue(ret("sendText").getBoolean("status"));
        call("logout");
        login(cid);
        // The join request is recorded for the owner and seen by ann's listener as
        // joinGroupReceive when she logs in.
        call("requestToJoinPublicGroup", "groupId", g, "aMessage", "please");
        assertTrue(ret("requestToJoinPublicGroup").getBoolean("status"));
        call("logout");
        login(ann);
        assertEquals("joinGroupReceive", ret("addGroupListener").getString("state"));
        call("declineJoinGroupRequest", "groupId", g, "username", cid, "reason", "full");
        assertTrue(ret("declineJoinGroupRequest").getBoolean("status"));
        call("approveJoinGroupRequest", "groupId", g, "username", cid);
        // After the decline there is no request left, so approving fails.
        assertFalse(ret("approveJoinGroupRequest").getBoolean("status"));
        call("addMembersToGroup", "groupId", g, "names", new JSONArray().put(cid).put(dee));
        call("removeMembersFromGroup", "groupId", g, "names", new JSONArray().put(cid).put(dee));
        assertTrue(ret("removeMembersFromGroup").getBoolean("status"));
        // Without "names" the removal fails with status false.
        call("removeMembersFromGroup", "groupId", g);
        assertFalse(ret("removeMembersFromGroup").getBoolean("status"));
        call("muteMembers", "groupId", g, "muteMembers", new JSONArray().put(bob), "muteMilliseconds", 60000);
        // Unmuting lifts the 60 000 ms mute at once, so bob can send again below.
        call("unmuteMembers", "groupId", g, "muteMembers", new JSONArray().put(bob));
        // After cid and dee were removed, the group info lists one member.
        assertEquals(1, callAndWait("getGroupInfo", "id", g).getJSONObject("group").getJSONArray("members").length());
        call("logout");
        login(bob);
        call("sendText", "conversationId", g, "chatType", "groupChat", "text", "free");
        assertTrue(ret("sendText").getBoolean("status"));
        call("leaveGroup", "groupId", g);
        assertTrue(ret("leaveGroup").getBoolean("status"));
        call("destroyGroup", "id", g);
        // bob has left and cannot destroy the group, which fails with code 603; the owner ann can.
        assertEquals(603, part(last("destroyGroup"), 1).getInt("code"));
        call("logout");
        login(ann);
        call("destroyGroup", "id", g);
        assertTrue(ret("destroyGroup").getBoolean("status"));
    }

    @Test
    public void unknownGroupFails() throws Exception {
        register(ann);
        login(ann);
        // An unknown group id fails with status false and code 600.
        JSONObject info = callAndWait("getGroupInfo", "id", "nosuch" + tag);
        assertFalse(info.getBoolean("status"));
        assertEquals(600, part(last("getGroupInfo"), 1).getInt("code"));
        call("joinPublicGroup", "groupId", "nosuch" + tag);
        assertEquals(600, part(last("joinPublicGroup"), 1).getInt("code"));
        // A group chat message to an unknown group also fails with code 600.
        call("sendText", "conversationId", "nosuch" + tag, "chatType", "groupChat", "text", "hi");
        assertEquals(600, part(last("sendText"), 1).getInt("code"));
    }
}
