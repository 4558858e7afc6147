/*
 * Starts the platform web service once for the class and logs in before each test. The tests then
 * call ActiveSafeViewModel methods and wait on the matching LiveData for each reply. The list
 * helper asks for pages of 30 and turns the result array into rows. The tests check the time
 * window and order, paging by offset, the handle, type and keyword filters, an empty window, the
 * effect of handling an alarm, and the detail and track replies. All tests share the server's
 * data.
 */
package com.melbetra.forest.activesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import com.melbetra.forest.activesafe.entity.HandleType;
import com.melbetra.forest.activesafe.viewmodel.ActiveSafeViewModel;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.login.viewmodel.LoginViewModel;
import com.melbetra.forest.utils.PathMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.webservice.PlatformWebService;

/**
 * The alarm list, handling, detail and track queries of the safety tab, as the fragment makes
 * them (keyword, handle status, window, offset, page size, alarm type), through
 * ActiveSafeViewModel → ActiveSafeUtils → ServerUtils to the platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveSafeViewModelTest {
    /**
     * Plain string comparison works on these values because the format is fixed-width, with the
     * most significant field first.
     */
    private static final String FROM = "2026-12-14 08:00:00";
    private static final String TO = "2026-12-14 09:00:00";

    /**
     * host:port of the running server, set once for the class.
     */
    private static String server;

    @BeforeClass
    public static void startPlatform() throws Exception {
        // start(0) returns the port to use, which becomes part of the address.
        server = "127.0.0.1:" + PlatformWebService.start(0);
    }

    /** The safety calls go to the business port that the login gives. */
    @Before
    public void login() throws Exception {
        LoginViewModel login = new LoginViewModel();
        login.loginWebServer(LoginUtils.getInstance().getUserEntity("admin", "admin123", server));
        assertEquals(HttpMsg.SUCCESS, await(login.getLoginResultLiveData()).getWhat());
        // as the login screens do after a good login
        ServerUtils.getInstance().initServerAddress();
    }

    @AfterClass
    public static void stop() {
        PlatformWebService.stop();
    }

    /**
     * Waits for a value that is a different object from the one seen at the call, so a new reply
     * is told apart from an earlier one.
     */
    private static HttpMsg await(LiveData<HttpMsg> data) throws InterruptedException {
        HttpMsg before = data.getValue();
        // Up to 500 rounds of a 10 ms sleep plus main-looper idling, about 5 s; the sleep lets
        // other threads work, and idling delivers what they posted.
        for (int i = 0; i < 500 && data.getValue() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no new value came in time but an earlier one exists, that earlier value is returned.
        assertNotNull("no reply", data.getValue());
        return data.getValue();
    }

    /** The rows that the fragment's refreshComplete reads from a list reply. */
    private static List<PathMap> list(ActiveSafeViewModel vm, String keyword, int handleStatus, String from,
                                      String to, int offset, int alarmType) throws InterruptedException {
        // Page size is fixed at 30; in these tests, handleStatus 2 returns handled and unprocessed
        // rows, 0 returns unprocessed rows only, and alarmType -1 returns every type.
        vm.searchSafetyAlarmList(keyword, handleStatus, from, to, offset, 30, alarmType);
        HttpMsg msg = await(vm.getSearchSafetyAlarmLiveData());
        assertEquals(HttpMsg.SUCCESS, msg.getWhat());
        // Parses the message text and reads its result array as PathMap rows.
        return new PathMap(msg.getMsg().toString()).getList("result", PathMap.class);
    }

    private static List<String> uuids(List<PathMap> rows) {
        List<String> ids = new ArrayList<>();
        for (PathMap row : rows) {
            ids.add(row.getString("uuid"));
        }
        return ids;
    }

    @Test
    public void alarmListFollowsFilterWindowAndOffset() throws InterruptedException {
        ActiveSafeViewModel vm = new ActiveSafeViewModel();
        List<PathMap> all = list(vm, "", 2, FROM, TO, 0, -1);
        // The data must hold at least three alarms in the window.
        assertTrue(all.size() >= 3);
        // Every startTime must lie within the window, and none may be later than the one in the
        // row before it.
        for (int i = 0; i < all.size(); i++) {
            String time = all.get(i).getString("startTime");
            assertTrue(time.compareTo(FROM) >= 0 && time.compareTo(TO) <= 0);
            if (i > 0) {
                assertTrue("newest first", time.compareTo(all.get(i - 1).getString("startTime")) <= 0);
            }
        }
        // the next page starts after the rows already shown
        assertEquals(uuids(all).subList(1, all.size()), uuids(list(vm, "", 2, FROM, TO, 1, -1)));
        // unprocessed only
        for (PathMap row : list(vm, "", 0, FROM, TO, 0, -1)) {
            // Every row on the handle-0 page must itself have handle 0; an empty page also passes.
            assertEquals(0, row.getInt("handle"));
        }
        // one alarm type: fatigue driving
        List<PathMap> fatigue = list(vm, "", 2, FROM, TO, 0, 186);
        // Exactly one row of this type is expected, matched by its uuid.
        assertEquals(List.of("A1003"), uuids(fatigue));
        // a keyword keeps the rows of matching plates
        String plate = fatigue.get(0).getString("carLicense");
        // Searches by that row's plate, and every row returned must carry the same plate.
        for (PathMap row : list(vm, plate, 2, FROM, TO, 0, -1)) {
            assertEquals(plate, row.getString("carLicense"));
        }
        // a window without alarms gives an empty page
        assertTrue(list(vm, "", 2, "2026-12-13 08:00:00", "2026-12-13 09:00:00", 0, -1).isEmpty());
    }

    @Test
    public void handlingTakesAnAlarmOffTheUnprocessedList() throws InterruptedException {
        ActiveSafeViewModel vm = new ActiveSafeViewModel();
        List<PathMap> unprocessed = list(vm, "", 0, FROM, TO, 0, -1);
        assertFalse(unprocessed.isEmpty());
        PathMap alarm = unprocessed.get(0);
        // Handles the alarm with the value 1 and HandleType.SENDTEXT, using the vehicle id from
        // the same row.
        vm.handAlarmMsg(alarm.getString("uuid"), alarm.getString("vehicleId"), 1, HandleType.SENDTEXT.get());
        assertEquals(HttpMsg.SUCCESS, await(vm.getHandleAlarmLiveData()).getWhat());
        // Afterwards, the uuid must be missing from the unprocessed page.
        assertFalse(uuids(list(vm, "", 0, FROM, TO, 0, -1)).contains(alarm.getString("uuid")));
        List<PathMap> all = list(vm, "", 2, FROM, TO, 0, -1);
        // In the all-status page, the row must have handle 1; if the row is missing, indexOf gives
        // -1 and get throws.
        assertEquals(1, all.get(uuids(all).indexOf(alarm.getString("uuid"))).getInt("handle"));
    }

    @Test
    public void detailAndTrackOfAnAlarm() throws InterruptedException {
        ActiveSafeViewModel vm = new ActiveSafeViewModel();
        vm.searchActiveSafetyDetail("A1003");
        // Reads the result object of the detail reply.
        PathMap detail = new PathMap(await(vm.getDetailLiveData()).getMsg().toString()).getPathMap("result");
        assertEquals("A1003", detail.getString("uuid"));
        assertEquals("2026-12-14 08:15:00", detail.getString("startTime"));
        // an alarm the platform doesn't know has no uuid: the fragment says the evidence is gone
        vm.searchActiveSafetyDetail("A9999");
        PathMap unknown = new PathMap(await(vm.getDetailLiveData()).getMsg().toString()).getPathMap("result");
        // Passes if there is no result object or if the result object has no uuid.
        assertTrue(unknown == null || unknown.get("uuid") == null);

        // Asks for the track over a two-hour span around the alarm's start; the track must not be
        // empty, and every point's gpstime must lie inside that span.
        vm.searchActiveSafetyGpsDetail(detail.getString("vehicleId"), "2026-12-14 07:15:00", "2026-12-14 09:15:00");
        List<PathMap> track = new PathMap(await(vm.getGpsDetailLiveData()).getMsg().toString())
                .getList("result", PathMap.class);
        assertFalse(track.isEmpty());
        for (PathMap point : track) {
            String time = point.getString("gpstime");
            assertTrue(time.compareTo("2026-12-14 07:15:00") >= 0 && time.compareTo("2026-12-14 09:15:00") <= 0);
        }
    }
}
