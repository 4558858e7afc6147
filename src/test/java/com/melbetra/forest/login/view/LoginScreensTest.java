/*
 * Drives the launcher and LoginActivity against the local PlatformWebService, following which
 * screen each action opens or which toast it shows. nextScreen does the waiting: it runs the main
 * looper and sleeps so the worker threads can answer. login() fills the fields, clicks, and also
 * checks that the login screen finishes exactly when it leaves. Stored preferences such as privacy
 * consent, auto-login and the server history decide what the launcher and the login screen do
 * next.
 */
package com.melbetra.forest.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.register.view.DriverRegisterActivity;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.webservice.PlatformWebService;

/** The start and login jobs, from the launcher, through the app and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private static String server;

    @BeforeClass
    public static void startPlatform() throws IOException {
        server = "127.0.0.1:" + PlatformWebService.start(0);
    }

    @AfterClass
    public static void stopPlatform() {
        PlatformWebService.stop();
    }

    /**
     * Runs the main looper (and lets the io threads work) until the activity opens another one,
     * or shows a message after the given count of messages (then null).
     */
    private static Class<?> nextScreen(Activity activity, int toasts) throws Exception {
        // At most 300 rounds of 100 ms looper time and a 20 ms real sleep, so worker threads can
        // work between the rounds.
        for (int i = 0; i < 300; i++) {
            // getNextStartedActivity removes the intent it returns, so each started screen is seen
            // only once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return Class.forName(next.getComponent().getClassName());
            }
            // A toast beyond the count at the click means the screen answered with a message and
            // stayed; Integer.MAX_VALUE turns this stop off.
            if (ShadowToast.shownToastCount() > toasts) {
                return null;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return null;
    }

    private static LoginActivity loginScreen() {
        // Setting privacy consent beforehand keeps the agreement dialog away, so the login fields
        // get the clicks.
        SharedPreferencesUtil.getInstance().setAgreedUserPrivacy(true);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the details, taps the login button and returns the screen it opens (null: it stayed). */
    private static Class<?> login(LoginActivity activity, String address, String user, String password)
            throws Exception {
        ((EditText) activity.findViewById(R.id.login_serveraddress)).setText(address);
        ((EditText) activity.findViewById(R.id.login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.login_userpassword)).setText(password);
        // The toast count before the click, so nextScreen reacts only to toasts this login causes.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes the next click once this runs
        activity.findViewById(R.id.login_connect).performClick();
        Class<?> next = nextScreen(activity, toasts);
        // Leaving must finish the login screen, and staying must not.
        assertEquals(next != null, activity.isFinishing());
        return next;
    }

    @Test
    public void firstStartShowsSplashThenAgreementThenLogin() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Toasts are ignored here; on a first start the launcher ends on the login screen.
        assertEquals(LoginActivity.class, nextScreen(launcher, Integer.MAX_VALUE));

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Consent is not stored yet, so the login screen opens the agreement dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(SharedPreferencesUtil.getInstance().isAgreedUserPrivacy());
        assertEquals(MainTabActivity.class, login(activity, server, "admin", "admin123"));

        // agreed once: the next login screen asks no more
        ShadowDialog.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void manualLoginOpensTheUsersScreenOrSaysWhyNot() throws Exception {
        LoginActivity activity = loginScreen();
        // Each row holds address, user, password and expected toast; the last three leave one
        // field empty and expect the matching prompt.
        String[][] refused = {
                {server, "admin", "wrong", activity.getString(R.string.login_tip_userpwd_error)},
                {server, "disabled", "disabled123", activity.getString(R.string.login_tip_user_disuse)},
                {server, "expired", "expired123", activity.getString(R.string.login_tip_user_expire)},
                {"", "admin", "admin123", activity.getString(R.string.login_tb_placeholder_server)},
                {server, "", "admin123", activity.getString(R.string.login_tip_input_username)},
                {server, "admin", "", activity.getString(R.string.login_tip_input_password)},
        };
        for (String[] c : refused) {
            // The expected message is also the failure text, so a failed row says which case
            // broke.
            assertNull(c[3], login(activity, c[0], c[1], c[2]));
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // After the refusals the progress view is hidden again and auto-login is not stored.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
        assertFalse(SharedPreferencesUtil.getInstance().isAutoLogin());

        // A driver is sent to driver registration; the admin needs a new login screen because this
        // one has finished.
        assertEquals(DriverRegisterActivity.class, login(activity, server, "driver", "driver123"));
        assertEquals(MainTabActivity.class, login(loginScreen(), server, "admin", "admin123"));
    }

    @Test
    public void afterAGoodLoginTheNextStartLogsInByItself() throws Exception {
        // A good login stores what the launcher needs to log in by itself and go straight to the
        // main tabs.
        assertEquals(MainTabActivity.class, login(loginScreen(), server, "admin", "admin123"));
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(MainTabActivity.class, nextScreen(launcher, Integer.MAX_VALUE));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void loginHistoryListsServersAndUsersAndFillsTheFields() throws Exception {
        // Two users are saved on the first server, with bob last, and the second server is written
        // last, so it becomes the one filled in.
        LoginUtils.getInstance().writeLoginList("192.0.2.1:6006", "ann", "ann1");
        LoginUtils.getInstance().writeLoginList("192.0.2.1:6006", "bob", "bob1");
        LoginUtils.getInstance().writeLoginList("192.0.2.2:6006", "cat", "cat1");
        LoginActivity activity = loginScreen();
        EditText address = activity.findViewById(R.id.login_serveraddress);
        EditText user = activity.findViewById(R.id.login_username);
        EditText password = activity.findViewById(R.id.login_userpassword);
        // the last used server and its user are filled in
        assertEquals("192.0.2.2:6006", address.getText().toString());
        assertEquals("cat", user.getText().toString());

        // Picking a server fills in its most recent user, bob, and that user's password.
        pick(activity, R.id.login_server_indicator, R.id.login_server_list, "192.0.2.1:6006");
        assertEquals("192.0.2.1:6006", address.getText().toString());
        assertEquals("bob", user.getText().toString());
        assertEquals("bob1", password.getText().toString());
        pick(activity, R.id.login_user_indicator, R.id.login_user_list, "ann");
        assertEquals("ann", user.getText().toString());
        assertEquals("ann1", password.getText().toString());

        // a typed address of a saved server lists that server's users
        address.setText("192.0.2.2:6006");
        // Typing the address of a saved server is enough for the user list to show that server's
        // users.
        pick(activity, R.id.login_user_indicator, R.id.login_user_list, "cat");
        assertEquals("cat1", password.getText().toString());
    }

    /** Opens the dropdown with its indicator and taps the row showing the name. */
    private static void pick(Activity activity, int indicator, int list, String name) {
        // The indicator must open the list, and the idle lets its adapter fill before the rows are
        // read.
        activity.findViewById(indicator).performClick();
        ListView listView = activity.findViewById(list);
        assertEquals(View.VISIBLE, listView.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Builds each row fresh to read its name, then clicks by adapter position; a pick must
            // close the list.
            View row = listView.getAdapter().getView(i, null, listView);
            if (name.equals(((TextView) row.findViewById(R.id.login_record_name)).getText().toString())) {
                shadowOf(listView).performItemClick(i);
                assertEquals(View.GONE, listView.getVisibility());
                return;
            }
        }
        // Reached only when no row shows the name.
        throw new AssertionError(name + " not listed");
    }
}
