/*
 * Exercises three React Native pieces on the host activity: the RNPopupMenu module's popup, the
 * RNEmojiView panel and the RNInputView. showMenu calls showAt and takes the latest popup window
 * that Robolectric recorded, so checks read the real window, its content and its layout params.
 * Menu events are read back from JSHost as RNMenuOp entries, in the order they were sent.
 */
package com.lantevex.www.rnimchat;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.lantevex.www.rnimchat.Views.array;
import static com.lantevex.www.rnimchat.Views.data;
import static com.lantevex.www.rnimchat.Views.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.facebook.react.JSHost;
import com.golike.customviews.EmotionExtension;
import com.lantevex.www.btrn_android.Host;
import com.lantevex.www.btrn_android.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNPopupMenuEmojiInputTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Host.start();
    }

    private PopupWindow showMenu(int x, int y, int pos) {
        // Two items: cmd 1 with icon and text "Like", cmd 2 with an icon only.
        Host.module(RNPopupMenu.class).showAt(x, y, map("pos", pos, "items",
                array(map("cmd", 1, "icon", "fav", "text", "Like"), map("cmd", 2, "icon", "share"))));
        Views.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static WindowManager.LayoutParams placement(PopupWindow menu) {
        // The popup's root view holds the window layout params, whose x and y give where it was
        // placed.
        return (WindowManager.LayoutParams) menu.getContentView().getRootView().getLayoutParams();
    }

    @Test
    public void menuOpensOnItsSideWithIconsAndReportsShowClickHide() {
        PopupWindow menu = showMenu(500, 300, 1);
        LinearLayout items = (LinearLayout) menu.getContentView();
        assertEquals(LinearLayout.HORIZONTAL, items.getOrientation());
        assertEquals(R.style.Popupmenu_fromRight, menu.getAnimationStyle());
        // With pos 1 the menu's right edge sits on the anchor: a 500 anchor and a 120-pixel-wide
        // menu give x = 380.
        assertEquals(500 - items.getMeasuredWidth(), placement(menu).x);
        ImageView icon = items.getChildAt(1).findViewById(R.id.pop_menu_image);
        assertEquals(R.drawable.share, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The item without text keeps room for its label but hides it: INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, items.getChildAt(1).findViewById(R.id.pop_menu_text).getVisibility());

        items.getChildAt(1).performClick();
        Views.idle();
        assertFalse(menu.isShowing());
        List<String> ops = new ArrayList<>();
        // Each event becomes op plus cmd; an event without cmd prints "null", so "shownull" is a
        // show.
        for (JSHost.Event e : JSHost.named("RNMenuOp")) ops.add(((Map<?, ?>) e.data).get("op") + "" + ((Map<?, ?>) e.data).get("cmd"));
        assertEquals(List.of("shownull", "click2", "hidenull"), ops);

        menu = showMenu(500, 300, 3);
        items = (LinearLayout) menu.getContentView();
        assertEquals(LinearLayout.VERTICAL, items.getOrientation());
        // With pos 3 the items stack vertically and the menu's bottom edge sits on the anchor's y.
        assertEquals(300 - items.getMeasuredHeight(), placement(menu).y);

        // in the background no activity is current: no menu, no event
        getInstrumentation().callActivityOnPause(activity);
        showMenu(500, 300, 0);
        // Still the earlier window, so no new popup was made; the count of 4 is show, click and
        // hide from the first menu plus show from the second.
        assertSame(menu, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(4, JSHost.named("RNMenuOp").size());
        // Resumed so the activity is left in its normal state for teardown.
        getInstrumentation().callActivityOnResume(activity);
    }

    @Test
    public void emojiTapAndDeleteReachJs() {
        EmotionExtension panel = Views.create(activity, "RNEmojiView");
        Views.create(activity, "RNEmojiView"); // a second panel does not take the first one's taps
        int keys = panel.getAdapter().getCount();
        // Position 0 sends the emoji that the adapter holds at item 0.
        panel.performItemClick(null, 0, 0);
        assertEquals(panel.getId(), JSHost.last("topEmojiViewEvent").viewTag);
        assertEquals(panel.getAdapter().getItem(0), data("topEmojiViewEvent", "emoid"));
        // The last key sends an empty emoid, which the JS side gets instead of an emoji.
        panel.performItemClick(null, keys - 1, keys - 1);
        assertEquals("", data("topEmojiViewEvent", "emoid"));
    }

    @Test
    public void inputViewIsAnEditTextOnTheActivity() {
        View input = Views.create(activity, "RNInputView");
        EditText text = (EditText) input;
        text.setText("hello");
        assertEquals("hello", text.getText().toString());
        assertSame(activity, text.getContext());
    }
}
