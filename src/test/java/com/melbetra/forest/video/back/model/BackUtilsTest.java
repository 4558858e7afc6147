/*
 * Runs BackViewModel's playback searches for vehicle 10001 against PlatformWebService and the
 * device. The platform starts once for the whole class on a free port, and an admin login finishes
 * before any test runs. Each test sets a request on the view model and then waits, through await,
 * for the matching result LiveData. Device searches need loggedIn first; platform searches take
 * the server address and S17_KEY instead.
 */
package com.melbetra.forest.video.back.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.entity.NetDevice;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.video.back.viewmodel.BackViewModel;
import com.melbetra.forest.video.base.entity.DriverMsg;
import com.symetia.netdevice.devtype.STLinkType;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.webservice.PlatformWebService;

/**
 * The playback searches of vehicle 10001 (recordings on 2026-12-01 and 12-10, GPS on 12-01 and
 * 12-14 in the fleet data), as the playback screens ask them through BackViewModel: from the
 * device after its login, and from the platform.
 */
@RunWith(RobolectricTestRunner.class)
public class BackUtilsTest {
    /**
     * Day bitmap of a month: day n sets bit n-1, so days 1 and 10 set bits 0 and 9, which gives
     * 513.
     */
    private static final int DAYS_1_AND_10 = 1 | 1 << 9;
    private static final String S17_KEY = "AB-100100+013800000001";
    private static String server;

    @BeforeClass
    public static void startPlatform() throws IOException, InterruptedException {
        server = "127.0.0.1:" + PlatformWebService.start(0);
        // The latch holds the class until the login reply arrives; any reply releases it, so a
        // failed login only shows up later in the tests.
        CountDownLatch login = new CountDownLatch(1);
        ServerUtils.getInstance().loginServer(LoginUtils.getInstance().getUserEntity("admin", "admin123", server),
                httpMsg -> login.countDown());
        assertTrue(login.await(10, TimeUnit.SECONDS));
    }

    @AfterClass
    public static void stopPlatform() {
        PlatformWebService.stop();
    }

    private static <T> T await(LiveData<T> liveData) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about ten seconds, and idles the main looper each round
        // so values posted to the main thread reach the LiveData.
        for (int i = 0; i < 500 && liveData.getValue() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A value that is still null after the wait fails here, not later as a
        // NullPointerException.
        assertNotNull(liveData.getValue());
        return liveData.getValue();
    }

    private static BackViewModel loggedIn() throws InterruptedException {
        ConnectedCarInfoEntity car = new ConnectedCarInfoEntity();
        car.setVehicleId("10001");
        car.setCarName("AB-1001");
        car.setTransmitIp("127.0.0.1");
        car.setTransmitPort(6005);
        car.setLinkType(STLinkType.LINK_MVSP.getValue());
        // The car's fields tell the view model which transmitter to log the device in through.
        BackViewModel viewModel = new BackViewModel();
        viewModel.setLoginLiveData(car);
        // A login result of 0 is the one the tests take as a successful device login.
        assertEquals(Integer.valueOf(0), await(viewModel.getLoginResultLiveData()));
        return viewModel;
    }

    @Test
    public void monthCalendarsFromTheDeviceAndThePlatform() throws InterruptedException {
        BackViewModel viewModel = loggedIn();
        viewModel.setQueryByMonthLiveData("2612");
        // The device's month search answers with the day bitmap in its msg.
        assertEquals(DAYS_1_AND_10, await(viewModel.getResultQueryByMonth()).getMsg());
        // S17: the platform lists the recorded days, turned into one day bitmap per month.
        viewModel.searchAllVideo(server, S17_KEY, 0, 15, 1);
        Map<?, ?> months = (Map<?, ?>) await(viewModel.getSearchAllVideoLiveData()).getMsg();
        // The platform answer holds one entry, keyed by year and month, with the same bitmap the
        // device gave.
        assertEquals(Collections.singletonMap("202612", DAYS_1_AND_10), months);
        viewModel.setSearchCalandarByGpsLiveData("10001", server, 2026, 12);
        // GPS on days 1 and 14 sets bits 0 and 13.
        assertEquals(1 | 1 << 13, await(viewModel.getSearchCalandarByGpsLiveData()).getMsg());
    }

    @Test
    public void dayRecordingsToPlay() throws InterruptedException {
        BackViewModel viewModel = loggedIn();
        // The search spans the whole day, with start and end given as yyyyMMddHHmmss strings.
        viewModel.setSearchFileLiveData("20261201000000", "20261201235959");
        String timeSegList = (String) await(viewModel.getResultSearchFileList()).getMsg();
        // The answer is JSON array text with STARTTIME fields, the form that
        // PlayBackUtils.array2EntityList reads.
        assertTrue(timeSegList, timeSegList.startsWith("[{") && timeSegList.contains("STARTTIME"));
        // Without a device the search still answers, with no segments, so the screen moves on.
        NetDevice.newSingletonInstance().logoutDevice(null);
        BackViewModel loggedOut = new BackViewModel();
        loggedOut.setSearchFileLiveData("20261201000000", "20261201235959");
        // Without a device the answer is an empty string rather than nothing, so await returns and
        // the screen can move on.
        assertEquals("", await(loggedOut.getResultSearchFileList()).getMsg());

        viewModel.searchVideoByDay(server, S17_KEY, 0, "20261201000000", "20261201235959", 15, 1);
        Map<?, ?> segments = (Map<?, ?>) await(viewModel.getSearchVideoByDayLiveData()).getMsg();
        // START and END are parallel arrays: entry i of START pairs with entry i of END to form
        // one recording segment.
        assertArrayEquals(new String[]{"20261201080000", "20261201140000"}, (String[]) segments.get("START"));
        assertArrayEquals(new String[]{"20261201093000", "20261201150000"}, (String[]) segments.get("END"));
    }

    @Test
    public void driverSignsOfATrackDay() throws InterruptedException {
        BackViewModel viewModel = new BackViewModel();
        // Midnight in local time as epoch seconds; begin + 86399 is the last second of the same
        // day.
        long begin = java.time.LocalDateTime.of(2026, 12, 14, 0, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
        viewModel.setDriverMsgLiveData(server, 10001, begin, begin + 86399);
        HttpMsg signs = await(viewModel.searchDriveSignMsg());
        assertEquals(0, signs.getWhat());
        List<?> list = (List<?>) signs.getMsg();
        assertEquals(2, list.size());
        DriverMsg signIn = (DriverMsg) list.get(0);
        assertEquals("Li Wei", signIn.getDriverName());
        assertEquals(1, signIn.getStatus());
        // The first sign is 7 h 55 min after midnight: (7 * 60 + 55) * 60 = 28500 seconds after
        // begin.
        assertEquals(begin + (7 * 60 + 55) * 60, signIn.getTime());
        assertEquals(2, ((DriverMsg) list.get(1)).getStatus());
    }
}
