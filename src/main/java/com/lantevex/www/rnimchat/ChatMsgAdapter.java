/*
 * Turns a list of message maps into styled single-TextView rows for an AdapterView. getView reads
 * each map's MSG_TYPE and shows one of four things: a chat line with role badges and tappable
 * names, a colored notice, a welcome line, or a spannable prebuilt under PARSED_XML_CONTENT.
 * Tappable names use ChatRoomNameClickSpan, which passes the user id to
 * RNIMChat.dispatchUserCommand, and NAME_LINKS lets touches that miss a name reach the list. The
 * adapter keeps the caller's list itself, so rows reflect whatever the caller puts in it.
 */
package com.lantevex.www.rnimchat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatMsgAdapter extends BaseAdapter {
    /**
     * Bit flags tested against a user's flags value; owner is checked first, so a value with both
     * bits set, 3, shows only the owner badge.
     */
    public static int BT_CHATROOM_FLAG_OWNER = 1;
    public static int BT_CHATROOM_FLAG_MANAGER = 2;
    private boolean layoutMeasured = false;

    private List<Map<String,Object>> msgData = new ArrayList<Map<String,Object>>();
    private Drawable owner;
    private Drawable manager;
    private Context context;
    private Bitmap giftImage;
    private String TAG="ChatRoomMsgAdapter";

    /**
     * Stores the given list by reference, replacing the empty list from the field initializer.
     */
    public ChatMsgAdapter(Context context, List<Map<String,Object>> msgData){
        this.owner = context.getResources().getDrawable(R.drawable.roommaster);
        this.manager = context.getResources().getDrawable(R.drawable.keeper);
        this.msgData = msgData;
        this.context = context;
    }

    /**
     * A position outside the list returns null. MSG_TYPE must be an Integer: 0 gives a chat line,
     * 1 a notice, 2 a join line and 3 a prebuilt spannable, while any other type sets no text, so
     * a recycled row keeps its previous text.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String,Object> msg;
        try {
            msg = msgData.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        int msgType = (Integer)msg.get(RNChatView.MSG_TYPE);
        ViewHolder viewHolder;
        if(convertView == null) {
            Log.d(TAG, "convertView==null");
            viewHolder = new ViewHolder();
            // Inflated without a parent; the holder is stored as the tag so that recycled rows
            // skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.msg_item,null);
            viewHolder.msgHtmlTextView = (TextView)convertView.findViewById(R.id.msg_html_textview);
            convertView.setTag(viewHolder);
        } else {
            Log.d(TAG, convertView.toString());
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (msgType==0) {
            viewHolder.msgHtmlTextView.setText(getMsgTextSpannable(msg));
        } else if (msgType==1) {
            viewHolder.msgHtmlTextView.setText(getNoticeTextSpannable(msg));
        } else if (msgType==2) {
            viewHolder.msgHtmlTextView.setText(getJoinTextSpannable(msg));
        } else if (msgType==3) {
            viewHolder.msgHtmlTextView.setText((SpannableStringBuilder)msg.get(RNChatView.PARSED_XML_CONTENT));
        }
        // Needed for the ClickableSpan on names to receive taps. Other touches go on to the list,
        // whose row click the text view would take if it stayed clickable or focusable.
        viewHolder.msgHtmlTextView.setMovementMethod(NAME_LINKS);
        viewHolder.msgHtmlTextView.setClickable(false);
        viewHolder.msgHtmlTextView.setLongClickable(false);
        viewHolder.msgHtmlTextView.setFocusable(false);
        return convertView;
    }

    /** A LinkMovementMethod that lets a touch go on when no ClickableSpan is under it. */
    private static final LinkMovementMethod NAME_LINKS = new LinkMovementMethod() {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // Converts the touch to layout coordinates by subtracting padding and adding scroll,
            // then finds the character offset at that point.
            Layout layout = widget.getLayout();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX());
            // The span check runs first, so LinkMovementMethod only sees touches over a name;
            // everywhere else this returns false and the event goes back to the list.
            return buffer.getSpans(off, off, ClickableSpan.class).length > 0 && super.onTouchEvent(widget, buffer, event);
        }
    };

    @Override
    public Object getItem(int position) {
        return msgData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when messages are inserted before it.
        return position;
    }

    @Override
    public int getCount() {
        return msgData.size();
    }

    private class ViewHolder{
        TextView msgHtmlTextView;
    }

    /**
     * Hex colors for Color.parseColor; normalMsgNameColor is read when each ChatRoomNameClickSpan
     * is created, so changing it affects only later spans.
     */
    public static String normalMsgNameColor = "#2b92ff";
    public static String lantevexMsgColor = "#27b180";
    public static String msgTextColor ="#323232";
    public static String giftNameColor ="#ff7700";


    /**
     * Converts a value in the given TypedValue unit to pixels for this display; for example, 14
     * dip at density 3.0 gives 42.0.
     */
    public static float getRawSize(int unit, float value, Context context) {
        Resources res = context.getResources();
        return TypedValue.applyDimension(unit, value, res.getDisplayMetrics());
    }

    /**
     * Maps full-width characters to their ASCII forms: the ideographic space becomes a plain
     * space, and each character from U+FF01 to U+FF5E shifts down by 65248 (0xFEE0), so U+FF21
     * becomes 'A' (0x41). Null or empty input returns an empty string.
     */
    public static String toDBC(String input) {
        if (input==null || input.length()==0) {
            return "";
        }
        char c[] = input.toCharArray();
        for (int i = 0; i< c.length; i++) {
            if (c[i] == '　') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * Colors a name without underline and, when tapped, sends its user id to
     * RNIMChat.dispatchUserCommand.
     */
    public static class ChatRoomNameClickSpan extends ClickableSpan {
        private String userId;
        private int nameColor = Color.parseColor(normalMsgNameColor);
        public ChatRoomNameClickSpan(String userid) {
            userId = userid;
        }
        public ChatRoomNameClickSpan(String userid, int color) {
            userId = userid;
            nameColor = color;
        }

        @Override
        public void onClick(View widget) {
            RNIMChat.dispatchUserCommand(userId);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint paint){
            paint.setColor(nameColor);
            paint.setUnderlineText(false); //屏蔽掉下划线
        }

    }

    /**
     * Draws its image as a 14 dip square centered on the text line instead of sitting on the
     * baseline.
     */
    public static  class ImageAlignCenterSpan extends ImageSpan {
        Context context;
        public ImageAlignCenterSpan(Context context, int resourceId) {
            super(context, resourceId);
            this.context = context;
        }
        public ImageAlignCenterSpan(Context context, Bitmap bitmap) {
            super(bitmap);
            this.context = context;
        }
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable drawable = getDrawable();
            drawable.setBounds(0, 0, (int)getRawSize(TypedValue.COMPLEX_UNIT_DIP,14.0f, context), (int)getRawSize(TypedValue.COMPLEX_UNIT_DIP,14.0f, context));
            Rect rect = drawable.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;
                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;
                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            drawable.setBounds(0, 0,(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP,14.0f, context), (int)getRawSize(TypedValue.COMPLEX_UNIT_DIP,14.0f, context));
            canvas.save();
            // Centers the image between the line's top and bottom; with top 0, bottom 60 and a 42
            // px image, it is drawn from y = 9.
            int trany = (bottom - top - drawable.getBounds().bottom)/2 + top;
            canvas.translate(x, trany);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Builds the optional badge and name1, then, if USER_2_NAME is present, "@" with an optional
     * badge and name2, then a colon, two spaces and the message text. USER_1_FLAGS must be an
     * Integer, and so must USER_2_FLAGS when USER_2_NAME is present, because unboxing a missing
     * value throws.
     */
    private SpannableStringBuilder getMsgTextSpannable(Map<String,Object> msg) {
        String name1Id =  toDBC((String) msg.get(RNChatView.USER_1_ID));
        String name2Id = "";
        String colon = ": ";
        String textMsg =  toDBC((String) msg.get(RNChatView.MSG_TEXT));
        String imageText = " ";
        String name1 = toDBC((String)msg.get(RNChatView.USER_1_NAME));
        int flags = (Integer) msg.get(RNChatView.USER_1_FLAGS);
        int flags2=-1;
        String mentionChar = "";
        String name2 = "";
        if(msg.containsKey(RNChatView.USER_2_NAME)) {
            name2 = toDBC((String) msg.get(RNChatView.USER_2_NAME));
            name2Id = (String)msg.get(RNChatView.USER_2_ID);
            flags2 = (Integer)msg.get(RNChatView.USER_2_FLAGS);
            mentionChar="@";
        }

        int startIndex=0;
        SpannableStringBuilder sbuf = new SpannableStringBuilder();

        if ( (BT_CHATROOM_FLAG_OWNER & flags) == BT_CHATROOM_FLAG_OWNER) {
            startIndex = sbuf.length();
            // Each badge is a single space carrying an ImageAlignCenterSpan, so the image takes
            // the place of that one character.
            sbuf.append(imageText);
            sbuf.setSpan(new ImageAlignCenterSpan(context,R.drawable.roommaster),
                    startIndex, startIndex+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if ((BT_CHATROOM_FLAG_MANAGER & flags) == BT_CHATROOM_FLAG_MANAGER ) {
            startIndex = sbuf.length();
            sbuf.append(imageText);
            sbuf.setSpan(new ImageAlignCenterSpan(context,R.drawable.keeper),
                    startIndex, startIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        startIndex = sbuf.length();
        sbuf.append(name1);
        int endIndex = sbuf.length();
        sbuf.setSpan(new ChatRoomNameClickSpan(name1Id), startIndex, endIndex, 0);
        startIndex = sbuf.length();
        // The "@" follows name1 whenever USER_2_NAME is present, even if name2 converts to empty,
        // in which case no second name follows it.
        sbuf.append(mentionChar);
        if (!name2.isEmpty()) {
            if ((BT_CHATROOM_FLAG_OWNER & flags2) == BT_CHATROOM_FLAG_OWNER) {
                startIndex = sbuf.length();
                sbuf.append(imageText);
                endIndex = sbuf.length();
                sbuf.setSpan(new ImageAlignCenterSpan(context, R.drawable.roommaster),
                        startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if ((BT_CHATROOM_FLAG_MANAGER & flags2) == BT_CHATROOM_FLAG_MANAGER) {
                startIndex = sbuf.length();
                sbuf.append(imageText);
                endIndex = sbuf.length();
                sbuf.setSpan(new ImageAlignCenterSpan(context, R.drawable.keeper),
                        startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            startIndex = sbuf.length();
            sbuf.append(name2);
            endIndex = sbuf.length();
            sbuf.setSpan(new ChatRoomNameClickSpan(name2Id), startIndex, endIndex, 0);
        }

        sbuf.append(colon+" ");
        startIndex = sbuf.length();
        sbuf.append(textMsg);
        endIndex = sbuf.length();
        // Only the message text gets this color; names take theirs from ChatRoomNameClickSpan.
        sbuf.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")),startIndex, endIndex, 0);

        return sbuf;
    }

    private SpannableStringBuilder getNoticeTextSpannable(Map<String,Object> notice) {
        // NOTICE_CONTENT must be a non-null string and "color" a string that Color.parseColor
        // accepts, such as "#ff7700"; the whole notice is drawn in that color.
        String noticeMsg = (String)notice.get(RNChatView.NOTICE_CONTENT);
        SpannableStringBuilder ssb = new SpannableStringBuilder(noticeMsg);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor((String)notice.get("color"))),0,ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    private SpannableStringBuilder getJoinTextSpannable(Map<String,Object> joinmsg) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String name =  (String) joinmsg.get(RNChatView.JOIN_USER_NAME);
        String welcome = "欢迎";
        String joinroom ="进入聊天室";
        String message = welcome+name+joinroom;
        ssb.append(message);
        // The name span starts after the two-character greeting; for the name "Tom" it covers
        // offsets 2 to 5 in lantevexMsgColor, and tapping it sends JOIN_USER_ID.
        ssb.setSpan(new ChatRoomNameClickSpan((String)joinmsg.get(RNChatView.JOIN_USER_ID), Color.parseColor(ChatMsgAdapter.lantevexMsgColor)),welcome.length(),welcome.length()+name.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return ssb;

    }
}
