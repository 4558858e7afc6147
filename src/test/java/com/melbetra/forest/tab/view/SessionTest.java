/*
 * Tests the main tab's session with the platform, after a login through MapMonitorTest.logIn. One
 * test removes the cars' GPS subscription and expects heartbeats to bring it back. It then forces
 * the account off line and expects a dialog. Another test reports a lost network and also expects
 * a dialog. Both tests end by tapping OK and checking that the tab has opened LoginActivity and is
 * finishing.
 */
package com.melbetra.forest.tab.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.melbetra.forest.activesafe.AppRun;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.login.view.LoginActivity;
import com.melbetra.forest.redforest.R;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

import java.io.IOException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.platform.PushPlatform;
import standin.webservice.PlatformWebService;

/** The main tab's session with the platform: heartbeats, being forced off line, losing the network. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Runs after every test so the next login starts after AppRun has been closed.
     */
    @After
    public void close() {
        AppRun.close();
    }

    /**
     * Run once after all tests; the platform web service is shared by the class's logins.
     */
    @AfterClass
    public static void stopPlatform() {
        PlatformWebService.stop();
    }

    @Test
    public void heartbeatResubscribesAndForcedOffLineLogsOut() throws IOException, InterruptedException {
        MainTabActivity main = MapMonitorTest.logIn();
        // The first position is awaited so that start is not null.
        MapMonitorTest.await("CD-2001's position", () -> MapMonitorTest.node(main, "CD-2001").getPoint() != null);
        RMGPSPoint start = MapMonitorTest.node(main, "CD-2001").getPoint();

        // The platform has lost the cars' GPS subscription; after the session's first heartbeat
        // the next one has the tab subscribe again, and the cars move on.
        NetImpl.getInstance().removeDynamicGpsSub(new Object[]{"10001", "10002", "20001"});
        Thread.sleep(1100);
        PushPlatform.pushNow();
        // Two pushes: the first stands for the session's first heartbeat, and the second is the
        // one after which the tab subscribes again.
        PushPlatform.pushNow();
        // Compares references, so any new point object counts as a move.
        MapMonitorTest.await("CD-2001 moving again", () -> MapMonitorTest.node(main, "CD-2001").getPoint() != start);

        // Another login takes the account: the tab says so, and OK logs out to the login screen.
        PushPlatform.forceOffline("admin");
        // The dialog arrives asynchronously; only an AlertDialog ends the wait, not any other
        // latest dialog.
        MapMonitorTest.await("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.tip_otheruser), message(dialog));
        // The positive button is the dialog's OK.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertLoggedOut(main);
    }

    @Test
    public void lostNetworkLogsOut() throws IOException {
        MainTabActivity main = MapMonitorTest.logIn();
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the network info does not call any callback by itself.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // Each registered NetworkCallback is told onLost by hand, as the system would do when the
        // network drops.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) {
            callback.onLost(network.getActiveNetwork());
        }
        MapMonitorTest.await("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.tip_net_disconnected), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertLoggedOut(main);
    }

    /** The tab opened the login screen and finished. */
    private static void assertLoggedOut(MainTabActivity main) {
        // AppRun.nextIntent returns the intent the tab started, and its component must name
        // LoginActivity.
        Intent next = AppRun.nextIntent(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private static String message(AlertDialog dialog) {
        // Reads the standard message TextView of an AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
