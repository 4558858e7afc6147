/*
 * Logs in to the push platform, creates the service under Robolectric and registers this test on
 * the default EventBus. Its subscribers gather the vehicles and count login and resubscribe
 * events. After subscribing two vehicles to online and GPS pushes, the test triggers a push and
 * polls with real sleeps until both vehicles have arrived. It then checks their fields, a second
 * heartbeat and a force-offline.
 */
package com.melbetra.forest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.login.model.UserEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.platform.PushPlatform;

/** The live feed: the push platform's online, GPS, alarm, heartbeat and force-offline messages as the service turns them into vehicle updates and events. */
@RunWith(RobolectricTestRunner.class)
public class MangroveServiceTest {
    /**
     * Keyed by vehicle id and filled by onVehicles.
     */
    private final Map<String, Node> vehicles = new ConcurrentHashMap<>();
    private final AtomicInteger loginEvents = new AtomicInteger();
    private final AtomicInteger resubscribes = new AtomicInteger();
    private ServiceController<MangroveService> service;

    @Subscribe
    public void onVehicles(MessageEvent.UpLoadVehicle event) {
        // putAll merges each update, so a later Node for an id replaces the earlier one.
        vehicles.putAll(event.getVehicleMap());
    }

    @Subscribe
    public void onLogin(MessageEvent.LoginEvent event) {
        loginEvents.incrementAndGet();
    }

    @Subscribe
    public void onResubscribe(MessageEvent.ReSubscribe event) {
        resubscribes.incrementAndGet();
    }

    @After
    public void tearDown() {
        // Unregisters first, so events sent while the service shuts down do not reach this test.
        EventBus.getDefault().unregister(this);
        service.destroy();
        // Ends the platform session so that the next test starts without one.
        NetImpl.getInstance().logoutServer();
    }

    @Test
    public void pushesBecomeVehicleUpdates() throws InterruptedException {
        NetImpl net = NetImpl.getInstance();
        // loginServer must not return 0 here, because the subscriptions below rely on a live
        // session.
        assertNotEquals(0, net.loginServer(new String[]{"127.0.0.1"}, new int[]{6605},
                new UserEntity("admin", "admin123", ""), "key"));
        service = Robolectric.buildService(MangroveService.class).create();
        // Registering after the service is created means that events the service posts during
        // create are not seen by this test.
        EventBus.getDefault().register(this);
        Object[] ids = {"10001", "20001"};
        net.startRecvDevOnline(ids);
        net.dynamicGpsSub(ids);
        PushPlatform.pushNow();
        // Polls at most 100 times with 50 ms sleeps, about 5 s, until both ids are present and
        // 10001 has the online value 2; on a timeout, the asserts below fail instead.
        for (int i = 0; i < 100 && !(vehicles.containsKey("20001") && vehicles.containsKey("10001")
                && vehicles.get("10001").getOnline() == 2); i++) {
            Thread.sleep(50);
        }

        // 20001 drives: online, its speed in 100 m/h, its fix turned to BD-09 (in Shenzhen about
        // 1.1 km east and 0.3 km north of the GPS position).
        Node driving = vehicles.get("20001");
        assertNotNull(driving);
        assertEquals(1, driving.getOnline());
        assertEquals(600, driving.getSpeed());
        assertEquals(0.0114, driving.getPoint().longitude - driving.getOriginalpoint().longitude, 0.0005);
        assertEquals(0.0030, driving.getPoint().latitude - driving.getOriginalpoint().latitude, 0.0005);
        assertEquals(22.5302, driving.getOriginalpoint().latitude, 0.001);

        // 10001 has two open alarms: it shows as alarmed, with the last one's type, also after
        // later GPS.
        Node alarmed = vehicles.get("10001");
        assertEquals(2, alarmed.getOnline());
        assertEquals(186, alarmed.getAlarmType());

        // A heartbeat after the first one asks for the subscriptions again.
        int before = resubscribes.get();
        PushPlatform.pushNow();
        // Checked right after pushNow with no wait, so the event must have arrived by the time
        // pushNow returns.
        assertEquals(before + 1, resubscribes.get());

        // Taken off the platform: one login event, however often it is said.
        PushPlatform.forceOffline("admin");
        // A further call straight into the service's listener method must not raise the count past
        // one.
        service.get().receviceSessionInfo(0x1003, new byte[]{1}, 1);
        assertEquals(1, loginEvents.get());
    }
}
