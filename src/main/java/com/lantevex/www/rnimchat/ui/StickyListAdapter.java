/*
 * Adapts a list of member maps for a sticky-headers list. Each position yields a padded TextView
 * with the member's name and a grey header TextView with its letter. getHeaderId groups rows under
 * one header, so rows of one letter should be adjacent in the list. The caller's list is used
 * without copying, so changes to it need notifyDataSetChanged.
 */
package com.lantevex.www.rnimchat.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantevex.www.rnimchat.BTUserInfo;

import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Rows of group members under sticky letter headers. Each map holds "letter" (the header text),
 * "info" (a BTUserInfo) and "headerId" (the same for every row of one letter).
 */
public class StickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    private final List<Map<String, Object>> members;

    public StickyListAdapter(Context context, List<Map<String, Object>> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused, and padding and text are set again each time.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(30, 20, 30, 20);
        // The "info" value must be a BTUserInfo, or the cast throws ClassCastException.
        view.setText(((BTUserInfo) members.get(position).get("info")).getUserInfo().getName());
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(30, 5, 30, 5);
        view.setBackgroundColor(Color.LTGRAY);
        view.setText((String) members.get(position).get("letter"));
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // "headerId" must hold an Integer, which is unboxed and widened to long. A missing key
        // throws NullPointerException, and a Long value throws ClassCastException.
        return (Integer) members.get(position).get("headerId");
    }
}
