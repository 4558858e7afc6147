/*
 * Shows a CarGroupPwd list of two group names under a TextView field and picks the second row. It
 * checks that the listener gets that name and the popup closes, then that showPopupWindow toggles.
 */
package com.melbetra.forest.register.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.melbetra.forest.redforest.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarGroupPwdTest {

    /** The fleet-group list under the group field: it lists the groups and hands back the one picked. */
    @Test
    public void pickingAGroupFillsTheField() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TextView field = new TextView(activity);
        activity.setContentView(field);
        CarGroupPwd popup = new CarGroupPwd(activity, field, Arrays.asList("North depot", "South depot"));
        List<String> picked = new ArrayList<>();
        // The listener is a method reference that appends each picked name, so the list records
        // every pick in order.
        popup.setOnGroupListener(picked::add);

        popup.showPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.listview_cargroup);
        // Robolectric's ListView shadow creates row views only when populateItems is called, so
        // getChildAt works only after it.
        shadowOf(list).populateItems();
        assertEquals("South depot", ((TextView) list.getChildAt(1).findViewById(R.id.tv_cargroup_name)).getText().toString());
        shadowOf(list).performItemClick(1);

        assertEquals(Arrays.asList("South depot"), picked);
        assertFalse(popup.isShowing());
        // A second tap on the field opens it again; a tap while open closes it.
        popup.showPopupWindow();
        // Two calls in a row: the first opens the popup, the second closes it, leaving it shut.
        popup.showPopupWindow();
        assertFalse(popup.isShowing());
    }
}
