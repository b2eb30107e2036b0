/*
 * Renders information notifications in a RongIM conversation as a centred text bubble, choosing
 * the text from a JSON object in the message's extra field. newView inflates the layout and keeps
 * its TextView in a ViewHolder stored as the view's tag. bindView reads op from the JSON and
 * either builds an invitation sentence from the inviter and users, or colours a range of the
 * message and makes the bubble send a URL command. Any missing or malformed piece leads to
 * setDefaultData, which shows the raw message. Each path sets the background, text colour and
 * click listener, so a recycled view keeps none of the previous item's.
 */
package com.lantevex.www.rnimchat.BTCustomMessage;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantevex.www.rnimchat.R;
import com.lantevex.www.rnimchat.RNIMChat;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ties the provider to InformationNotificationMessage and lays each item out centred, with no
 * portrait, progress or warning indicator, and with no sender name in the summary.
 */
@ProviderTag(
        messageContent = InformationNotificationMessage.class,
        showPortrait = false,
        showSummaryWithName = false,
        showProgress = false,
        showWarning = false,
        centerInHorizontal = true
)
public class BTInformationNotificationProvider extends IContainerItemProvider.MessageProvider {


    /**
     * Inflates the item layout with no parent and keeps the TextView in a ViewHolder set as the
     * tag; bindView reads that tag back, so it only works on views made here.
     */
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.htmlntf_show, null);
        viewHolder.showMessage = (TextView) view.findViewById(R.id.htmlntf_text);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Picks a rendering from the JSON in extra. No extra, invalid JSON, a missing op, missing
     * required keys and an unknown op all end in setDefaultData, which shows the plain message
     * text.
     */
    @Override
    public void bindView(View view, int i, MessageContent messageContent, UIMessage uiMessage) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        final InformationNotificationMessage msg = (InformationNotificationMessage) messageContent;
        String extra = msg.getExtra();
        JSONObject opJson;
        String op = null;
        // An absent or empty extra means a plain notification, so parsing is not attempted.
        if (extra == null || extra.isEmpty()) {
            setDefaultData(viewHolder, msg);
            return;
        }
        try {
            opJson = new JSONObject(msg.getExtra());
        } catch (JSONException je) {
            setDefaultData(viewHolder, msg);
            je.printStackTrace();
            return;
        }

        // getString throws when the key is absent; that is caught, so op stays null and the check
        // below falls back to plain text.
        try {
            op = opJson.getString("op");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (op == null) {
            setDefaultData(viewHolder, msg);
            return;
        }
        // op is compared case-sensitively, and only "Invite" and "link" have their own renderings.
        if (op.equals("Invite")) {
            JSONObject inviter = null;
            String inviterId = null;
            String inviterName = null;
            JSONArray users = null;
            String[] invitedusers;

            // The current user's id decides two things below: whether the inviter is the reader,
            // and which invited entries become "您".
            String me = RongIM.getInstance().getCurrentUserId();

            // The inviter object and its uid are required; without them no sentence can be built,
            // so the plain text is shown.
            try {
                inviter = opJson.getJSONObject("inviter");
                inviterId = inviter.getString("uid");
            } catch (JSONException e) {
                setDefaultData(viewHolder, msg);
                return;
            }

            // A missing name is not fatal: the uid is shown in its place.
            try {
                inviterName = inviter.getString("name");

            } catch (JSONException e) {
                inviterName = inviterId;
            }

            boolean aboutMe = false;

            try {
                users = opJson.getJSONArray("users");
                // One slot per array entry, so invitedusers[j] lines up with users[j].
                invitedusers = new String[users.length()];
            } catch (JSONException e) {
                setDefaultData(viewHolder, msg);
                return;
            }

            // Fills invitedusers in array order. An entry with no uid is skipped and its slot
            // stays null; a missing name falls back to the uid, as for the inviter.
            for (int j = 0; j < users.length(); j++) {
                JSONObject invitedUserJson;
                String usid;
                String usname;
                try {
                    invitedUserJson = (JSONObject) users.get(j);
                    usid = invitedUserJson.getString("uid");

                } catch (JSONException e) {
                    continue;
                }
                try {
                    usname = invitedUserJson.getString("name");
                } catch (Exception e) {
                    usname = usid;
                }

                // A match with the reader replaces the name with "您" and sets aboutMe, which only
                // changes the inviter prefix below.
                if (usid.equals(me)) {
                    invitedusers[j] = "您";
                    aboutMe = true;
                } else {
                    invitedusers[j] = usname;
                }
            }

            String notifyMessage;

            // Example: inviter A is someone else and users are [me, B], giving
            // "您关注的“A”邀请您和“B”进入本群", and [me] alone "您关注的“A”邀请您进入本群". With [B, me] it
            // gives "您关注的“A”邀请“B”和您进入本群". Other names are joined with no separator, so [B, C]
            // gives "“B”“C”".
            if (inviterId.equals(me)) {
                notifyMessage = "您邀请";
            } else {
                if (aboutMe) {
                    notifyMessage = "您关注的" + makeUpName(inviterName) + "邀请";
                } else {
                    notifyMessage = makeUpName(inviterName) + "邀请";
                }
            }


            // Appends each filled slot in array order; null slots add nothing.
            for (int j = 0; j < users.length(); j++) {
                // entries skipped above (no uid) stay null
                if (invitedusers[j] == null) {
                    continue;
                }

                if (invitedusers[j].equals("您")) {
                    if (j == 0) {
                        //第一个人是我
                        notifyMessage += users.length() > 1 ? "您和" : "您";
                    } else {
                        notifyMessage += "和您";
                    }
                } else {
                    notifyMessage += makeUpName(invitedusers[j]);
                }
            }

            notifyMessage += "进入本群";

            // Invite notices use the same background and white text as the plain fallback and
            // react to no clicks.
            viewHolder.showMessage.setText(notifyMessage);
            viewHolder.showMessage.setBackgroundResource(R.drawable.htmlntf_back);

            viewHolder.showMessage.setOnClickListener(null);
            viewHolder.showMessage.setTextColor(Color.WHITE);
        } else if (op.equals("link")) {
            // A link notice needs url, type, pos and len. If any is missing, or pos or len is not
            // an integer, the plain text is shown.
            int pos, len;
            final String clickurl, type;


            try {
                clickurl = opJson.getString("url");
                type = opJson.getString("type");
                pos = opJson.getInt("pos");
                len = opJson.getInt("len");
            } catch (JSONException e) {
                setDefaultData(viewHolder, msg);
                return;
            }

            SpannableString msgString = new SpannableString(msg.getMessage());
            // Rejects ranges outside the text. The end test compares pos with length - len instead
            // of adding pos and len. Example: with text of length 10, pos 8 and len 3 give 8 > 7,
            // so the plain text is shown; pos 7 passes.
            if (pos < 0 || len < 0 || pos > msgString.length() - len) {
                setDefaultData(viewHolder, msg);
                return;
            }
            // Colours characters pos through pos + len - 1, because the end index is exclusive.
            msgString.setSpan(new ForegroundColorSpan(0xFF27C08A), pos, pos + len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.showMessage.setText(msgString);
            viewHolder.showMessage.setTextColor(Color.BLACK);
            viewHolder.showMessage.setBackgroundResource(R.drawable.info_notifi_back_op);
            // The click listener sits on the whole TextView, so a tap anywhere on the notice
            // passes type and url to RNIMChat.dispatchUrlCommand, not only a tap on the coloured
            // range.
            viewHolder.showMessage.setMovementMethod(LinkMovementMethod.getInstance());

            viewHolder.showMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RNIMChat.dispatchUrlCommand(type, clickurl);
                }
            });
        } else {
            setDefaultData(viewHolder, msg);
        }

    }

    /**
     * Returns null, so no summary text is produced for this message type.
     */
    @Override
    public Spannable getContentSummary(MessageContent messageContent) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, MessageContent messageContent, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, MessageContent messageContent, UIMessage uiMessage) {

    }

    /**
     * Wraps a name in curly quotes, e.g. A becomes “A”.
     */
    public String makeUpName(String name) {
        return "“" + name + "”";
    }

    /**
     * Plain rendering: the raw message in white on the notice background, with any earlier click
     * listener removed so a recycled view stops reacting.
     */
    public void setDefaultData(ViewHolder viewHolder, InformationNotificationMessage msg) {
        viewHolder.showMessage.setText(msg.getMessage());
        viewHolder.showMessage.setBackgroundResource(R.drawable.htmlntf_back);

        viewHolder.showMessage.setOnClickListener(null);
        viewHolder.showMessage.setTextColor(Color.WHITE);
    }

    /**
     * Holds the TextView found once in newView.
     */
    class ViewHolder {
        TextView showMessage;
    }
}
