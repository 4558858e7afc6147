/*
 * Builds alarm rows as PathMaps, renders them through CloseLoopAdapter and checks the type text,
 * the car and driver line, the speed, and which controls show for handled and unhandled rows. Each
 * tap is recorded in a listener, in the order it happened, and the full sequence is checked once
 * at the end, across both the normal mode and the favourites mode.
 */
package com.melbetra.forest.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.PathMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rows of the safety tab's alarm list and what their taps report. */
@RunWith(RobolectricTestRunner.class)
public class CloseLoopAdapterTest {

    /**
     * put takes alternating keys and values; driverName is only added when given, so the null case
     * leaves the key out entirely.
     */
    private static PathMap alarm(String uuid, int type, int handle, int hasEvidence, String driver) {
        PathMap row = new PathMap();
        row.put("uuid", uuid, "alarmType", type, "handle", handle, "hasEvidence", hasEvidence,
                "carLicense", "AB-1001", "startTime", "2026-12-14 08:15:00", "speed", 44, "location", "Civic Centre", "img", "");
        if (driver != null) {
            row.put("driverName", driver);
        }
        return row;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTypeHandledStateAndEvidence() {
        Context context = RuntimeEnvironment.getApplication();
        List<PathMap> rows = new ArrayList<>();
        // handle 0 with hasEvidence 1 is the unhandled row with evidence; row 2 is handled with
        // neither evidence nor a driver.
        rows.add(alarm("A1003", 186, 0, 1, "Li Wei"));
        rows.add(alarm("A1002", 180, 1, 0, null));
        CloseLoopAdapter adapter = new CloseLoopAdapter(context, rows);
        List<String> taps = new ArrayList<>();
        // Each tap is stored as text, so a single list check covers which callback ran, with what
        // position and flag, and in what order.
        adapter.setOnCloseLoopListener(new CloseLoopAdapter.OnCloseLoopListener() {
            @Override
            public void safetyCenterListener(int position) {
                taps.add("evidence " + position);
            }

            @Override
            public void fastDealListener(int position, View view, boolean isCollect) {
                taps.add("deal " + position + " " + isCollect);
            }
        });
        ListView parent = new ListView(context);

        // an unhandled alarm with evidence and a driver
        View row = adapter.getView(0, null, parent);
        assertEquals(context.getString(R.string.alarm_fatigue_driving), text(row, R.id.tv_alarm_type));
        // The car line is the license followed by the driver in "( name )".
        assertEquals("AB-1001( Li Wei )", text(row, R.id.tv_car_infor));
        assertEquals(context.getString(R.string.evidence_speed) + " 44 KM/H", text(row, R.id.tv_speed));
        // An unhandled row with evidence shows both the arrow and the quick-handle button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_arrow_right).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_fast_deal).getVisibility());
        // A tap on the row body reports evidence for position 0, and the quick-handle tap reports
        // deal with isCollect false.
        row.findViewById(R.id.lay_sofe_item).performClick();
        row.findViewById(R.id.rl_item_fast_deal).performClick();

        // a handled alarm without evidence or driver: nothing left to handle
        row = adapter.getView(1, null, parent);
        assertEquals(context.getString(R.string.alarm_forward_collision), text(row, R.id.tv_alarm_type));
        // With no driver key, the no-driver string takes the driver's place.
        assertEquals("AB-1001( " + context.getString(R.string.gpsback_no_driver) + " )", text(row, R.id.tv_car_infor));
        assertEquals(View.GONE, row.findViewById(R.id.iv_arrow_right).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_fast_deal).getVisibility());
        // A handled row shows its status text instead of the quick-handle button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_deal_status).getVisibility());

        // in the favourites every row has its star, which removes it
        adapter.setCollect(true);
        // Passing the old row as convertView checks that a reused view gets its visibilities set
        // again for the new mode.
        row = adapter.getView(1, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_fast_deal).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_deal_status).getVisibility());
        row.findViewById(R.id.rl_item_fast_deal).performClick();
        row.findViewById(R.id.rl_item_arrow_right).performClick();

        // Expected order: the two taps on row 0, then the favourite tap and the arrow tap on row
        // 1.
        assertEquals(List.of("evidence 0", "deal 0 false", "deal 1 true", "evidence 1"), taps);
    }
}
