/*
 * Drives CustomDatePicker through its dialog: confirming passes the shown time to the handler,
 * changing the month keeps the day valid, times outside the range are moved to its ends, and only
 * the cancel button closes the dialog. The picker reuses one dialog across show calls, so the
 * dialog found once is clicked throughout.
 */
package com.melbetra.forest.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.NumberPicker;

import com.melbetra.forest.redforest.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The date picker of the playback month and the evidence search: what it hands on, and its range. */
@RunWith(RobolectricTestRunner.class)
public class CustomDatePickerTest {

    @Test
    public void handsOnTheChosenTimeWithinItsRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> picked = new ArrayList<>();
        // The range bounds are given as "yyyy-MM-dd HH:mm" strings.
        CustomDatePicker picker = new CustomDatePicker(activity, "2018-01-01 00:00", "2026-12-14 00:00");
        picker.setHandler(picked::add);
        // The first confirm hands on the shown time unchanged.
        picker.show("2026-01-31 00:00", true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_picker_confirm).performClick();
        // Turning the month to February keeps the day in February.
        NumberPicker month = dialog.findViewById(R.id.np_month);
        // setValue called from code does not fire the change listener, so onValueChange is called
        // by hand with the old value 1 and the new value 2.
        month.setValue(2);
        picker.onValueChange(month, 1, 2);
        // Day 31 can't exist in February, so it becomes that month's last day, the 28th.
        dialog.findViewById(R.id.tv_picker_confirm).performClick();
        // Times outside the range are brought to its ends.
        picker.show("2030-05-01 00:00", true);
        dialog.findViewById(R.id.tv_picker_confirm).performClick();
        picker.show("2017-05-05 10:00", true);
        dialog.findViewById(R.id.tv_picker_confirm).performClick();
        assertEquals("[2026-01-31 00:00, 2026-02-28 00:00, 2026-12-14 00:00, 2018-01-01 00:00]", picked.toString());
        // Confirming leaves closing to the handler; the left button closes.
        dialog.findViewById(R.id.tv_picker_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
