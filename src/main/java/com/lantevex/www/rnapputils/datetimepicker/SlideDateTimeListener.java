package com.lantevex.www.rnapputils.datetimepicker;

import java.util.Date;

/**
 * Only onDateTimeSet must be implemented; the cancel callback does nothing unless it is
 * overridden.
 */
public abstract class SlideDateTimeListener {

    /**
     * Called when a date and time have been chosen.
     *
     * @param date The selected date.
     */
    public abstract void onDateTimeSet(Date date);

    /**
     * Called when the selection is cancelled.
     */
    public void onDateTimeCancel() {
    }
}
