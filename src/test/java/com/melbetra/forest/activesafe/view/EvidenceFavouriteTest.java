/*
 * Builds the evidence screen directly through Robolectric, with no login or platform: the intent
 * carries the list row, a detail with empty clip lists and a two-point track, as the alarm list
 * would send them. The test checks the texts and the hidden pictures row. It then checks that the
 * favourite button stores the alarm where MangroveUtils.map2List reads it back for the user name
 * set in GlobalDataUtils. Last, the map button must start EvidenceMapActivity with the same track.
 */
package com.melbetra.forest.activesafe.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.PathMap;
import com.melbetra.forest.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The evidence screen as the alarm list opens it: the alarm shown, kept among the favourites, its full map. */
@RunWith(RobolectricTestRunner.class)
public class EvidenceFavouriteTest {

    @Test
    public void showsTheAlarmKeepsItAsFavouriteAndOpensItsMap() {
        // The row holds the fields the screen shows, the type, plate and address, with hasEvidence
        // set and no pictures.
        PathMap row = new PathMap("{uuid:'a7',vehicleId:'10001',carLicense:'AB-1001',alarmType:186,"
                + "startTime:'2024-05-01 10:00:00',speed:42,lat:22.54,lng:114.05,location:'Depot road',handle:0,hasEvidence:1}");
        // The detail starts as a copy of the row's JSON, and its empty first and second clip lists
        // mean no media has to be registered.
        PathMap detail = new PathMap(row.json());
        detail.put("videoArray", new PathMap("{first:[],second:[]}"));
        ArrayList<PathMap> track = new ArrayList<>();
        track.add(new PathMap("{gpstime:'2024-05-01 09:59:00',lat:22.541,lng:114.051}"));
        track.add(new PathMap("{gpstime:'2024-05-01 10:01:00',lat:22.543,lng:114.056}"));
        Bundle extras = new Bundle();
        extras.putSerializable("pathMapDetail", detail);
        extras.putSerializable("pathMap", row);
        extras.putSerializable("mapListLocation", track);
        // The user name is set before the activity opens, because the favourite it saves is read
        // back below for admin.
        GlobalDataUtils.getInstance().setUserName("admin");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvidenceCenterActivity.class).putExtras(extras);
        // setup takes the activity through create, start and resume, so its views are filled
        // before the asserts.
        EvidenceCenterActivity activity = Robolectric.buildActivity(EvidenceCenterActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.alarm_fatigue_driving), text(activity, R.id.tv_evidence_alarm_type));
        assertEquals("AB-1001", text(activity, R.id.tv_evidence_car));
        assertEquals("Depot road", text(activity, R.id.tv_evidence_address));
        // no pictures: their row is hidden
        assertEquals(View.GONE, activity.findViewById(R.id.vp_evidence_images).getVisibility());

        activity.findViewById(R.id.btn_evidence_favorite).performClick();
        // the alarm list's favourites view reads it back for this user
        List<PathMap> favourites = MangroveUtils.getInstance().map2List(SharedPreferencesUtil.getInstance().getEvidenceMap(), "admin");
        assertEquals(1, favourites.size());
        assertEquals("a7", favourites.get(0).getString("uuid"));
        assertEquals(186, favourites.get(0).getInt("alarmType"));

        activity.findViewById(R.id.btn_evidence_map).performClick();
        // The started intent is read without running the map screen; the track it carries still
        // has both points.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvidenceMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(2, ((List<?>) map.getSerializableExtra("mapListLocation")).size());
    }

    private static String text(EvidenceCenterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
