/*
 * Shows grouped items as a list with sticky group headers, a letter side bar on the right, and a
 * large letter in the centre while the bar is touched. setDataSource turns each input group either
 * into a grid view added as a list header (layout 1) or into plain rows in cityList. It records in
 * headerList the list position where each group starts. Touching a side bar letter jumps the list
 * to that group's position. Tapping a grid cell or a row sends a "click" event with the item's
 * code to React through the UI manager's event dispatcher.
 */
package com.lantevex.www.rnapputils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantevex.www.rnapputils.datetimepicker.MyGridView;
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

public class RNABListView extends RelativeLayout {
    private final String TAG = "RNABListView";
    private List<Map<String, Object>> headerList;//ListView头部区域列表
    /**
     * Rows of every non-grid group, in input order; a row's list position is its index here plus
     * countGridView, since grid headers come first.
     */
    private List<Citys> cityList;
    /**
     * Each setDataSource replaces it, with one entry per input group in the same order as
     * headerList.
     */
    public String[] letterIndex;
    SideBar sideBar;
    TextView letterShowView;
    View centerLetterView;
    /**
     * Number of grid header views, which is also the offset between list positions and cityList
     * indexes.
     */
    private int countGridView = 0;
    private StickyListHeadersListView sListView;
    private Context context;
    LayoutInflater inflater;
    DisplayMetrics display;
    List<View> listHeaderViews;
    private RelativeLayout.LayoutParams letterParams;
    private RelativeLayout.LayoutParams listParams;
    StickyListAdapter stickyListAdapter;

    public RNABListView(Context context) {
        super(context);
        this.context = context;
        cityList = new ArrayList<>();
        headerList = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        centerLetterView = inflater.inflate(R.layout.lettershow, null);
        letterShowView = (TextView) centerLetterView.findViewById(R.id.letterShowView);
        display = getResources().getDisplayMetrics();

        listHeaderViews = new ArrayList<>();

        sListView = new StickyListHeadersListView(context);
        sListView.setDivider(null);
        sListView.setVerticalScrollBarEnabled(false);
        sListView.setDrawingListUnderStickyHeader(true);
        sListView.setAreHeadersSticky(true);
        sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below countGridView are grid headers, which handle their own clicks;
                // with 2 grids, for example, position 5 maps to cityList index 3.
                if (position > countGridView - 1) {
                    dispatchEvent("click", cityList.get(position - countGridView).getCode());
                }
            }
        });

        addView(sListView);
        // letterIndex is null until this view has received data.
        sideBar = new SideBar(context , letterIndex);
        listParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sListView.setLayoutParams(listParams);
        addView(centerLetterView);
        setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams sidebarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sidebarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sidebarParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sideBar.setLayoutParams(sidebarParams);
        addView(sideBar);
        final RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerLetterView.setLayoutParams(viewParams);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(int i) {
                // The index i is shared by letterIndex and headerList, since both are filled in
                // input group order.
                letterShowView.setText(letterIndex[i]);
                letterShowView.setVisibility(VISIBLE);
                letterShowView.invalidate();
                // A group with no position (an empty row group, or one whose parsing failed) only
                // shows its letter and does not scroll.
                if(headerList.get(i).get("position") != null) {
                    sListView.requestFocusFromTouch();
                    sListView.setSelection((Integer) headerList.get(i).get("position"));
                    sListView.onLayoutChildren();
                    stickyListAdapter.notifyDataSetChanged();
                }
            }
        });
        sideBar.setOnTouchUpletterListener(new SideBar.OnTouchUpLetterListener() {
            @Override
            public void onTouchUpLetterListener() {
                // Hides the centre letter once the finger leaves the side bar.
                letterShowView.setVisibility(INVISIBLE);
                letterShowView.invalidate();
                invalidate();
            }
        });
    }
    /**
     * The event carries cmd and, when data is not null, data; it is addressed by this view's id,
     * and the context must be a ReactContext for the cast to succeed.
     */
    public void dispatchEvent(String cmd, String data) {
        WritableMap event = Arguments.createMap();
        event.putString("cmd", cmd);
        if(data != null) {
            event.putString("data", data);
        }
        RNABListViewEvent e = new RNABListViewEvent(getId(), SystemClock.nanoTime(), event);
        ReactContext reactContext = (ReactContext) getContext();
        EventDispatcher eventDispatcher = reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        eventDispatcher.dispatchEvent(e);
    }
    public void setDataSource(ReadableArray array) {
        // Resets all per-call state, so each call replaces the previous data entirely.
        countGridView = 0;
        cityList.clear();
        headerList.clear();
        this.letterIndex = new String[array.size()];
        // Header views from an earlier call are removed first, otherwise the old grids would stay
        // above the new list.
        if(sListView.getHeaderViewsCount() > 0 && listHeaderViews.size() > 0) {
            for(int i=0; i<listHeaderViews.size(); i++) {
                sListView.removeHeaderView(listHeaderViews.get(i));
            }
            listHeaderViews.clear();
        }
        for(int i=0; i<array.size(); i++) {
            ReadableMap rMap = array.getMap(i);
            Map<String, Object> headerMap = new HashMap<>();
            headerMap.put("name", rMap.getString("name"));
            letterIndex[i] = rMap.getString("name");
            // A failure while reading a group is printed and skipped, but its headerMap is still
            // added below, keeping headerList aligned with letterIndex.
            try {
                ReadableArray cityArray = rMap.getArray("items");
                // Layout 1 makes the group a grid header; any other value makes its items ordinary
                // rows.
                if (rMap.getInt("layout") == 1) {
                    List<Map<String, Object>> citysName = new ArrayList<>();
                    for(int j=0; j<cityArray.size(); j++) {
                        ReadableMap cityMap = cityArray.getMap(j);
                        Map<String, Object> map = new HashMap<>();
                        map.put("code", cityMap.getString("code"));
                        map.put("state", cityMap.getInt("state"));
                        map.put("name", cityMap.getString("name"));
                        citysName.add(map);
                    }
                    //组头View
                    LayoutInflater inflater = LayoutInflater.from(this.context);
                    View view = inflater.inflate(R.layout.hotcitys, null);
                    final TextView cityClassifyTab = (TextView) view.findViewById(R.id.city_classify_tab);
                    cityClassifyTab.setText(rMap.getString("name"));
                    final MyGridView gridView = (MyGridView)view.findViewById(R.id.hotcity);
                    gridView.setAdapter(new GridViewAdapter(citysName));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // citysName is captured per group, so each grid reports codes from its
                            // own items.
                            dispatchEvent("click", (String)citysName.get(position).get("code"));
                        }
                    });
                    // Post-increment: the first grid header gets position 0 and the next gets 1,
                    // matching their order among the list's header views.
                    headerMap.put("position", countGridView++);
                    listHeaderViews.add(view);
                } else {
                    for (int j = 0; j < cityArray.size(); j++) {
                        ReadableMap cityMap = cityArray.getMap(j);
                        Citys city = new Citys();
                        city.setName(cityMap.getString("name"));
                        city.setCode(cityMap.getString("code"));
                        city.setState(cityMap.getInt("state"));
                        city.setHeaderName(rMap.getString("name"));
                        // Every row of a group carries the group's input index and name as its
                        // header data.
                        city.setHeaderId(i);
                        city.setLayout(0);
                        cityList.add(city);
                        // A group's jump target is its first row: its cityList index plus the
                        // count of all grid headers, added once every group is read. For example,
                        // 2 grids and 10 earlier rows give position 12.
                        if(j == 0)
                            headerMap.put("row", cityList.size() - 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            headerList.add(headerMap);
        }
        // Every grid header stands before all rows, whatever the group order.
        for (Map<String, Object> h : headerList) {
            if (h.get("row") != null) h.put("position", (Integer) h.get("row") + countGridView);
        }
        // Headers are added in group order after the loop, so their list positions match the
        // counter values stored above.
        for(int i=0; i<listHeaderViews.size(); i++) {
            sListView.addHeaderView(listHeaderViews.get(i));
        }
        // The adapter is created and set only once; later calls only hand it the new lists.
        if(stickyListAdapter != null) {
            stickyListAdapter.updateData(cityList, headerList);
        } else {
            stickyListAdapter = new StickyListAdapter(context, cityList, headerList);
            sListView.setAdapter(stickyListAdapter);
            stickyListAdapter.updateData(cityList, headerList);
        }
        // Each call hands the side bar the new letters.
        sideBar.setLetter(letterIndex);
        stickyListAdapter.notifyDataSetChanged();
        sListView.onLayoutChildren();
    }
    /**
     * Converts a value in the given TypedValue unit to pixels; for example, 80 dip on a density-2
     * screen gives 160.
     */
    public float getRawSize(int type, float value){
        Resources res = getResources();
        return TypedValue.applyDimension(type, value, res.getDisplayMetrics());
    }
    /**
     * Adapts one grid group's item maps, each holding code, state and name, to fixed-size text
     * cells.
     */
    class GridViewAdapter extends BaseAdapter {
        private List<Map<String, Object>> hotCitysName;
        /**
         * Cell width is a third of the screen width minus 80 dip, floored; on a 1080 px screen at
         * density 3, (1080 - 240) / 3 = 280 px.
         */
        private long textViewWidth = ((long)Math.floor((display.widthPixels - getRawSize(TypedValue.COMPLEX_UNIT_DIP, 80))/3));
        public GridViewAdapter(List<Map<String, Object>> citysName) {
            this.hotCitysName = citysName;
        }
        @Override
        public int getCount() {
            return hotCitysName.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Views are inflated only when none is recycled, and the holder keeps the TextView so
            // that reuse skips findViewById.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.hotcity_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.hotcity_item);
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams((int)textViewWidth, (int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 40));
                holder.textView.setLayoutParams(textViewParams);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The colour is reset every time because a recycled view may still be blue from an
            // item with state 1.
            holder.textView.setTextColor(getResources().getColor(android.R.color.black));
            if((Integer)hotCitysName.get(position).get("state") == 1)
                holder.textView.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
            holder.textView.setText((String) hotCitysName.get(position).get("name"));
            return convertView;
        }
        class ViewHolder {
            TextView textView;
        }
    }
}
