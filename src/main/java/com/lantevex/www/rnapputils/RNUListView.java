/*
 * Builds a sectioned user list with sticky headers and a letter side bar from a React data source,
 * and reports row taps back to JavaScript. setDataSource flattens groups into two lists handed to
 * the adapter: headers, holding each group's name, title and first-row index (fpos), and userList,
 * one map per row carrying its group index. Row clicks act on the row's op value, toggling and
 * reporting selection state. Side bar touches show the touched letter in the center and jump the
 * list to that group's first row; lifting the finger hides the letter.
 */
package com.lantevex.www.rnapputils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.SystemClock;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RNUListView extends RelativeLayout {

    private final String TAG = "RNUListView";
    StickyListHeadersListView listView;
    SideBar sideBar;
    TextView showLetter;//中央Textview
    /**
     * One map per row in display order, so a list position indexes it directly; setDataSource
     * clears and refills this same list object rather than replacing it.
     */
    List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
    List<Map<String, Object>> headers = new ArrayList<Map<String, Object>>();
    /**
     * Side bar labels, one per group in the same order as headers, so a touched letter index also
     * indexes headers.
     */
    String letters[] ;
    UListViewAdapter adapter = null;



    public RNUListView(Context context) {
        this(context,null);
    }
    public RNUListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setBackgroundColor(0xfff3f3f3);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and attached by addView at the end of this constructor.
        View view = inflater.inflate(R.layout.rnulistview, null);
        listView = (StickyListHeadersListView) view.findViewById(R.id.ulistview);
        adapter = new UListViewAdapter(context);
        adapter.setData(headers, userList);
        listView.setAdapter(adapter);
        listView.setDivider(getResources().getDrawable(R.drawable.list_diver));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                Map<String, Object> user = userList.get(position);
                // op and state are filled by setDataSource and default to 0 there, so rows without
                // an op ignore clicks.
                int op = (int)user.get("op");
                switch(op) {
                    case 0: break;
                    case 1: {
                        dispatchEvent("click", (String)user.get("uid"), (int)userList.get(position).get("state"));
                        break;
                    }
                    case 2: {
                        int state = (int)user.get("state");
                        ViewHolder holder = null;
                        // When the row's tag isn't a ViewHolder, the stored state still changes
                        // and the event is still sent; only the icon is left as it was.
                        if (v.getTag() instanceof ViewHolder) {
                            holder = (ViewHolder)v.getTag();
                        }
                        // Toggle between 1 and 2: a row in state 1 becomes 2 and the event reports
                        // 2, and the reverse reports 1.
                        if (state == 1) {
                            userList.get(position).put("state",2);
                            if (holder != null) {
                                holder.userTag.setImageResource(R.drawable.ulist_selected);
                            }

                            dispatchEvent("click", (String)user.get("uid"), 2);
                        } else if (state == 2) {
                            userList.get(position).put("state",1);
                            if (holder != null) {
                                holder.userTag.setImageResource(R.drawable.ulist_select);
                            }
                            dispatchEvent("click", (String)user.get("uid"), 1);
                        } else {
                            // Any other state, such as the default 0, is reported as 1 without
                            // changing the stored state or the icon.
                            dispatchEvent("click", (String)user.get("uid"), 1);
                        }
                        break;
                    }
                }
            }
        });




        sideBar = (SideBar) view.findViewById(R.id.ulist_sidebar);
        showLetter = (TextView) view.findViewById(R.id.ulist_center_letter);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(int letterPosition) {
                showLetter.setText(letters[letterPosition]);
                showLetter.setVisibility(View.VISIBLE);
                showLetter.invalidate();
                // Groups with no items never get an fpos, so touching their letter only shows it
                // without scrolling.
                if (letterPosition < headers.size()) {
                    if (headers.get(letterPosition).get("fpos") != null) {
                        listView.requestFocusFromTouch();
                        listView.setSelection((Integer) headers.get(letterPosition).get("fpos"));
                        listView.onLayoutChildren();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });


        sideBar.setOnTouchUpletterListener(new SideBar.OnTouchUpLetterListener() {
            @Override
            public void onTouchUpLetterListener() {
                showLetter.setVisibility(View.INVISIBLE);
                showLetter.invalidate();
            }
        });

        addView(view);
    }


    /**
     * cmd is always sent, uid and state only when uid is non-null. The event carries this view's
     * id and goes through the UIManager's dispatcher, which requires getContext() to be a
     * ReactContext.
     */
    public void dispatchEvent(String cmd,String uid,int state) {
        WritableMap params = Arguments.createMap();
        params.putString("cmd",cmd);
        if (uid != null) {
            params.putString("uid", uid);
            params.putInt("state",state);
        }
        RNUListViewEvent event = new RNUListViewEvent(getId(), SystemClock.nanoTime(), params);
        ReactContext reactContext = (ReactContext) getContext();
        UIManagerModule uiManager = reactContext.getNativeModule(UIManagerModule.class);
        EventDispatcher eventDispatcher = uiManager.getEventDispatcher();
        eventDispatcher.dispatchEvent(event);
    }

    public void setDataSource(ReadableArray parameter) {
        // Sized before the early return, so null or empty input still resets letters (and the
        // side bar's) to empty while the previous rows stay.
        letters = new String[parameter != null ? parameter.size() : 0];
        sideBar.setLetter(letters);

        if (parameter == null || parameter.size() == 0) {
            return;
        }
        // Drops the previous rows and headers in place before the new groups are added.
        if((userList != null || userList.size() > 0)) {
            userList.clear();
            if (headers != null) headers.clear();
        }
        for (int i=0;i<parameter.size();++i) {
            Map<String, Object> header = new HashMap<String, Object>();
            ReadableMap group = parameter.getMap(i);
            header.put("name",group.getString("name"));
            header.put("title",group.getString("title"));
            letters[i] = group.getString("name");

            ReadableArray items = group.getArray("items");
            for (int j =0;j<items.size();++j) {
                Map<String, Object> user = new HashMap<String, Object>();
                ReadableMap item = items.getMap(j);
                if (j == 0) {
                    // fpos is the row index of the group's first item: with groups of 3 and 2
                    // items, group 0 gets fpos 0 and group 1 gets fpos 3.
                    header.put("fpos",userList.size());
                }

                // headerid ties the row to its group's index in headers and letters.
                user.put("headerid", i);
                user.put("uid", item.getString("uid"));
                // A missing name falls back to the uid; flags, state and op default to 0 and icon
                // to an empty string.
                user.put("name", item.hasKey("name") ? item.getString("name") : item.getString("uid"));
                user.put("flags" , item.hasKey("flags") ? item.getInt("flags") : 0);
                user.put("icon", item.hasKey("icon") ? item.getString("icon") : "");
                user.put("state" , item.hasKey("state") ? item.getInt("state") : 0);
                user.put("op" , item.hasKey("op") ? item.getInt("op") : 0);
                userList.add(user);
            }
            headers.add(header);
        }

        // Sent again now that the array is filled; the call at the top only passed it sized and
        // empty.
        sideBar.setLetter(letters);
        // The adapter is normally the one made in the constructor; the else branch builds and
        // attaches a new one if it is missing.
        if (adapter != null) {
            adapter.setData(headers,userList);
        } else {
            adapter = new UListViewAdapter(getContext());
            listView.setAdapter(adapter);
            adapter.setData(headers,userList);
        }
        listView.onLayoutChildren();
    }

}
