// Stands in for the golike chat-views library's EmotionExtension: a grid of emoji whose last key deletes.
package com.golike.customviews;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.golike.customviews.emoticon.IEmojiItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class EmotionExtension extends GridView {
    public static final String DELETE_KEY = "\u232B";

    public EmotionExtension(Activity activity, final IEmojiItemClickListener listener) {
        super(activity);
        ChatViewManger.init(activity);
        final List<String> keys = new ArrayList<>(ChatViewManger.emojis);
        keys.add(DELETE_KEY);
        setNumColumns(8);
        setGravity(Gravity.CENTER);
        setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, keys) {
            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setGravity(Gravity.CENTER);
                return v;
            }
        });
        setOnItemClickListener((parent, view, position, id) -> {
            if (position == keys.size() - 1) listener.onDeleteClick();
            else listener.onEmojiClick(keys.get(position));
        });
    }
}
