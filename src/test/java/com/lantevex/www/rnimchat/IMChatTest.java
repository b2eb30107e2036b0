/*
 * Exercises RNIMChat against the in-memory RongServer: connection and logout, user and group
 * caches, sending, chat rooms, received messages and commands, unread counts and conversation
 * settings. Each test signs in its own uid through IM.start, then calls the module or delivers
 * messages, and reads either the newest JS event of a name or the newest callback result. Checks
 * made right after a call with no idle show that the call answers synchronously.
 */
package com.lantevex.www.rnimchat;

import static com.lantevex.www.rnimchat.IM.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.net.Uri;
import android.widget.EditText;

import com.facebook.react.JSHost;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongServer;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IMChatTest {

    @Test
    public void connectStatusAndLogout() {
        RNIMChat im = start("u1");
        ReadableMap e = last("RNIMConnect");
        // status 1 with error 0 is a signed-in connection; after logout, status reads 0.
        assertEquals(1, e.getInt("status"));
        assertEquals(0, e.getInt("error"));
        assertEquals("u1", e.getString("userid"));
        im.getConnectStatus(cb);
        idle();
        assertEquals(1, result());

        im.logoutIM();
        idle();
        assertEquals(0, last("RNIMConnect").getInt("status"));
        im.getConnectStatus(cb);
        idle();
        assertEquals(0, result());

        // A token never registered fails with error 1, and the event carries no userid key.
        im.connectIM("unknown-token");
        idle();
        assertEquals(1, last("RNIMConnect").getInt("error"));
        assertFalse(last("RNIMConnect").hasKey("userid"));
    }

    @Test
    public void userAndGroupListsFeedTheCaches() {
        RNIMChat im = start("u2");
        // uids go in as ints, and the caches key them as strings such as "30".
        im.updateUserList(list(map("uid", 30, "name", "bob", "tags", "T", "itag", "I"), map("uid", 31, "name", "amy")), "g1");
        im.updateGroupList(list(map("groupid", 9, "title", "Fans")));
        idle();
        // each member's own group nickname, name-itag-tags by every path: the list, the provider, the server's Add
        assertEquals("bob-I-T", RongIM.getInstance().getGroupUserInfo("g1", "30").getNickname());
        // g2 was never listed, yet the nickname still resolves through the provider.
        assertEquals("bob-I-T", RongIM.getInstance().getGroupUserInfo("g2", "30").getNickname());
        RongServer.deliver(ConversationType.GROUP, "g3", "30", notice("bob joined", "{\"op\":\"Add\",\"user\":{\"uid\":\"30\",\"name\":\"bob\",\"itag\":\"I\",\"tags\":\"T\"}}"));
        assertEquals("bob-I-T", RongIM.getInstance().getGroupUserInfo("g3", "30").getNickname());
        assertEquals("amy", RongIM.getInstance().getGroupUserInfo("g1", "31").getNickname());
        // Members are grouped under the capital of their name's first letter: bob under B, amy
        // under A.
        assertEquals("30", RNIMChat.groupMembers.get("B").get(0).getUserInfo().getUserId());
        assertEquals("31", RNIMChat.groupMembers.get("A").get(0).getUserInfo().getUserId());

        RongServer.deliver(ConversationType.GROUP, "9", "30", TextMessage.obtain("hi"));
        RongServer.deliver(ConversationType.PRIVATE, "31", "31", TextMessage.obtain("yo"));
        // Type 1 is private and type 3 is group. The private conversation with amy comes first,
        // titled from the user cache, and the group is titled from the group list.
        im.getConversationList(list(1, 3), cb);
        ReadableArray items = (ReadableArray) result();
        assertEquals("amy", items.getMap(0).getString("title"));
        assertEquals("yo", items.getMap(0).getString("lastmsg"));
        assertEquals("Fans", items.getMap(1).getString("title"));
    }

    @Test
    public void sendMessagesCarryTheirUsers() throws Exception {
        RNIMChat im = start("u3");
        im.updateUserInfo(map("uid", 3, "name", "Cat", "flags", 1, "icon", ""));
        idle();
        // Type 1 is private. The last map is the receiver, sent as user2 in the extra beside the
        // sender, user1, set by updateUserInfo.
        im.sendMessage(1, "40", "hello", map("uid", 40, "name", "Dan"));
        assertEquals("hello", last("RNIMSendMsg").getString("content"));
        TextMessage sent = (TextMessage) RongServer.messages(ConversationType.PRIVATE, "40").get(0).getContent();
        JSONObject extra = new JSONObject(sent.getExtra());
        assertEquals("Cat", extra.getJSONObject("user1").getString("name"));
        assertEquals("40", extra.getJSONObject("user2").getString("id"));

        im.sendImgTextMsg(1, "40", "Title", "Text", "http://127.0.0.1:9/i.png", "http://127.0.0.1:9/page");
        Message rich = RongServer.messages(ConversationType.PRIVATE, "40").get(1);
        assertEquals("http://127.0.0.1:9/page", ((RichContentMessage) rich.getContent()).getUrl());
        // The send event carries the rich message's text as its content.
        assertEquals("Text", last("RNIMSendMsg").getString("content"));
    }

    @Test
    public void chatRoomJoinInputAndQuit() throws Exception {
        RNIMChat im = start("u4");
        im.updateUserInfo(map("uid", 4, "name", "Dot", "flags", 0, "icon", ""));
        im.joinRoom("r1", 10, cb);
        idle();
        // joinRoom reports 0 on success.
        assertEquals(0, result());

        im.openChatInput(map("uid", 41, "name", "Eve"));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.chatroom_input);
        // The input's hint names the user being addressed.
        assertEquals("@Eve:", input.getHint().toString());
        input.setText("hey");
        dialog.findViewById(R.id.chatroom_send).performClick();
        // Send closes the dialog and posts the text to room r1, with the addressee as user2 in the
        // extra.
        assertFalse(dialog.isShowing());
        TextMessage said = (TextMessage) RongServer.messages(ConversationType.CHATROOM, "r1").get(0).getContent();
        assertEquals("hey", said.getContent());
        assertEquals("41", new JSONObject(said.getExtra()).getJSONObject("user2").getString("id"));

        im.quitRoom("r1", cb);
        assertEquals(0, result());
        // After the quit, RongServer lists no messages for the room.
        assertTrue(RongServer.messages(ConversationType.CHATROOM, "r1").isEmpty());
        im.quitRoom("r1", cb);
        // A second quit reports the value of NOT_IN_CHATROOM.
        assertEquals(RongIMClient.ErrorCode.NOT_IN_CHATROOM.getValue(), result());
    }

    /**
     * Builds an information notification whose extra holds a JSON command, read by its op key.
     */
    private static InformationNotificationMessage notice(String text, String extra) {
        InformationNotificationMessage m = InformationNotificationMessage.obtain(text);
        m.setExtra(extra);
        return m;
    }

    @Test
    public void receivedMessagesAndCommandsReachJs() {
        start("u5");
        ConversationType g = ConversationType.GROUP;
        TextMessage text = TextMessage.obtain("hi");
        text.setExtra("{\"user1\":{\"id\":\"50\"}}");
        RongServer.deliver(g, "g5", "50", text);
        // A text message reaches JS with its extra JSON as content, not its text "hi".
        assertEquals(text.getExtra(), last("RNIMRecvMsg").getString("content"));
        assertEquals("50", last("RNIMRecvMsg").getString("senduid"));
        RongServer.deliver(g, "g5", "50", ImageMessage.obtain(Uri.parse("file:///t"), Uri.parse("file:///i")));
        // Image and voice messages reach JS as fixed placeholder strings instead of their content.
        assertEquals("[图片]", last("RNIMRecvMsg").getString("content"));
        RongServer.deliver(g, "g5", "50", VoiceMessage.obtain(Uri.parse("file:///v"), 3));
        assertEquals("[语音]", last("RNIMRecvMsg").getString("content"));

        // An Add notice reaches JS both as a message and as an RNIMRecvCmd, and caches the user
        // under uid and under the capital F.
        RongServer.deliver(g, "g5", "51", notice("fay joined", "{\"op\":\"Add\",\"user\":{\"uid\":\"51\",\"name\":\"fay\"}}"));
        assertEquals("fay joined", last("RNIMRecvMsg").getString("content"));
        assertEquals("Add", last("RNIMRecvCmd").getString("name"));
        assertTrue(RNIMChat.userInfoMaps.containsKey("51"));
        assertEquals("51", RNIMChat.groupMembers.get("F").get(0).getUserInfo().getUserId());

        RongServer.deliver(g, "g5", "51", notice("fay left", "{\"op\":\"Quit\",\"user\":{\"uid\":\"51\"}}"));
        assertEquals("Quit", last("RNIMRecvCmd").getString("name"));
        // Quit drops the user from userInfoMaps.
        assertFalse(RNIMChat.userInfoMaps.containsKey("51"));

        // Invite raises no command event; it caches each invited user except the signed-in uid u5.
        int commands = JSHost.named("RNIMRecvCmd").size();
        RongServer.deliver(g, "g5", "53", notice("invited", "{\"op\":\"Invite\",\"users\":[{\"uid\":\"52\",\"name\":\"gus\"},{\"uid\":\"u5\"}]}"));
        assertEquals(commands, JSHost.named("RNIMRecvCmd").size());
        assertTrue(RNIMChat.userInfoMaps.containsKey("52"));
        assertFalse(RNIMChat.userInfoMaps.containsKey("u5"));

        RongServer.deliver(g, "g5", "53", notice("muted", "{\"op\":\"Mute\"}"));
        assertEquals("Mute", last("RNIMRecvCmd").getString("name"));
        // Mute reaches JS as its op name together with the raw JSON of the extra.
        assertEquals("{\"op\":\"Mute\"}", last("RNIMRecvCmd").getString("data"));
    }

    @Test
    public void unreadListRemovalAndNotificationStatus() {
        RNIMChat im = start("u6");
        RongServer.deliver(ConversationType.GROUP, "g6", "60", TextMessage.obtain("a"));
        RongServer.deliver(ConversationType.GROUP, "g6", "61", InformationNotificationMessage.obtain("b"));
        // This gives two group messages in g6 and one private message, so type 3 counts 2 unread
        // and types 1 and 3 together count 3.
        RongServer.deliver(ConversationType.PRIVATE, "62", "62", TextMessage.obtain("c"));
        im.getUnreadCount(list(3), cb);
        assertEquals(2, result());
        im.getUnreadCount(list(1, 3), cb);
        assertEquals(3, result());

        im.getConversationList(list(3), cb);
        ReadableMap item = ((ReadableArray) result()).getMap(0);
        assertEquals("g6", item.getString("target"));
        assertEquals(2, item.getInt("unread"));
        // The newest message in g6 is the notice from 61, so lastmsg and lastuid describe it.
        assertEquals("b", item.getString("lastmsg"));
        assertEquals("61", item.getString("lastuid"));

        im.clearMessagesUnreadStatus(3, "g6");
        im.getUnreadCount(list(3), cb);
        assertEquals(0, result());

        im.getConversationNotificationStatus(3, "g6", cb);
        // Notification status starts at 0 and then reads back what was set.
        assertEquals(0, result());
        im.setConversationNotificationStatus(3, "g6", 1);
        im.getConversationNotificationStatus(3, "g6", cb);
        assertEquals(1, result());

        im.removeConversation(3, "g6");
        im.getConversationList(list(1, 3), cb);
        // After g6 is removed, only the private conversation with 62 is left.
        assertEquals(1, ((ReadableArray) result()).size());
    }
}
