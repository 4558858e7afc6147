package com.melbetra.forest.video;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melbetra.forest.base.entity.Node;

import com.melbetra.forest.MangroveService;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.login.view.LoginActivity;
import com.melbetra.forest.redforest.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.platform.PushPlatform;
import standin.webservice.PlatformWebService;

/** Test helper: logs in through the login screen against the platform stand-in, and waits for the app's work. */
public final class AppSession {
    private static ServiceController<MangroveService> service;

    private AppSession() {
    }

    /** Starts the platform stand-in, logs the user in on the login screen and opens the screen it goes to. */
    public static Activity login(String user, String password) throws java.io.IOException {
        int port = PlatformWebService.start(0);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing() && agreement.findViewById(R.id.bt_agree) != null) {
            agreement.findViewById(R.id.bt_agree).performClick();
            idle();
        }
        ((EditText) login.findViewById(R.id.login_serveraddress)).setText("127.0.0.1:" + port);
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_userpassword)).setText(password);
        login.findViewById(R.id.login_connect).performClick();
        Activity next = open(login, Duration.ofSeconds(20)).get();
        // The main screen binds the live feed service (BIND_AUTO_CREATE): the system would create it.
        service = Robolectric.buildService(MangroveService.class).create().bind();
        return next;
    }

    /** Logs out of the push platform, ends the live feed service and stops the platform stand-in. */
    public static void logout() {
        if (service != null) {
            service.destroy();
            service = null;
        }
        NetImpl.getInstance().logoutServer();
        PlatformWebService.stop();
    }

    /** The row of the car in the main screen's side tree, once the live feed has it online on the map. */
    public static int carRow(Activity main, String plate) {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.car_listView)).getRefreshableView();
        int[] row = {-1};
        long[] pushed = {0};
        waitFor(() -> {
            if (System.currentTimeMillis() - pushed[0] > 2000) {
                PushPlatform.pushNow();
                pushed[0] = System.currentTimeMillis();
            }
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Node node = (Node) list.getAdapter().getItem(i);
                if (node != null && plate.equals(node.getName()) && node.getOnline() != 0 && node.getPoint() != null && node.getPoint().latitude != 0) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        }, Duration.ofSeconds(20));
        return row[0];
    }

    /** Waits for the activity to start another one and builds that one as the system would. */
    public static ActivityController<? extends Activity> open(Activity from, Duration limit) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, limit);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, started[0]).setup();
            idle();
            return next;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and lets background threads post to it) until the condition holds. */
    public static void waitFor(BooleanSupplier condition, Duration limit) {
        long end = System.currentTimeMillis() + limit.toMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out after " + limit);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper for the given time of its clock, letting background work post back meanwhile. */
    public static void run(Duration time) {
        long end = System.currentTimeMillis() + time.toMillis();
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The view with this id in any window on screen (pop-ups included), the newest window first. */
    public static View onScreen(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = windows.getRootView(names[i]);
            View found = root == null ? null : root.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    /** A finger's tap: the view is pressed while its click runs. */
    public static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T notNull(T value) {
        assertNotNull(value);
        return value;
    }
}
