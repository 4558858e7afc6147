package com.symetia.rmmiddleware;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.symetia.common.STDownLoadType;
import com.symetia.common.STEnumType.STStreamType;
import com.symetia.common.STResponseData;
import com.symetia.common.STSearchDiskType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netdevice.STNetDevice;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.STNetDeviceInfo;
import com.symetia.netdevice.devtype.STLinkType;
import com.symetia.netplayback.MVSPTimeSeg;
import com.symetia.netplayback.STNetPlayback;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netplayback.STNetPlaybackCallback;
import com.symetia.netsearch.STNetSearch;
import com.symetia.netstream.STNetStreamCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class) @org.robolectric.annotation.Config(application = android.app.Application.class)
public class DeviceSdkTest {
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
            for (int code : new int[]{19, 18, 22, 23, 99}) {
                RMNetSDK.deviceMsgCallbackFun(code, msg, msg.length, SOURCE);
                RMNetSDK.streamMsgCallbackFun(code, msg, msg.length, SOURCE);
            }
            assertEquals(1, RMNetSDK.playbackMsgCallbackFun(2, msg, 0, SOURCE));
            assertEquals(0, RMNetSDK.playbackMsgCallbackFun(2, msg, msg.length, SOURCE));
        } finally {
            RMNetSDK.unregisterDevMsgCallback(deviceCb);
            RMNetSDK.unregisterStreamMsgCallback(streamCb);
            RMNetSDK.unregisterPlaybackMsgCallback(playbackCb);
        }
        // The device path knows no video-state codes: 22 and 23 reach it as "other", like unknown codes.
        assertEquals(Arrays.asList(STNetDevMsgType.NMSG_TALK_START, STNetDevMsgType.NMSG_TALK_BREAK,
                STNetDevMsgType.NMSG_OTHER_MSG, STNetDevMsgType.NMSG_OTHER_MSG, STNetDevMsgType.NMSG_OTHER_MSG), device);
        assertEquals(Arrays.asList(STNetDevMsgType.NMSG_TALK_START, STNetDevMsgType.NMSG_TALK_BREAK,
                STNetDevMsgType.NMSG_VIDEO_STATE_SUCCESS, STNetDevMsgType.NMSG_VIDEO_STATE_FAILED,
                STNetDevMsgType.NMSG_OTHER_MSG), stream);
        assertEquals(Arrays.asList(new String(msg, StandardCharsets.UTF_8)), playback);
    }

    @Test
    public void loginKeepsItsHandleAndPlaybackOpensOncePerDevice() {
        STNetDevice device = new STNetDevice();
        STNetSearch search = new STNetSearch(device);
        STResponseData refused = device.loginServer(mvsp("99999"), null);
        assertEquals(7, refused.getError());
        assertEquals(1, JsonParser.parseString(refused.getResponseStr()).getAsJsonObject()
                .getAsJsonObject("RESPONSE").get("ERRORCODE").getAsInt());
        // A refused login leaves no device handle, so the next command is refused before the library.
        assertEquals(1, search.searchMVSPCalendarByDay(0, 0, 0, 0, "20261201000000", "20261201235959").getError());

        assertEquals(0, device.loginServer(mvsp("10001"), null).getError());
        String day = search.searchMVSPCalendarByDay(0, 0, 0, 0, "20261201000000", "20261201235959").getResponseStr();
        List<MVSPTimeSeg> segs = new Gson().fromJson(JsonParser.parseString(day).getAsJsonObject()
                .getAsJsonObject("PARAM").get("TIMESEGLIST"), new TypeToken<List<MVSPTimeSeg>>() { }.getType());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        NativeSurfaceView[] views = {new NativeSurfaceView(activity), new NativeSurfaceView(activity)};
        for (NativeSurfaceView v : views) {
            frame.addView(v);
        }
        STNetPlayback playback = new STNetPlayback(device);
        assertEquals(0, playback.MVSPOpenPlayback(3, 1, STStreamType.MAIN, STDownLoadType.PLAYBACK, views,
                "20261201080000", STSearchDiskType.DISK, segs));
        // One playback per device: a second one is refused until the first stops.
        STNetPlayback second = new STNetPlayback(device);
        assertEquals(1, second.MVSPOpenPlayback(1, 1, STStreamType.MAIN, STDownLoadType.PLAYBACK,
                new NativeSurfaceView[]{views[0]}, "20261201080000", STSearchDiskType.DISK, segs));
        assertEquals(0, playback.stopRemotePlay());
        assertEquals(1, playback.stopRemotePlay());
        assertEquals(0, second.MVSPOpenPlayback(1, 1, STStreamType.MAIN, STDownLoadType.PLAYBACK,
                new NativeSurfaceView[]{views[0]}, "20261201080000", STSearchDiskType.DISK, segs));
        assertEquals(0, second.stopRemotePlay());
        assertEquals(0, device.logoutDevice(null));
        assertEquals(1, device.logoutDevice(null));
    }

    private static STNetDeviceInfo mvsp(String vehicleId) {
        STNetDeviceInfo info = new STNetDeviceInfo();
        info.deviceIP = vehicleId;
        info.deviceName = "AB-1001";
        info.proxyServerIP = "127.0.0.1";
        info.proxyServerPort = 6005;
        info.username = "";
        info.password = "";
        info.linkType = STLinkType.LINK_MVSP;
        return info;
    }
}
