/*
 * Adapts two lists for a sticky-header list: cityList gives one row per position, and each row's
 * header id indexes headerList, whose map's "name" is the header text. Rows and headers are plain
 * TextViews, reused through convertView when possible. updateData swaps both lists together and
 * tells the list to redraw.
 */
package com.lantevex.www.rnapputils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/** RNABListView's rows: one city each, under the header of its group (the group's "name"). */
public class StickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    /**
     * Rows in display order; the list reads it directly, so changes must go through updateData.
     */
    private List<Citys> cityList;
    private List<Map<String, Object>> headerList;

    public StickyListAdapter(Context context, List<Citys> cityList, List<Map<String, Object>> headerList) {
        this.context = context;
        updateData(cityList, headerList);
    }

    /**
     * The lists are held, not copied; both are set in one call so header ids stay valid indexes
     * into headerList.
     */
    public void updateData(List<Citys> cityList, List<Map<String, Object>> headerList) {
        this.cityList = cityList;
        this.headerList = headerList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public Object getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different city after an update.
        return position;
    }

    /** A reused convertView keeps its params (it may still be the held sticky header); only a new one is styled. */
    private TextView textView(View convertView, int heightDp, int color) {
        if (convertView instanceof TextView) return (TextView) convertView;
        TextView tv = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Height in dp scaled by screen density, e.g. 44 dp is 88 px at density 2.
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (heightDp * density)));
        tv.setPadding((int) (15 * density), 0, 0, 0);
        tv.setGravity(android.view.Gravity.CENTER_VERTICAL);
        tv.setBackgroundColor(color);
        return tv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Citys city = cityList.get(position);
        TextView tv = textView(convertView, 44, 0xffffffff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // state 1 shows the city in blue, as in the grid groups.
        tv.setTextColor(context.getResources().getColor(city.getState() == 1 ? android.R.color.holo_blue_dark : android.R.color.black));
        tv.setText(city.getName());
        return tv;
    }

    @Override
    public long getHeaderId(int position) {
        // The group index; rows with equal values share one header.
        return cityList.get(position).getHeaderId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView tv = textView(convertView, 28, 0xffe8e8e8);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setTextColor(0xff666666);
        // The header id must be a valid index into headerList and the map's "name" must be a
        // String, or the lookup or cast throws.
        tv.setText((String) headerList.get((int) getHeaderId(position)).get("name"));
        return tv;
    }
}
