/*
 * Tests the IM module's conversation screens against the in-memory RongServer. Each test starts
 * the IM for one user, asks RNIMChat to open a conversation or a chat room, and then opened checks
 * the view intent that the last RNActivity started, resolves it through the package manager and
 * builds ConversationActivity with that same intent. The tests then drive the title bar, the
 * fragment's list, input and send button, the mention picker and notification rows, and check the
 * RNIMUserCmd and RNIMSendMsg events sent to JS.
 */
package com.lantevex.www.rnimchat.activity;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.lantevex.www.rnimchat.IM.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.react.JSHost;
import com.lantevex.www.btrn_android.Host;
import com.lantevex.www.rnapputils.RNActivity;
import com.lantevex.www.rnapputils.RNRootView;
import com.lantevex.www.rnimchat.BTCustomMessage.BTInformationNotificationProvider;
import com.lantevex.www.rnimchat.R;
import com.lantevex.www.rnimchat.RNIMChat;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongServer;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    /** The conversation screen the last view intent opens, as Android would route it. */
    private static ConversationActivity opened(Activity from, String uri) {
        // Takes the intent off the shadow's queue, so a later call sees the next one started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(uri, intent.getData().toString());
        // Resolving through the package manager checks that the rong URI matches
        // ConversationActivity's intent filter, not just that an intent was sent.
        assertEquals(ConversationActivity.class.getName(),
                from.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup runs create, start and resume, so the views exist when the test looks them up.
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
    }

    @Test
    @Config(qualifiers = "tr") // a Turkish device upper-cases "private" with a dotted I
    public void openConversationWithMenusRetitleAndFinish() {
        RNIMChat im = start("u7");
        // The first menu has a cmd and goes on the more button; the second has sub-items and opens
        // a popup from more2.
        im.openConversation(map("type", 1, "target", "70", "title", "Chat", "topview", "Top", "topheight", 48, "menus", list(
                map("icon", "share", "cmd", 5),
                map("icon", "more", "sub", list(map("text", "A", "cmd", 7), map("text", "B", "cmd", 8))))));
        idle();
        ConversationActivity c = opened(RNActivity.lastActivity(),
                "rong://com.lantevex.www.btrn_android/conversation/private?targetId=70&title=Chat");
        TemplateTitle title = c.findViewById(R.id.chat_title);
        assertEquals("Chat", title.title.getText().toString());

        title.more.performClick();
        // The url carries the menu cmd as a string.
        assertEquals("5", last("RNIMUserCmd").getString("url"));
        title.more2.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ((ViewGroup) menu.getContentView()).getChildAt(1).findViewById(R.id.con_item_text).performClick();
        assertEquals("8", last("RNIMUserCmd").getString("url"));
        assertFalse(menu.isShowing());

        im.setConversationTitle("Renamed");
        idle();
        assertEquals("Renamed", title.title.getText().toString());
        im.finishConversation();
        assertTrue(c.isFinishing());
        // the top view's React application stops with the screen
        View top = ((ViewGroup) c.findViewById(R.id.chat_toplayout)).getChildAt(0);
        assertEquals("Top", ((RNRootView) top).getJSModuleName());
        getInstrumentation().callActivityOnDestroy(c);
        // Destroying the screen unmounts the root tag that belongs to the top view.
        assertEquals(top.getId(), JSHost.last("unmountApplicationComponentAtRootTag").viewTag);
    }

    @Test
    public void enterChatRoomOpensTheRoom() {
        RNIMChat im = start("u8");
        // param is static and so shared between tests; clearing it keeps this test from starting
        // with one left by another.
        ConversationActivity.param = null;
        im.enterChatRoom("r8", "Room");
        idle();
        ConversationActivity c = opened(RNActivity.lastActivity(),
                "rong://com.lantevex.www.btrn_android/conversation/chatroom?targetId=r8&title=Room");
        assertEquals("Room", ((TemplateTitle) c.findViewById(R.id.chat_title)).title.getText().toString());
        View[] parts = parts(c);
        ((EditText) parts[1]).setText("hi all");
        parts[2].performClick();
        // Send stores a TextMessage on the server under the chat-room type and id, and also
        // reports its content to JS.
        assertEquals("hi all", ((TextMessage) RongServer.messages(ConversationType.CHATROOM, "r8").get(0).getContent()).getContent());
        assertEquals("hi all", last("RNIMSendMsg").getString("content"));
    }

    /** The conversation fragment's list, input and send button. */
    private static View[] parts(ConversationActivity c) {
        // Child 0 of the fragment's root is the list, and child 1 is the input bar, holding the
        // text field and then the send button.
        ViewGroup root = (ViewGroup) c.getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
        ViewGroup bar = (ViewGroup) root.getChildAt(1);
        return new View[] {root.getChildAt(0), bar.getChildAt(0), bar.getChildAt(1)};
    }

    @Test
    public void conversationShowsMessagesAndSends() {
        RNIMChat im = start("u11");
        // Both messages reach the server before the screen opens, so the list shows them on open.
        RongServer.deliver(ConversationType.PRIVATE, "110", "110", TextMessage.obtain("hello"));
        RongServer.deliver(ConversationType.PRIVATE, "110", "110", RichContentMessage.obtain("T", "C", "", "http://127.0.0.1:9/r"));
        im.openConversation(map("type", 1, "target", "110", "title", "P"));
        idle();
        ConversationActivity c = opened(RNActivity.lastActivity(),
                "rong://com.lantevex.www.btrn_android/conversation/private?targetId=110&title=P");
        View[] parts = parts(c);
        ListView list = (ListView) parts[0];
        assertEquals(2, list.getCount());
        ViewGroup rich = (ViewGroup) list.getAdapter().getView(1, null, list);
        // Tapping the rich row sends ImgTextMsgClick with the message's url.
        list.performItemClick(rich, 1, 0);
        assertEquals("ImgTextMsgClick", last("RNIMUserCmd").getString("type"));
        assertEquals("http://127.0.0.1:9/r", last("RNIMUserCmd").getString("url"));
        rich.getChildAt(0).performClick();
        assertEquals("user://110", last("RNIMUserCmd").getString("url"));

        TemplateTitle title = c.findViewById(R.id.chat_title);
        // Typing with TextMessage's object name shows the typing text in place of the title;
        // typing with null puts "P" back.
        RongServer.typing(ConversationType.PRIVATE, "110", "110", TextMessage.class.getAnnotation(MessageTag.class).value());
        idle();
        assertEquals("对方正在输入...", title.title.getText().toString());
        RongServer.typing(ConversationType.PRIVATE, "110", "110", null);
        idle();
        assertEquals("P", title.title.getText().toString());

        ((EditText) parts[1]).setText("reply");
        parts[2].performClick();
        assertEquals("reply", last("RNIMSendMsg").getString("content"));
        // The sent reply becomes a third row.
        assertEquals(3, list.getCount());
    }

    @Test
    public void mentionListsMembersByLetterAndPicksOne() {
        RNIMChat im = start("u9");
        im.updateUserList(list(map("uid", 90, "name", "bob"), map("uid", 91, "name", "amy"), map("uid", 92, "name", "ben")), "g9");
        // Type 3 opens a group, the "group" path in the URI, with the members set for g9.
        im.openConversation(map("type", 3, "target", "g9", "title", "G"));
        idle();
        ConversationActivity c = opened(RNActivity.lastActivity(),
                "rong://com.lantevex.www.btrn_android/conversation/group?targetId=g9&title=G");
        EditText input = (EditText) parts(c)[1];
        input.append("hi ");
        // "@" typed as its own append opens MentionedMemberActivity.
        input.append("@");
        Intent pick = shadowOf(c).getNextStartedActivity();
        assertEquals(MentionedMemberActivity.class.getName(), pick.getComponent().getClassName());
        MentionedMemberActivity m = Robolectric.buildActivity(MentionedMemberActivity.class, pick).setup().get();
        ListView rows = (ListView) ((ViewGroup) m.findViewById(R.id.memtion_groupmembers)).getChildAt(0);
        assertEquals(3, rows.getCount());
        // amy heads the list under "A"; locationHeader gives the first row for each letter, with B
        // at row 1 and no C, shown as -1.
        assertEquals("A", m.memberList.get(0).get("letter"));
        assertEquals(1, m.locationHeader[1]);
        assertEquals(-1, m.locationHeader[2]);
        // Row 2 holds ben; picking him puts his name and a space after the typed "@" and closes
        // the picker.
        rows.performItemClick(null, 2, 2);
        assertEquals("hi @ben ", input.getText().toString());
        assertTrue(m.isFinishing());
    }

    private static View row(BTInformationNotificationProvider p, String text, String extra) {
        InformationNotificationMessage msg = InformationNotificationMessage.obtain(text);
        msg.setExtra(extra);
        // A row built the way the list would build it, with no parent, position 0 and no
        // container.
        View v = p.newView(RNActivity.lastActivity(), null);
        p.bindView(v, 0, msg, null);
        return v.findViewById(R.id.htmlntf_text);
    }

    @Test
    public void informationNotificationRows() {
        start("u10");
        BTInformationNotificationProvider p = new BTInformationNotificationProvider();
        // The current user u10 is shown as 您 and the other invitees by name; with only u10
        // invited, just 您 is left.
        TextView invite = (TextView) row(p, "x", "{\"op\":\"Invite\",\"inviter\":{\"uid\":\"100\",\"name\":\"Ann\"},"
                + "\"users\":[{\"uid\":\"u10\"},{\"uid\":\"101\",\"name\":\"Ben\"}]}");
        assertEquals("您关注的“Ann”邀请您和“Ben”进入本群", invite.getText().toString());
        invite = (TextView) row(p, "x", "{\"op\":\"Invite\",\"inviter\":{\"uid\":\"100\",\"name\":\"Ann\"},\"users\":[{\"uid\":\"u10\"}]}");
        assertEquals("您关注的“Ann”邀请您进入本群", invite.getText().toString());

        // Two link rows are bound in turn; the older one still sends its own url and type, so each
        // row keeps its own link.
        View older = row(p, "see page one", "{\"op\":\"link\",\"url\":\"http://127.0.0.1:9/1\",\"type\":\"news\",\"pos\":4,\"len\":4}");
        row(p, "see page two", "{\"op\":\"link\",\"url\":\"http://127.0.0.1:9/2\",\"type\":\"news\",\"pos\":4,\"len\":4}");
        older.performClick();
        assertEquals("http://127.0.0.1:9/1", last("RNIMUserCmd").getString("url"));
        assertEquals("news", last("RNIMUserCmd").getString("type"));
    }
}
