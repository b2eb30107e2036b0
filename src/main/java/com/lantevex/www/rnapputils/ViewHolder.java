package com.lantevex.www.rnapputils;

import android.widget.ImageView;
import android.widget.TextView;

/** Views of one RNUListView row (layout ulist_item). */
class ViewHolder {
    TextView userName;
    ImageView userAvatar;
    ImageView userTag;
    TextView userRange;
}
