/*
 * Draws a column of letters, each in an equal slice of the view's height, and maps touches to the
 * slice under the finger. One listener hears each change of the touched letter rather than every
 * move; lifting or cancelling clears the highlight and tells the second listener. setLetter
 * replaces the letters and requests a new layout, since the natural height grows with their count.
 */
package com.lantevex.www.rnapputils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index. Touching a letter reports its index; lifting the finger reports the touch-up.
 */
public class SideBar extends View {
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(int letterPosition);
    }

    public interface OnTouchUpLetterListener {
        void onTouchUpLetterListener();
    }

    private static final String[] DEFAULT_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private String[] letters = DEFAULT_LETTERS;
    /**
     * Index of the highlighted letter, or -1 when none is touched.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener letterListener;
    private OnTouchUpLetterListener upListener;

    public SideBar(Context context, String[] letters) {
        super(context);
        setLetter(letters);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** null shows the default A-Z and "#". */
    public void setLetter(String[] letters) {
        this.letters = letters != null ? letters : DEFAULT_LETTERS;
        // The old highlight may not exist among the new letters, so it is reset.
        choose = -1;
        requestLayout();
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        letterListener = listener;
    }

    public void setOnTouchUpletterListener(OnTouchUpLetterListener listener) {
        upListener = listener;
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 24 dp of width and 16 dp per letter, e.g. 432 dp for the 27 default letters,
        // within the parent's limits.
        setMeasuredDimension(resolveSize(dp(24), widthMeasureSpec), resolveSize(dp(16) * letters.length, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.length == 0) return;
        // Each letter gets an equal share of the actual height; text is at most 12 dp and shrinks
        // to 80% of a cell when cells are small.
        float cell = (float) getHeight() / letters.length;
        paint.setTextSize(Math.min(cell * 0.8f, dp(12)));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.rgb(0x1e, 0x88, 0xe5) : Color.DKGRAY);
            // The baseline sits 80% of the way down the cell; null entries draw nothing.
            canvas.drawText(letters[i] == null ? "" : letters[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Up and cancel are handled before the bounds check, so the highlight always clears
            // and the up listener always hears it.
            choose = -1;
            invalidate();
            if (upListener != null) upListener.onTouchUpLetterListener();
            return true;
        }
        // With no letters or no height yet there is nothing to pick, but the touch is still
        // consumed.
        if (letters.length == 0 || getHeight() == 0) return true;
        // Scales y to a slot and clamps it, so dragging above or below the view picks the first or
        // last letter; e.g. y 100 in a 270 px view with 27 letters gives slot 10.
        int i = Math.max(0, Math.min(letters.length - 1, (int) (event.getY() / getHeight() * letters.length)));
        // Only a change of letter redraws and notifies, so moving within one slot is silent.
        if (i != choose) {
            choose = i;
            invalidate();
            if (letterListener != null) letterListener.onTouchingLetterChanged(i);
        }
        return true;
    }
}
