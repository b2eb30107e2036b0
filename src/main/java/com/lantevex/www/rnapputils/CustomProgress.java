/*
 * A modal wait indicator: show builds a centered vertical layout with a spinner and, for a
 * non-empty label, text beneath it, then shows it at once.
 */
package com.lantevex.www.rnapputils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The wait dialog: a spinner with an optional label. */
public class CustomProgress extends Dialog {
    public CustomProgress(Context context) {
        super(context, R.style.dialog);
    }

    public static CustomProgress show(Context context, String label, boolean cancelable, DialogInterface.OnCancelListener listener) {
        CustomProgress dialog = new CustomProgress(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Padding is 40 raw pixels, not dp.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        if (label != null && label.length() > 0) {
            TextView text = new TextView(context);
            text.setText(label);
            layout.addView(text);
        }
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // Touching outside never cancels; the back key cancels only when cancelable is true, and
        // then calls listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(listener);
        dialog.show();
        // The caller keeps the returned dialog to dismiss it.
        return dialog;
    }
}
