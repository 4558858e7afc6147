/*
 * Inflates the driver form layout and checks two SettingParaView rows built from its attributes:
 * their labels, the required star, the input length cap and the change listener.
 */
package com.melbetra.forest.register.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melbetra.forest.redforest.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingParaViewTest {

    /** A row of the driver form: its label, the required star, the length cap and the change callback. */
    @Test
    public void formRowFromItsAttributes() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Inflated without a parent, so the rows are read straight from the layout and not from a
        // shown screen.
        View form = LayoutInflater.from(activity).inflate(R.layout.fragment_setting_para, null);
        SettingParaView name = form.findViewById(R.id.spv_drivername);
        SettingParaView licence = form.findViewById(R.id.spv_carlincense);

        assertEquals(activity.getString(R.string.register_label_driver_name),
                ((TextView) name.findViewById(R.id.tv_setting_name)).getText().toString());
        assertEquals(View.VISIBLE, name.findViewById(R.id.tv_setting_star).getVisibility());
        // A row not marked required keeps its star's space, because the star is INVISIBLE, not
        // GONE.
        assertEquals(View.INVISIBLE, licence.findViewById(R.id.tv_setting_star).getVisibility());

        List<String> changes = new ArrayList<>();
        name.setOnEditTextListener(changes::add);
        StringBuilder longName = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            longName.append('a');
        }
        // 120 characters go in and the field keeps 100, so the row caps input at 100 characters.
        name.getValueEditText().setText(longName);
        assertEquals(100, name.getCenterEditStr().length());
        name.setValueEditText("Li Lei");
        assertEquals("Li Lei", name.getCenterEditStr());
        // The listener receives the new text, and its last call reflects setValueEditText.
        assertEquals("Li Lei", changes.get(changes.size() - 1));
    }
}
