package com.melbetra.forest.tab.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.melbetra.forest.MangroveService;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.login.view.LoginActivity;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.SharedPreferencesUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * A user of the app for the main-tab tests: logs in on the login screen against the stand-ins,
 * opens the screens the app starts and plays the system's part (starts the service a screen
 * binds, destroys the screens that finish). close() ends it all.
 */
final class AppUser {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<ServiceController<MangroveService>> services = new ArrayList<>();

    /** Types the server, user and password (user + "123") on the login screen and returns the main tab with its car tree loaded. */
    MainTabActivity logIn(String server, String user) {
        SharedPreferencesUtil.getInstance().setAgreedUserPrivacy(true);
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_serveraddress)).setText(server);
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_userpassword)).setText(user + "123");
        login.findViewById(R.id.login_connect).performClick();
        MainTabActivity main = open(next(login));
        await("the car tree", () -> main.mRefreshButton.isEnabled());
        return main;
    }

    /** Opens the screen an intent names, as the system would, with the service it binds. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            if (cls == MainTabActivity.class) {
                // the live feed the main tab binds as it starts, there before the tab subscribes
                services.add(Robolectric.buildService(MangroveService.class).create());
            }
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            screens.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next screen the activity starts (waiting for it). */
    Intent next(Activity activity) {
        Intent intent = await("a screen started by " + activity.getClass().getSimpleName(),
                () -> shadowOf(activity).getNextStartedActivity());
        // screens that finished are destroyed, as the system does
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        return intent;
    }

    void close() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        for (ServiceController<MangroveService> service : services) {
            service.destroy();
        }
        NetImpl.getInstance().logoutServer();
        idle(Duration.ofMillis(100));
    }

    /** Lets the main looper and the background work run until the condition holds (true or non-null). */
    static <T> T await(String what, Supplier<T> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle(Duration.ofMillis(50));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("no " + what);
        return null;
    }

    static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
