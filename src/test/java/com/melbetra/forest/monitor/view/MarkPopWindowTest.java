/*
 * Builds a MarkPopWindow for one car on a bare activity, shows it over the activity's decor view,
 * and reads its fields after the main looper has run posted work. It then pushes an update through
 * updateView on the same window and taps three action views. Each listener callback records its
 * name, so the list shows both which actions reach the listener and in what order. The session is
 * cleared first, and that decides whether the playback action appears.
 */
package com.melbetra.forest.monitor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.redforest.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pop-up a tapped vehicle opens on the map: what it shows and which actions it hands on. */
@RunWith(RobolectricTestRunner.class)
public class MarkPopWindowTest {

    @Test
    public void showsTheCarAndHandsOnItsActions() {
        // No platform session, so no active-safety port.
        ServerUtils.getInstance().recycle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectedCarInfoEntity car = new ConnectedCarInfoEntity();
        car.setCarName("A-100");
        car.setSpeed(625);
        // A time of "0" is expected to display as an empty string rather than as a formatted time.
        car.setTime("0");
        car.setAlarmType(186);
        MarkPopWindow pop = new MarkPopWindow(activity, car, new Node("101", "2", "A-100", Node.VHICLE));
        List<String> actions = new ArrayList<>();
        // Each callback only appends its name. onPlayBack is never expected, because the playback
        // view is hidden.
        pop.setOnRefreshListener(new MarkPopWindow.OnRefreshListener() {
            @Override
            public void onPlayBack(Node node) {
                actions.add("playback");
            }

            @Override
            public void onSendText(ConnectedCarInfoEntity entity) {
                actions.add("text");
            }

            @Override
            public void onInterCom(View v, ConnectedCarInfoEntity entity) {
                actions.add("intercom");
            }

            @Override
            public void onPlayVideo(ConnectedCarInfoEntity entity) {
                actions.add("video");
            }
        });
        pop.showPopupWindow(activity.getWindow().getDecorView());
        // Runs posted main-thread work so the fields are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View content = pop.getContentView();

        // Speed comes in 0.1 km/h; a time of "0" shows blank; the alarm shows by name.
        assertEquals("A-100", text(content, R.id.pop_title));
        // 625 tenths of km/h is 62.5, shown as 62: the fraction is dropped.
        assertEquals("62 KM/H", text(content, R.id.pop_speed_content));
        assertEquals("", text(content, R.id.pop_time_content));
        assertEquals(activity.getString(R.string.alarm_fatigue_driving), text(content, R.id.pop_alarmtype_content));
        assertEquals(View.VISIBLE, content.findViewById(R.id.alarmtime_layout).getVisibility());
        // Without the active-safety port there is no playback.
        assertEquals(View.GONE, content.findViewById(R.id.lay_pop_playback).getVisibility());
        // An alarm type of -1 means no alarm, so after the update the alarm row goes from visible
        // to gone.
        car.setAlarmType(-1);
        pop.updateView(car);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, content.findViewById(R.id.alarmtime_layout).getVisibility());

        View intercom = content.findViewById(R.id.lay_pop_intercom);
        // The intercom callback gets the tapped view, and afterwards that view is expected to be
        // disabled.
        intercom.performClick();
        assertFalse(intercom.isEnabled());
        content.findViewById(R.id.lay_pop_issued).performClick();
        content.findViewById(R.id.btn_map_pop_video).performClick();
        // The order matches the taps: intercom, then issued (onSendText), then video.
        assertEquals(Arrays.asList("intercom", "text", "video"), actions);
        // By the end the pop-up has closed without an explicit dismiss.
        assertFalse(pop.isShowing());
    }

    private static String text(View content, int id) {
        return ((TextView) content.findViewById(id)).getText().toString();
    }
}
