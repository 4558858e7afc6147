/*
 * Lets the user pick a time within a fixed range using five NumberPicker wheels in a dialog.
 * mSelected holds the chosen time: every wheel change rebuilds it from all wheels in
 * onValueChange. updatePickers then clamps it into the start-to-end range and narrows each wheel's
 * bounds so only reachable values appear. The constructor starts on the end time, and show
 * reparses a given time and applies the same clamping before opening.
 */
package com.melbetra.forest.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melbetra.forest.redforest.R;
import com.symetia.rmmapdemo.utils.LogManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog of year, month, day, hour and minute wheels between a start and an end time (both
 * "yyyy-MM-dd HH:mm"). The right button hands the chosen time, in the same form, to the handler
 * and leaves closing to it; the left button closes the dialog.
 */
public class CustomDatePicker implements NumberPicker.OnValueChangeListener {

    private static final String TAG = "CustomDatePicker";
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * Locale.US keeps the digits and separators of the parsed and produced text independent of the
     * device language.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat(FORMAT, Locale.US);
    private final Dialog mDialog;
    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;
    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;
    private final TextView mLeftText;
    private final TextView mRightText;
    /**
     * The three calendars use the device's default time zone; start and end are only set in the
     * constructor.
     */
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    private final Calendar mSelected = Calendar.getInstance();
    private ResultHandler mHandler;

    public CustomDatePicker(Context context, String startDate, String endDate) {
        // An unparsable start falls back to the epoch and an unparsable end to the current time,
        // so the range is always set.
        mStart.setTime(parse(startDate, new Date(0)));
        mEnd.setTime(parse(endDate, new Date()));
        mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.dialog_date_picker);
        mYearPicker = mDialog.findViewById(R.id.np_year);
        mMonthPicker = mDialog.findViewById(R.id.np_month);
        mDayPicker = mDialog.findViewById(R.id.np_day);
        mHourPicker = mDialog.findViewById(R.id.np_hour);
        mMinutePicker = mDialog.findViewById(R.id.np_minute);
        mLeftText = mDialog.findViewById(R.id.tv_picker_cancel);
        mRightText = mDialog.findViewById(R.id.tv_picker_confirm);
        for (NumberPicker picker : new NumberPicker[]{mYearPicker, mMonthPicker, mDayPicker, mHourPicker, mMinutePicker}) {
            // Blocks the wheels' text fields from taking focus, so values change by scrolling and
            // no keyboard opens.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener(this);
        }
        mLeftText.setOnClickListener(v -> dismiss());
        // With no handler set, the confirm button does nothing.
        mRightText.setOnClickListener(v -> {
            if (mHandler != null) {
                mHandler.handle(mFormat.format(mSelected.getTime()));
            }
        });
        // Starting on the end time means the wheels open at the latest allowed moment until show
        // supplies another time.
        mSelected.setTime(mEnd.getTime());
        updatePickers();
    }

    public void setHandler(ResultHandler handler) {
        mHandler = handler;
    }

    /** Shows or hides the hour and minute wheels. */
    public void showSpecificTime(boolean show) {
        mHourPicker.setVisibility(show ? View.VISIBLE : View.GONE);
        mMinutePicker.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the day wheel. */
    public void showSpecifiDay(boolean show) {
        mDayPicker.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Whether the wheels wrap around from their last value to their first. */
    public void setIsLoop(boolean isLoop) {
        for (NumberPicker picker : new NumberPicker[]{mYearPicker, mMonthPicker, mDayPicker, mHourPicker, mMinutePicker}) {
            picker.setWrapSelectorWheel(isLoop);
        }
    }

    public void setLeftText(String text) {
        mLeftText.setText(text);
    }

    public void setRigthText(String text) {
        mRightText.setText(text);
    }

    /**
     * Shows the wheels on time (kept between start and end); cancelable: whether a tap outside or
     * Back closes the dialog.
     */
    public void show(String time, boolean cancelable) {
        // An unparsable time falls back to the end time; updatePickers then pulls a time outside
        // the range to the nearer bound.
        mSelected.setTime(parse(time, mEnd.getTime()));
        updatePickers();
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int year = mYearPicker.getValue();
        // The month wheel shows 1 to 12 while Calendar counts 0 to 11, hence the -1.
        int month = mMonthPicker.getValue() - 1;
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        // The day is capped at the new month's length: moving from 31 March to February 2023 gives
        // 28 February instead of rolling into March.
        int day = Math.min(mDayPicker.getValue(), first.getActualMaximum(Calendar.DAY_OF_MONTH));
        // clear also zeroes seconds and milliseconds, so a time built from the wheels is always a
        // whole minute.
        mSelected.clear();
        mSelected.set(year, month, day, mHourPicker.getValue(), mMinutePicker.getValue());
        updatePickers();
    }

    /**
     * Keeps the chosen time between start and end, and narrows each wheel to the values that stay
     * in range given the wheels before it.
     */
    private void updatePickers() {
        // Clamped first, so the bounds computed below always come from a time inside the range.
        if (mSelected.before(mStart)) {
            mSelected.setTime(mStart.getTime());
        } else if (mSelected.after(mEnd)) {
            mSelected.setTime(mEnd.getTime());
        }
        // atStart stays true while every earlier wheel equals the start's value, and only then is
        // this wheel's minimum the start's own field; atEnd does the same for the maximum.
        boolean atStart = true;
        boolean atEnd = true;
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
        NumberPicker[] pickers = {mYearPicker, mMonthPicker, mDayPicker, mHourPicker, mMinutePicker};
        for (int i = 0; i < fields.length; i++) {
            int offset = fields[i] == Calendar.MONTH ? 1 : 0;
            // Example: with start 2023-05-10 08:30 and selection 2023-05-10 09:00, year, month and
            // day match the start, so the hour wheel's minimum is 8. Hour 9 differs, so the minute
            // wheel runs from 0 instead of 30.
            int min = atStart ? mStart.get(fields[i]) : mSelected.getActualMinimum(fields[i]);
            int max = atEnd ? mEnd.get(fields[i]) : mSelected.getActualMaximum(fields[i]);
            int value = mSelected.get(fields[i]);
            // Dropping the minimum to 0 first keeps it no higher than the maximum while the
            // maximum changes; the real minimum is set right after.
            pickers[i].setMinValue(0);
            // Only the month wheel is shifted by one, so January shows as 1.
            pickers[i].setMaxValue(max + offset);
            pickers[i].setMinValue(min + offset);
            pickers[i].setValue(value + offset);
            atStart = atStart && value == mStart.get(fields[i]);
            atEnd = atEnd && value == mEnd.get(fields[i]);
        }
    }

    private Date parse(String time, Date fallback) {
        try {
            // A null time raises NullPointerException, which is caught like a bad format and
            // yields the fallback.
            return mFormat.parse(time);
        } catch (ParseException | NullPointerException e) {
            LogManager.e(TAG, "parse " + time);
            return fallback;
        }
    }

    public interface ResultHandler {
        void handle(String time);
    }
}
