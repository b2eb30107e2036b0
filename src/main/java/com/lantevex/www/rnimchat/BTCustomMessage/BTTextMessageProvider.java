package com.lantevex.www.rnimchat.BTCustomMessage;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.TextMessage;

import org.json.JSONObject;

/**
 * Draws a text message as "sender@receiver: text", the names taken from the user1/user2 JSON
 * that sendMessage puts in the extra. Without an extra only the text is shown.
 */
@ProviderTag(messageContent = TextMessage.class)
public class BTTextMessageProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        return new TextView(context);
    }

    @Override
    public void bindView(View view, int i, TextMessage textMessage, UIMessage uiMessage) {
        ((TextView) view).setText(getContentSummary(textMessage));
    }

    @Override
    public Spannable getContentSummary(TextMessage textMessage) {
        String names = "";
        try {
            JSONObject extra = new JSONObject(textMessage.getExtra());
            names = userName(extra.optJSONObject("user1"));
            if (extra.has("user2")) {
                names += "@" + userName(extra.optJSONObject("user2"));
            }
            names += ": ";
        } catch (Exception e) {
            // no or unreadable extra: the text alone
        }
        return new SpannableString(names + textMessage.getContent());
    }

    /** The user's name, else the id. */
    private static String userName(JSONObject user) {
        return user == null ? "" : user.optString("name", user.optString("id"));
    }

    @Override
    public void onItemClick(View view, int i, TextMessage textMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, TextMessage textMessage, UIMessage uiMessage) {

    }
}
