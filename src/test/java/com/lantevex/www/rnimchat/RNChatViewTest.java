/*
 * Drives the RNChatView through its React view manager under Robolectric. Each test starts the
 * host activity, builds the view with Views.create, sends props with updateProperties and commands
 * with receiveCommand, then checks the rows the message adapter renders, the JS events that taps
 * raise, and the gift popups. Rows are read by rendering the adapter's view at a position and
 * taking the text of msg_html_textview, so assertions see the final styled text with its spans.
 * Work that finishes off the main looper is awaited with waitUntil; for the rest, idling the main
 * looper is enough.
 */
package com.lantevex.www.rnimchat;

import static com.lantevex.www.rnimchat.Views.array;
import static com.lantevex.www.rnimchat.Views.data;
import static com.lantevex.www.rnimchat.Views.field;
import static com.lantevex.www.rnimchat.Views.map;
import static com.lantevex.www.rnimchat.Views.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.react.JSHost;
import com.lantevex.www.btrn_android.Host;
import com.lantevex.www.btrn_android.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RNChatViewTest {
    private RNChatViewManager manager;
    private RNChatView view;

    /**
     * Runs before every test, so each one gets a fresh activity, manager and view with no rows
     * left from another test.
     */
    @Before
    public void start() {
        MainActivity activity = Host.start();
        manager = Host.viewManager("RNChatView");
        view = Views.create(activity, "RNChatView");
    }

    /** Runs what the test left queued, so the next Host.start can close this activity cleanly. */
    private void command(String name, Object msg) {
        // The name must be a key of the manager's commands map; the message goes in a one-element
        // array, the shape in which JS passes command arguments.
        manager.receiveCommand(view, manager.getCommandsMap().get(name), array(msg));
    }

    private CharSequence row(int i) {
        // Renders row i with no convert view, so the text comes from the adapter's current data
        // and not from a recycled list child.
        return ((TextView) view.msgAdapter.getView(i, null, view).findViewById(R.id.msg_html_textview)).getText();
    }

    private int rows() {
        return view.getMsgData().size();
    }

    private Object message(int uid, String text) {
        // A text message from user uid named "u" plus uid with flags 1; for example, message(3,
        // "m3") comes from "u3".
        return map("type", "text", "from", map("uid", uid, "name", "u" + uid, "flags", 1), "content", text);
    }

    @Test
    public void propsSetRoomLimitStyleAndPrivacy() {
        // With maxmsg 2 and three messages, the oldest is dropped, so row 0 ends with "m2";
        // fullscreen is seen as the list stacking from the bottom.
        manager.updateProperties(view, map("roomid", "room9", "maxmsg", 2, "fullscreen", true));
        for (int i = 1; i <= 3; i++) command("addMessage", message(i, "m" + i));
        assertEquals("room9", view.getRoomId());
        assertEquals(2, rows());
        assertTrue(row(0).toString().endsWith("m2"));
        assertTrue(((ListView) view.getChildAt(0)).isStackFromBottom());

        // Turning privacy on empties the rows already held.
        manager.updateProperties(view, map("privacy", true));
        assertEquals(0, rows());
        // an unset limit comes back as null: the default holds again
        manager.updateProperties(view, map("maxmsg", null));
        assertEquals(100, view.getMaxMsg());
    }

    @Test
    public void commandsAddRowsOfEachKind() throws Exception {
        // A message with a "to" user renders as sender, "@ ", receiver, ":  ", content, which
        // gives "Amy@ Bob:  hi".
        command("addMessage", map("type", "text", "from", map("uid", 7, "name", "Amy", "flags", 0),
                "to", map("uid", 8, "name", "Bob", "flags", 2), "content", "hi"));
        // Five commands but four rows: this message with empty content adds no row.
        command("addMessage", map("type", "text", "from", map("uid", 7), "content", ""));
        command("addNotice", map("content", "Be nice", "color", "#ff0000"));
        command("addJoinRoom", map("user", map("uid", 9, "name", "Cat")));
        command("addHtml", map("content", "<msg><span color=\"#00ff00\">gift from </span><user uid=\"7\" name=\"Amy\" flags=\"1\"/>"
                + "<gift name=\"Rose\" imgLink=\"drawable://" + R.drawable.fav + "\"/><span>!</span></msg>"));
        // waitUntil and not a plain idle, because the html row has a gift image to load before the
        // row is added.
        waitUntil(() -> rows() == 4);
        assertEquals("Amy@ Bob:  hi", row(0).toString());
        assertEquals("Be nice", row(1).toString());
        assertEquals("欢迎Cat进入聊天室", row(2).toString());
        Spanned html = (Spanned) row(3);
        assertEquals("gift from  AmyRose !", html.toString());
        assertEquals(2, html.getSpans(0, html.length(), ImageSpan.class).length); // owner badge, gift image
    }

    @Test
    public void htmlWithTextBetweenTagsAndAFailingGiftImageStillAddsTheRow() throws Exception {
        // Text between the tags, "sent" and the newlines, is not kept, and the gift image file
        // does not exist, yet the row still shows " Dan" and "Car".
        command("addHtml", map("content", "<msg>\n  <user uid=\"3\" name=\"Dan\"/> sent <gift name=\"Car\" imgLink=\"file:///no/such.png\"/>\n</msg>"));
        waitUntil(() -> rows() == 1);
        assertEquals(" DanCar", row(0).toString());
    }

    @Test
    public void htmlCommandsInOneBatchGiveTheirRowsInOrder() {
        command("addHtml", map("content", "<msg><span>first</span></msg>"));
        command("addHtml", map("content", "<msg><span>second</span></msg>"));
        // With no images to load, idling the main looper is enough for both rows to arrive, in the
        // order the commands were sent.
        Views.idle();
        assertEquals(2, rows());
        assertEquals("first", row(0).toString());
        assertEquals("second", row(1).toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text laid out as on a device, so a tap finds its span
    public void nameTapSendsUserCommandAndRowTapSendsClick() {
        command("addMessage", message(42, "hello"));
        Views.idle();
        ListView list = (ListView) view.getChildAt(0);
        View item = list.getChildAt(0);
        TextView text = item.findViewById(R.id.msg_html_textview);
        Spanned spanned = (Spanned) text.getText();
        // The first clickable span is the sender's name.
        ClickableSpan name = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        Layout layout = text.getLayout();
        // x is the layout offset of the middle character of the name span; adding the total
        // padding turns layout coordinates into view coordinates for the tap.
        float x = layout.getPrimaryHorizontal((spanned.getSpanStart(name) + spanned.getSpanEnd(name)) / 2);
        float y = (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        Host.tap(text, text.getTotalPaddingLeft() + x, text.getTotalPaddingTop() + y);
        assertEquals("user://42", data("RNIMUserCmd", "url"));
        assertNull(JSHost.last("topChatViewEvent"));

        Host.tap(text, text.getWidth() - 2, text.getTotalPaddingTop() + y); // past the text
        JSHost.Event e = JSHost.last("topChatViewEvent");
        // The row click carries the view's tag, cmd "click" and the sender uid as a string.
        assertEquals(view.getId(), e.viewTag);
        assertEquals("click", data("topChatViewEvent", "cmd"));
        assertEquals("42", data("topChatViewEvent", "data"));
        Host.tap(item, 2, 2); // the row's padding
        // The padding tap gives a second click event while the name command stays at one.
        assertEquals(2, JSHost.named("topChatViewEvent").size());
        assertEquals(1, JSHost.named("RNIMUserCmd").size());
    }

    private String giftShown(String window) {
        // Reads the popup and its gift view's userName by reflection, since the test has no other
        // handle on them; null means the window is hidden.
        PopupWindow w = (PopupWindow) field(view, window);
        return w.isShowing() ? (String) field(w.getContentView().findViewById(R.id.gift_view), "userName") : null;
    }

    private Object gift(String name, String icon) {
        // The sender's id and name are both the given name; price and position are the same for
        // every gift.
        return map("type", "gift", "from", map("id", name, "name", name, "icon", icon), "gift", map("price", 5.0, "x", 10, "y", 20));
    }

    @Test
    public void giftsPopUpInTurnAndQueue() throws Exception {
        String icon = "drawable://" + R.drawable.share;
        command("addGift", gift("Ann", icon));
        waitUntil(() -> ((PopupWindow) field(view, "giftWindow1")).isShowing());
        // Ann holds the first window, so Ben takes the second and Cid has to queue.
        command("addGift", gift("Ben", icon));
        command("addGift", gift("Cid", icon));
        Views.idle();
        assertEquals("Ann", giftShown("giftWindow1"));
        assertEquals("Ben", giftShown("giftWindow2"));
        // After 1100 ms of looper time both shown gifts have ended: Cid, the queued one, takes the
        // first window and the second closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Cid", giftShown("giftWindow1"));
        assertFalse(((PopupWindow) field(view, "giftWindow2")).isShowing());
    }

    @Test
    public void giftWhoseIconFailsStillShows() throws Exception {
        command("addGift", gift("Eve", "file:///no/such/icon.png"));
        // The test passes only if Eve shows within the wait, even though her icon cannot load.
        waitUntil(() -> "Eve".equals(giftShown("giftWindow1")));
    }
}
