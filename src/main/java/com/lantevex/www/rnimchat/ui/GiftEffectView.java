/*
 * Draws a gift notice as a rounded pill: a translucent dark background, the sender's avatar
 * cropped to a circle on the left with a white ring, the user name on one line, and a fixed phrase
 * followed by the price on the next. The setters only store values; onDraw reads them each time it
 * runs and recomputes cx, cy, r and textleftPad, so callers invalidate after changing them.
 * onMeasure sizes the view from the same text metrics, and parseCurrency builds the price label
 * used by both.
 */
package com.lantevex.www.rnimchat.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class GiftEffectView extends View {
    private Bitmap userIcon = null;
    private String userName = "";
    /**
     * Gap in raw pixels, not dp, between the avatar circle and the view edge; it is also added
     * before the text.
     */
    private float strokeWidth = 6;
    private float cx = 0;
    private float cy = 0;
    private float r = 10;
    /**
     * ARGB colours: backColor is a translucent black for the pill, and moneyColor is an opaque
     * tint for the second line.
     */
    private int backColor = 0x66000000;
    private int moneyColor = 0xFFFFFF66;
    private String linktext = "打赏了";
    private String moneyCurrency;
    private double price = 0;
    private float textleftPad;

    private Paint paint = new Paint();
    private RectF rectF = new RectF();

    /**
     * SRC_IN keeps the avatar bitmap only where the white circle was already drawn inside the
     * saved layer, which is what crops it round.
     */
    private Xfermode MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private Rect srcR = new Rect();
    private Rect dstR = new Rect();


    public GiftEffectView(Context context) {
        this(context, null);
    }

    public void setUserIcon(Bitmap icon) {
        this.userIcon = icon;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMoneyCurrency(String currency) {
        this.moneyCurrency = currency;
    }

    public void setPrice(double price) {this.price = price;}

    public GiftEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // The avatar circle is centred in a height-by-height square at the left edge, inset by
        // strokeWidth. The canvas is the view's own, so it starts at 0,0. Example: height 150
        // gives cx = 75 and r = 69.
        this.cx = this.getHeight() / 2;
        this.cy = this.getHeight() / 2;
        this.r = this.getHeight() / 2 - strokeWidth;

        paint.setAntiAlias(true);
        paint.setColor(backColor);

        rectF.left = 0;
        rectF.top = 0;
        rectF.right = this.getWidth();
        rectF.bottom = this.getHeight();

        // A corner radius of half the height turns the rectangle into a pill with fully round
        // ends.
        canvas.drawRoundRect(rectF, this.getHeight() / 2, this.getHeight() / 2, paint);

        // The separate layer gives SRC_IN a destination holding only the white circle; otherwise
        // the pill below would count as destination and the avatar would show as a square.
        canvas.saveLayer(rectF, null, Canvas.ALL_SAVE_FLAG);
        // The paint is shared by every draw step, so each step resets it to drop the previous
        // colour, style or transfer mode.
        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        canvas.drawCircle(cx, cy, r, paint);

        if (userIcon != null) {
            srcR.left = 0;
            srcR.top = 0;
            srcR.right = userIcon.getWidth();
            srcR.bottom = userIcon.getHeight();

            // The bitmap is scaled into the circle's bounding square, so a non-square icon is
            // stretched.
            dstR.left = (int) (cx - r);
            dstR.top = (int) (cy - r);
            dstR.right = (int) (cx + r);
            dstR.bottom = (int) (cy + r);
            paint.reset();
            paint.setAntiAlias(true);
            paint.setXfermode(MASK_XFERMODE);

            canvas.drawBitmap(userIcon, srcR, dstR, paint);
        }
        // restore composites the cropped avatar layer back onto the view's canvas.
        canvas.restore();

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawCircle(cx, cy, r, paint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        textleftPad = getRawSize(TypedValue.COMPLEX_UNIT_DIP, 3);
        paint.setTextSize(getRawSize(TypedValue.COMPLEX_UNIT_DIP, 16));
        // Since cx + r + strokeWidth equals the height, the text starts at height plus
        // textleftPad. Example: with height 150 and 3dp at density 2, the name starts at x 156,
        // with its baseline at the vertical centre.
        canvas.drawText(userName,
                cx + r + strokeWidth + textleftPad,
                cy,
                paint);

        paint.setColor(moneyColor);
        float wid = paint.measureText(linktext);
        // Line height from the font metrics; the second line sits one line height below the first,
        // raised by 10 px.
        float strhgt = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        canvas.drawText(linktext,
                cx + r + strokeWidth + textleftPad,
                cy + strhgt - 10,
               paint);

        paint.setFakeBoldText(true);
        // The price label follows the phrase directly, offset by its measured width wid, and is
        // drawn in bold in the same colour.
        if (this.parseCurrency() != null)
            canvas.drawText(this.parseCurrency(),
                cx + r + strokeWidth + textleftPad + wid,
                cy + strhgt - 10,
                paint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text size is set here because measuring can run before onDraw has configured the paint.
        paint.setTextSize(getRawSize(TypedValue.COMPLEX_UNIT_DIP, 16));

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        // Minimum height is two text lines plus 20 px. Example: a 38 px line gives 38*2 + 20 = 96
        // px.
        float strHeight = (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*2 + 20;
        int height = 0;
        if (heightMode == MeasureSpec.EXACTLY) {
            //固定尺寸或 match_parent
            //获取控件的显示高度，不低于两行文字的高度
            height = heightSize < strHeight ? (int) strHeight : heightSize;
        } else {
            //wrap_content
            //使用默认高度 50dp
            height = (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 50);
        }

        int width = 0;
        if (widthMode == MeasureSpec.EXACTLY) {
            //固定尺寸或 match_parent
            //获取控件的显示宽度
            width = widthSize;

        } else {
            //wrap_content
            //按头像和文字宽度计算

            int usernameW = (int) paint.measureText(userName);
            int moneyTextW = (int) paint.measureText(linktext + this.parseCurrency());
            // Avatar square (height), text padding, widest line and half a height for the round
            // end. textleftPad is assigned only in onDraw, so it is 0 on a measure before the
            // first draw. Example: height 100 and widest text 120 give 0 + 100 + 120 + 50 = 270.
            width = (int) textleftPad + height + Math.max(usernameW, moneyTextW) + height / 2;

        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Converts a value in the given unit to pixels with this view's display metrics; 16dp at
     * density 2 gives 32 px.
     */
    public  float getRawSize(int unit, float value) {
        Resources res = this.getResources();
        return TypedValue.applyDimension(unit, value, res.getDisplayMetrics());
    }

    private String parseCurrency() {
        // With no currency or a zero price, the label falls back to the fixed "￥1". Otherwise USD
        // with 5.0 gives "$5.0", and any other code uses the yuan sign.
        if (moneyCurrency  == null || price == 0)
            return "￥1";

        if (moneyCurrency.equals("CNY"))
            return "￥" + price;
        else if (moneyCurrency.equals("USD"))
            return "$" + price;

        return "￥" + price;
    }


}
