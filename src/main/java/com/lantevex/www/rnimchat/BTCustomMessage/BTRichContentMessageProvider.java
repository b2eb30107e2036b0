/*
 * Supplies the conversation view for rich content messages. newView builds a vertical layout with
 * a title over a row holding an image and the content text, and keeps the three views in a
 * ViewHolder set as the layout's tag. bindView fills that holder for each message and loads the
 * image asynchronously through the SDK's image loader. The image view's tag records the URL last
 * bound to it, and the load callback checks it before setting the bitmap. The title doubles as the
 * summary text.
 */
package com.lantevex.www.rnimchat.BTCustomMessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.RichContentMessage;

/**
 * Draws a rich content message: its title, then its image beside its text. A tap is reported by
 * the conversation behavior listener that RNIMChat sets.
 */
@ProviderTag(messageContent = RichContentMessage.class)
public class BTRichContentMessageProvider extends IContainerItemProvider.MessageProvider<RichContentMessage> {

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        viewHolder.title = new TextView(context);
        viewHolder.image = new ImageView(context);
        viewHolder.content = new TextView(context);
        view.addView(viewHolder.title);
        view.addView(row);
        // The image is 120 by 120 pixels, since LayoutParams sizes are not scaled by screen
        // density.
        row.addView(viewHolder.image, new LinearLayout.LayoutParams(120, 120));
        row.addView(viewHolder.content);
        // The tag lets bindView reach the children of a recycled row without searching the layout.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, int i, RichContentMessage msg, UIMessage uiMessage) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        final String imgUrl = msg.getImgUrl();
        viewHolder.title.setText(msg.getTitle());
        viewHolder.content.setText(msg.getContent());
        // Clearing first keeps a recycled row from showing the previous message's picture while
        // loading, or when this message has no image.
        viewHolder.image.setImageDrawable(null);
        // The row may be bound to another message before the image arrives.
        viewHolder.image.setTag(imgUrl);
        // The tag is already set even for a missing URL. A row rebound from a message with URL a
        // to one with none holds tag null or "", so a's late completion fails the check and is
        // dropped.
        if (imgUrl == null || imgUrl.isEmpty()) {
            return;
        }
        ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View v) {
            }

            // A failed or cancelled load leaves the cleared image in place.
            @Override
            public void onLoadingFailed(String s, View v, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View v, Bitmap bitmap) {
                if (imgUrl.equals(viewHolder.image.getTag())) {
                    viewHolder.image.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View v) {
            }
        });
    }

    @Override
    public Spannable getContentSummary(RichContentMessage msg) {
        return new SpannableString(msg.getTitle());
    }

    @Override
    public void onItemClick(View view, int i, RichContentMessage msg, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, RichContentMessage msg, UIMessage uiMessage) {

    }

    /**
     * Inner and non-static, so each holder keeps a reference to its provider.
     */
    class ViewHolder {
        TextView title;
        ImageView image;
        TextView content;
    }
}
