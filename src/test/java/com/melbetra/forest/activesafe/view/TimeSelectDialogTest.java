/*
 * Checks that the minutes dialog takes its starting choice from GlobalDataUtils.mSearchSafetyTime,
 * and that OK reports the new choice to the listener, writes it back to that global and closes the
 * dialog.
 */
package com.melbetra.forest.activesafe.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlobalDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "last N minutes" window of the safety tab: preselected from the last choice, kept on OK. */
@RunWith(RobolectricTestRunner.class)
public class TimeSelectDialogTest {

    @Test
    public void choiceIsPreselectedKeptAndReported() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Must be set before show, because the test expects the preselection to come from this
        // shared value.
        GlobalDataUtils.getInstance().mSearchSafetyTime = 45;
        TimeSelectDialog dialog = new TimeSelectDialog();
        // A one-element array so the lambda can store the reported minutes.
        int[] picked = {0};
        dialog.setOnTimeSelectListener(minutes -> picked[0] = minutes);
        dialog.show(activity.getSupportFragmentManager(), "showTimerSelect");
        // Runs the pending main-thread work so the fragment builds its dialog before getDialog()
        // is called.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = dialog.getDialog();
        RadioGroup group = shown.findViewById(R.id.rg_time_select);
        assertEquals(R.id.rb_time_45, group.getCheckedRadioButtonId());
        group.check(R.id.rb_time_30);
        shown.findViewById(R.id.btn_select_time).performClick();
        // Lets the click's work, including the dismissal, run before the listener, the global and
        // isShowing are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(30, picked[0]);
        assertEquals(30, GlobalDataUtils.getInstance().mSearchSafetyTime);
        assertFalse(shown.isShowing());
    }
}
