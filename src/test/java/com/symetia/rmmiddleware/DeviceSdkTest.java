/*
 * Calls RMNetSDK's static dispatch functions directly with one JSON payload and checks which
 * message type each numeric code reaches the device, stream and playback callbacks as. It then
 * logs devices in through LoginBizImpl and opens playback through PlaybackVideoImpl onto two
 * NativeSurfaceViews. Callbacks are registered globally, so each one records only messages tagged
 * with SOURCE, and all of them are unregistered in a finally block. In the second test the
 * playback opens use the segments returned by the day search, and the logouts depend on the login
 * that succeeded.
 */
package com.symetia.rmmiddleware;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melbetra.forest.biz.LoginBizImpl;
import com.melbetra.forest.biz.PlaybackVideoImpl;
import com.symetia.common.STEnumType.STStreamType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netplayback.MVSPTimeSeg;
import com.symetia.netplayback.STNetPlaybackCallback;
import com.symetia.netstream.STNetStreamCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceSdkTest {
    /**
     * An arbitrary handle carried by every message here; the callbacks drop anything else that
     * reaches them.
     */
    private static final int SOURCE = 4242;

    @Test
    public void messageCodesReachListenersAsTheirTypes() {
        List<STNetDevMsgType> device = new ArrayList<>();
        List<STNetDevMsgType> stream = new ArrayList<>();
        List<String> playback = new ArrayList<>();
        STNetDeviceCallback deviceCb = (type, data, len, source) -> {
            if (source == SOURCE) device.add(type);
        };
        STNetStreamCallback streamCb = (type, data, len, handle) -> {
            if (handle == SOURCE) stream.add(type);
        };
        STNetPlaybackCallback playbackCb = (state, json, param) -> {
            if (param == SOURCE) playback.add(json);
        };
        RMNetSDK.registerDevMsgCallback(deviceCb);
        RMNetSDK.registerStreamMsgCallback(streamCb);
        RMNetSDK.registerPlaybackMsgCallback(playbackCb);
        byte[] msg = "{\"KEY\":\"FRAMEINFO\",\"PARAM\":{\"TIME\":\"20261201080000\"}}".getBytes(StandardCharsets.UTF_8);
        try {
            // Each code goes through both the device path and the stream path with the same
            // payload, in this order, matching the expected lists below.
            for (int code : new int[]{19, 18, 22, 23, 99}) {
                RMNetSDK.deviceMsgCallbackFun(code, msg, msg.length, SOURCE);
                RMNetSDK.streamMsgCallbackFun(code, msg, msg.length, SOURCE);
            }
            // With length 0 the playback call returns 1 and nothing reaches the listener; with the
            // full length it returns 0 and the listener gets the payload as text, once.
            assertEquals(1, RMNetSDK.playbackMsgCallbackFun(2, msg, 0, SOURCE));
            assertEquals(0, RMNetSDK.playbackMsgCallbackFun(2, msg, msg.length, SOURCE));
        } finally {
            // Placed in finally so the global registrations are removed even when an assertion
            // above fails, and so cannot record messages from other tests.
            RMNetSDK.unregisterDevMsgCallback(deviceCb);
            RMNetSDK.unregisterStreamMsgCallback(streamCb);
            RMNetSDK.unregisterPlaybackMsgCallback(playbackCb);
        }
        // The device path knows no video-state codes: 22 and 23 reach it as "other", like unknown codes.
        assertEquals(Arrays.asList(STNetDevMsgType.NMSG_TALK_START, STNetDevMsgType.NMSG_TALK_BREAK,
                STNetDevMsgType.NMSG_OTHER_MSG, STNetDevMsgType.NMSG_OTHER_MSG, STNetDevMsgType.NMSG_OTHER_MSG), device);
        // The stream path maps 19, 18, 22 and 23 to talk start, talk break, video state success
        // and video state failed, and 99 to other.
        assertEquals(Arrays.asList(STNetDevMsgType.NMSG_TALK_START, STNetDevMsgType.NMSG_TALK_BREAK,
                STNetDevMsgType.NMSG_VIDEO_STATE_SUCCESS, STNetDevMsgType.NMSG_VIDEO_STATE_FAILED,
                STNetDevMsgType.NMSG_OTHER_MSG), stream);
        assertEquals(Arrays.asList(new String(msg, StandardCharsets.UTF_8)), playback);
    }

    @Test
    public void deviceLoginResultsAndOnePlaybackPerDevice() {
        LoginBizImpl login = LoginBizImpl.getInstance();
        PlaybackVideoImpl playback = PlaybackVideoImpl.getInstance();
        // Link type 128 is the MVSP login; a refusal (7) gives the relay's own ERRORCODE.
        assertEquals(1, login.loginServer("99999", "XX-9999", "127.0.0.1", 0, 128, 2, null));
        // Device 10001 logs in with 0; the first logout at the end succeeds because of it, and the
        // second then gets 1.
        assertEquals(0, login.loginServer("10001", "AB-1001", "127.0.0.1", 0, 128, 2, null));
        String day = playback.searchFileListByDay(0, 0, 0, 0, "20261201000000", "20261201235959");
        // The day search answers with a JSON list of time segments, read back with Gson into the
        // segments that playback opens with.
        List<MVSPTimeSeg> segs = new Gson().fromJson(day, new TypeToken<List<MVSPTimeSeg>>() { }.getType());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        // Made the content view so that the surfaces are attached to a window before playback
        // opens on them.
        activity.setContentView(frame);
        NativeSurfaceView[] views = {new NativeSurfaceView(activity), new NativeSurfaceView(activity)};
        for (NativeSurfaceView v : views) {
            frame.addView(v);
        }
        assertEquals(0, playback.openPlayBack(3, 1, STStreamType.MAIN, views, "20261201080000", segs));
        // One playback per device: another open is refused until the first stops.
        assertEquals(1, playback.openPlayBack(3, 1, STStreamType.MAIN, views, "20261201080000", segs));
        // Stopping frees the device, so the same open succeeds again; the second stop leaves
        // nothing open before logout.
        playback.stop();
        assertEquals(0, playback.openPlayBack(3, 1, STStreamType.MAIN, views, "20261201080000", segs));
        playback.stop();
        assertEquals(0, login.logout(null));
        assertEquals(1, login.logout(null));
    }
}
