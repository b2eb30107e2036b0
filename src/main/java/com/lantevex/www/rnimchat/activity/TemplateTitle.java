/*
 * Builds a horizontal title bar in code. A text back button sits on the left, a centred title
 * takes all spare width, and two image buttons sit on the right, with more2 placed left of more.
 * By default the back button finishes the hosting Activity. The setters replace the title text,
 * the images, their click handlers and the back handler.
 */
package com.lantevex.www.rnimchat.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar of the IM screens: a back button, the title and up to two menu images on the right.
 */
public class TemplateTitle extends LinearLayout {
    final TextView back;
    final TextView title;
    final ImageView more;
    final ImageView more2;

    public TemplateTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        back = new TextView(context);
        back.setText("返回");
        back.setPadding(20, 0, 20, 0);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        more = new ImageView(context);
        more2 = new ImageView(context);
        addView(back);
        // Zero width with weight 1 makes the title fill whatever the back button and images leave,
        // which pins them to the edges.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Added before more, so more2 sits to its left and more is the rightmost.
        addView(more2);
        addView(more);
        // Default back action: it finishes the context only when that is an Activity, otherwise
        // the click does nothing. setBackListener replaces it.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() instanceof android.app.Activity) {
                    ((android.app.Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    /** A resource id of 0 hides the image. */
    public void setMoreImg(int resId) {
        setImage(more, resId);
    }

    public void setMoreImgAction(OnClickListener listener) {
        more.setOnClickListener(listener);
    }

    public void setMoreImg2(int resId) {
        setImage(more2, resId);
    }

    public void setMoreImg2Action(OnClickListener listener) {
        more2.setOnClickListener(listener);
    }

    /**
     * Takes a View visibility constant. GONE gives the back button's space to the title, while
     * INVISIBLE keeps it.
     */
    public void setBackImgVisibility(int visibility) {
        back.setVisibility(visibility);
    }

    public void setBackListener(OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    /**
     * A non-zero id shows the view and loads the resource. For 0 the previous drawable stays set
     * and is only hidden.
     */
    private static void setImage(ImageView view, int resId) {
        view.setVisibility(resId == 0 ? GONE : VISIBLE);
        if (resId != 0) {
            view.setImageResource(resId);
        }
    }
}
