/*
 * Builds a date-and-time dialog. The Builder fills a SlideDateTimePicker with a listener and an
 * optional start date, and show() copies both into a new DateTimeDialog fragment shown under TAG.
 * The dialog sets its pickers from that start moment, or from the time the fragment was created if
 * none was given. The OK handler and onDismiss share one listener field, so the listener gets at
 * most one of onDateTimeSet or onDateTimeCancel.
 */
package com.lantevex.www.rnapputils.datetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog with a date and a time picker. OK hands the chosen moment to onDateTimeSet; cancel or
 * any other dismissal calls onDateTimeCancel.
 */
public class SlideDateTimePicker {
    public static final String TAG = "SlideDateTimePicker";
    private final FragmentManager mFragmentManager;
    private SlideDateTimeListener mListener;
    /**
     * Null means the dialog keeps its own default start moment.
     */
    private Date mInitialDate;

    public SlideDateTimePicker(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Each call shows a new fragment, so the pickers always start from the initial date and not
     * from an earlier choice.
     */
    public void show() {
        DateTimeDialog dialog = new DateTimeDialog();
        dialog.mListener = mListener;
        // Only overwritten when set, so the fragment's default of the current time applies
        // otherwise.
        if (mInitialDate != null) dialog.mInitialDate = mInitialDate;
        dialog.show(mFragmentManager, TAG);
    }

    /**
     * Every setter writes into the one picker it holds, so build() returns that same instance each
     * time.
     */
    public static class Builder {
        private final SlideDateTimePicker mPicker;

        public Builder(FragmentManager fm) { mPicker = new SlideDateTimePicker(fm); }

        public Builder setListener(SlideDateTimeListener listener) { mPicker.mListener = listener; return this; }

        public Builder setInitialDate(Date date) { mPicker.mInitialDate = date; return this; }

        public SlideDateTimePicker build() { return mPicker; }
    }

    public static class DateTimeDialog extends DialogFragment {
        SlideDateTimeListener mListener;
        Date mInitialDate = new Date();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            final Calendar cal = Calendar.getInstance();
            cal.setTime(mInitialDate);
            final DatePicker datePicker = new DatePicker(context);
            // Calendar.MONTH and DatePicker both count months from 0, so 5 March passes month 2
            // unchanged. The null listener means no callback on each change.
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
            final TimePicker timePicker = new TimePicker(context);
            // In 24-hour view HOUR_OF_DAY (0–23) fits directly, so 14:30 shows as 14:30 with no
            // AM/PM step.
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(datePicker);
            layout.addView(timePicker);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(layout);
            return new AlertDialog.Builder(context).setView(scroll)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The captured Calendar is reused, and its fields are overwritten with
                            // the picked values and seconds set to 0.
                            cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                            // The field is cleared before the dialog dismisses itself, so the
                            // onDismiss that follows OK finds no listener and reports no cancel.
                            SlideDateTimeListener listener = mListener;
                            mListener = null;
                            if (listener != null) listener.onDateTimeSet(cal.getTime());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        /**
         * Runs on every dismissal: the cancel button (which has no handler of its own), back,
         * touch outside, and after OK. Only a listener still set gets onDateTimeCancel, and
         * clearing it afterwards keeps a second dismissal silent.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (mListener != null) mListener.onDateTimeCancel();
            mListener = null;
        }
    }
}
