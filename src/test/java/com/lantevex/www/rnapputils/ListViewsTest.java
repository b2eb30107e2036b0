/*
 * Drives the two list views the way the JS side does. A manager creates each view,
 * updateProperties hands it a dataSource of groups built with Arguments, and the view is added to
 * a live activity and laid out. Item clicks and side-bar touches then go through the real views.
 * Assertions read row texts, colours and drawable resources, the scroll position a letter jumps
 * to, and the events JSHost records under topABListViewEvent and topUListViewEvent.
 */
package com.lantevex.www.rnapputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.react.JSHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.lantevex.www.btrn_android.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.ImageLoaderConfiguration;

/** RNABListView and RNUListView as JS drives them: dataSource prop, taps, side-bar letters. */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {
    private Activity activity;
    /**
     * The views take a themed context, here the React context paired with the live activity.
     */
    private ThemedReactContext ctx;

    @Before
    public void start() {
        // Host.start relaunches the activity and calls JSHost.clear before each test, so each test
        // starts from its own activity.
        activity = Host.start();
        ctx = new ThemedReactContext(Host.context(), activity);
        if (!ImageLoader.getInstance().isInited()) { // RNIMChat.initialize does this in the app
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(activity).build());
        }
    }

    /**
     * Alternates keys and values: map("code", "010", "state", 1) gives a string code and an int
     * state; any value that is neither Integer nor ReadableArray is cast to String.
     */
    static WritableMap map(Object... kv) {
        WritableMap m = Arguments.createMap();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof Integer) m.putInt(k, (Integer) v);
            else if (v instanceof ReadableArray) m.putArray(k, (ReadableArray) v);
            else m.putString(k, (String) v);
        }
        return m;
    }

    static WritableArray array(ReadableMap... items) {
        WritableArray a = Arguments.createArray();
        for (ReadableMap m : items) a.pushMap(m);
        return a;
    }

    /** Adds the view to the activity's screen and lets the window lay it out. */
    void layout(View v) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(v, new ViewGroup.LayoutParams(-1, -1));
        ShadowLooper.idleMainLooper();
    }

    static ListView inner(View sticky) {
        return (ListView) ((ViewGroup) sticky).getChildAt(0);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Touches letter index of the bar (count letters) through the window and lifts the finger. */
    static void touch(SideBar bar, int index, int count) {
        // Aims at the middle of the letter's band: with a 400-pixel bar and 4 letters, index 1 is
        // touched at y = 1.5 * 100 = 150.
        Host.tap(bar, bar.getWidth() / 2f, (index + 0.5f) * bar.getHeight() / count);
    }

    static Map<?, ?> last(String name) {
        return (Map<?, ?>) JSHost.last(name).data;
    }

    @Test
    public void abListRendersGroupsTapsAndJumpsToLetters() {
        // Thirty rows make group C long enough for the list to scroll until C's first row is on
        // top.
        WritableArray many = Arguments.createArray();
        for (int i = 0; i < 30; i++) many.pushMap(map("code", "c" + i, "state", 0, "name", "C" + i));
        RNABListViewManager manager = new RNABListViewManager();
        RNABListView view = manager.createView(ctx);
        // The layout 1 groups, 热门 and B, become the list's two grid headers; A and C are plain
        // rows.
        manager.updateProperties(view, map("dataSource", array(
                map("name", "热门", "layout", 1, "items", array(map("code", "010", "state", 1, "name", "北京"), map("code", "021", "state", 0, "name", "上海"))),
                map("name", "A", "layout", 0, "items", array(map("code", "a1", "state", 0, "name", "安庆"), map("code", "a2", "state", 1, "name", "鞍山"))),
                map("name", "B", "layout", 1, "items", array(map("code", "b1", "state", 0, "name", "北海"))),
                map("name", "C", "layout", 0, "items", many))));
        layout(view);
        // Built only to have a second data set alive while the first view is used.
        manager.updateProperties(manager.createView(ctx), map("dataSource", array(map("name", "X", "layout", 0, "items", many))));
        ListView list = inner(view.getChildAt(0));
        assertEquals(2, list.getHeaderViewsCount());
        // Child 0 is the first header, the 热门 grid under its title tab.
        View hot = list.getChildAt(0);
        assertEquals("热门", text(hot, R.id.city_classify_tab));
        GridView grid = hot.findViewById(R.id.hotcity);
        TextView beijing = grid.getChildAt(0).findViewById(R.id.hotcity_item);
        assertEquals("北京", beijing.getText().toString());
        // State 1 items are drawn in holo blue, state 0 items in black.
        assertEquals(activity.getColor(android.R.color.holo_blue_dark), beijing.getCurrentTextColor());
        assertEquals(activity.getColor(android.R.color.black), ((TextView) grid.getChildAt(1).findViewById(R.id.hotcity_item)).getCurrentTextColor());

        // A tap on a grid cell sends that item's code; position 1 is 上海.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("021", last("topABListViewEvent").get("data"));
        // Positions 0 and 1 are the headers, so A's rows sit at 2 and 3, and position 3 is 鞍山 with
        // code a2.
        list.performItemClick(list.getChildAt(3), 3, 3);
        JSHost.Event e = JSHost.last("topABListViewEvent");
        assertEquals(view.getId(), e.viewTag);
        assertEquals("click", ((Map<?, ?>) e.data).get("cmd"));
        assertEquals("a2", ((Map<?, ?>) e.data).get("data"));

        // "A" lists its rows after both grid headers, though grid "B" comes after it in the data;
        // the other list's letters are its own.
        touch(view.sideBar, 1, 4);
        // Letter 1 of 4 is A, whose first row is position 2.
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals("A", view.letterShowView.getText().toString());
        touch(view.sideBar, 3, 4);
        // C's rows start right after A's two, at position 4, and the pinned header, the second
        // child of the sticky view, now reads C.
        assertEquals(4, list.getFirstVisiblePosition());
        assertEquals("C", ((TextView) ((ViewGroup) view.getChildAt(0)).getChildAt(1)).getText().toString());
        // The big letter is hidden again once the finger lifts.
        assertEquals(View.INVISIBLE, view.letterShowView.getVisibility());
    }

    @Test
    public void abListStartingWithRowsScrollsAndJumpsOnScreen() {
        WritableArray m = Arguments.createArray(), n = Arguments.createArray();
        for (int i = 0; i < 15; i++) {
            m.pushMap(map("code", "m" + i, "state", 0, "name", "M" + i));
            n.pushMap(map("code", "n" + i, "state", 0, "name", "N" + i));
        }
        RNABListViewManager manager = new RNABListViewManager();
        RNABListView view = manager.createView(ctx);
        // Both groups are rows, so there are no headers: M holds positions 0 to 14 and N starts at
        // 15.
        manager.updateProperties(view, map("dataSource", array(map("name", "M", "layout", 0, "items", m), map("name", "N", "layout", 0, "items", n))));
        layout(view);
        ListView list = inner(view.getChildAt(0));
        // Before any touch, the pinned header names the first group.
        assertEquals("M", ((TextView) ((ViewGroup) view.getChildAt(0)).getChildAt(1)).getText().toString());
        touch(view.sideBar, 1, 2);
        assertEquals(15, list.getFirstVisiblePosition());
        assertEquals("N", ((TextView) ((ViewGroup) view.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    @Test
    public void uListRendersSectionsAndTapsToggleState() {
        RNUListViewManager manager = new RNUListViewManager();
        RNUListView view = manager.createView(ctx);
        // flags picks the rank text (1 群主, 2 管理员, absent hides it), and state picks the tag
        // drawable and what a tap does.
        manager.updateProperties(view, map("dataSource", array(
                map("name", "A", "title", "A组", "items", array(map("uid", "u1", "name", "Ann", "flags", 1, "state", 1, "op", 2),
                        map("uid", "u2", "flags", 2, "state", 3, "op", 1))),
                map("name", "B", "title", "B组", "items", array(map("uid", "u3", "state", 4))))));
        layout(view);
        ListView list = inner(view.listView);
        // Each section's first row carries the section header; u2's row has no header view at all.
        View ann = list.getChildAt(0), u2 = list.getChildAt(1), u3 = list.getChildAt(2);
        assertEquals("A组", text(ann, R.id.ulist_header));
        assertEquals("Ann", text(ann, R.id.ulist_name));
        assertEquals("群主", text(ann, R.id.ulist_range));
        assertNull(u2.findViewById(R.id.ulist_header));
        assertEquals("u2", text(u2, R.id.ulist_name));
        assertEquals("管理员", text(u2, R.id.ulist_range));
        assertEquals("B组", text(u3, R.id.ulist_header));
        assertEquals(View.GONE, u3.findViewById(R.id.ulist_range).getVisibility());
        ImageView tag = ann.findViewById(R.id.ulist_tag);
        assertEquals(R.drawable.ulist_select, shadowOf(tag));
        assertEquals(R.drawable.ulist_delete, shadowOf(u3.findViewById(R.id.ulist_tag)));

        // A tap toggles state 1 to 2 and back, swapping the drawable and sending the uid and new
        // state each time.
        list.performItemClick(ann, 0, 0);
        Map<?, ?> data = last("topUListViewEvent");
        assertEquals("u1", data.get("uid"));
        assertEquals(2, data.get("state"));
        assertEquals(R.drawable.ulist_selected, shadowOf(tag));
        list.performItemClick(ann, 0, 0);
        assertEquals(1, last("topUListViewEvent").get("state"));
        assertEquals(R.drawable.ulist_select, shadowOf(tag));
        // A state 3 row sends its state unchanged.
        list.performItemClick(u2, 1, 1);
        assertEquals("u2", last("topUListViewEvent").get("uid"));
        assertEquals(3, last("topUListViewEvent").get("state"));
        // A state 4 row sends nothing, so the event count stays the same.
        int sent = JSHost.named("topUListViewEvent").size();
        list.performItemClick(u3, 2, 2);
        assertEquals(sent, JSHost.named("topUListViewEvent").size());

        // Letter 1 of 2 is B, shown in the big letter view.
        touch(view.sideBar, 1, 2);
        assertEquals("B", view.showLetter.getText().toString());
    }

    @Test
    public void uListWithEmptyDataLeavesNoLetterToTouch() {
        RNUListViewManager manager = new RNUListViewManager();
        RNUListView view = manager.createView(ctx);
        manager.updateProperties(view, map("dataSource", array(map("name", "A", "title", "A组", "items", array(map("uid", "u1"))))));
        // Replacing the data with an empty array clears the letters too, so the touch below shows
        // none.
        manager.updateProperties(view, map("dataSource", array()));
        layout(view);
        touch(view.sideBar, 0, 1);
        assertEquals("", view.showLetter.getText().toString());
    }

    /**
     * The resource id the ImageView's drawable was created from, read through Robolectric's
     * drawable shadow.
     */
    private static int shadowOf(View image) {
        return org.robolectric.Shadows.shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
