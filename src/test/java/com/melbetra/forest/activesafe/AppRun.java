/*
 * Keeps every activity it opens, and each service it builds for the main screen, in two static
 * lists. nextIntent uses them to destroy finished screens, open to reuse a single-task screen,
 * turn to find a screen, and close to tear everything down. A run starts with login, moves on with
 * next or open, acts through tap, drag, turn and createSurfaces, and must end with close, which
 * also empties the lists. Waiting is done in steps that advance the main looper 20 ms and then
 * sleep 10 ms, so background threads also move.
 */
package com.melbetra.forest.activesafe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melbetra.forest.MangroveService;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.login.view.LoginActivity;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.ToastUtils;
import com.symetia.manager.STManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.webservice.PlatformWebService;

/**
 * Test helper: runs the app as its user does, from the login screen on, against the platform
 * stand-in on 127.0.0.1, letting the main looper and the app's background threads work.
 */
public final class AppRun {
    /**
     * Controllers in opening order; open relies on this order to find the screens above a reused
     * one.
     */
    private static final List<ActivityController<? extends Activity>> SCREENS = new ArrayList<>();
    /**
     * One service for each MainTabActivity opened; close destroys them all.
     */
    private static final List<ServiceController<MangroveService>> SERVICES = new ArrayList<>();

    private AppRun() {
    }

    /**
     * Types the server, user and password on the login screen (agreeing to the privacy terms if
     * they show), taps login and returns the screen the login opens.
     */
    public static Activity login(String user, String password) throws IOException {
        // A test is a new start of the app: its one toast belongs to this run's application, and
        // no live stream of an earlier run (left open by live video's Playback) is kept.
        ReflectionHelpers.setStaticField(ToastUtils.class, "mToast", null);
        GlobalDataUtils.getInstance().setIsOpenStreamTag(null);
        // Asks start for a port, and the returned port is typed into the address field.
        int port = PlatformWebService.start(0);
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // If no dialog is showing, or it has no agree button, the form is filled in at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.bt_agree) != null) {
            dialog.findViewById(R.id.bt_agree).performClick();
            run(100);
        }
        ((EditText) login.findViewById(R.id.login_serveraddress)).setText("127.0.0.1:" + port);
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_userpassword)).setText(password);
        // next then waits up to 20 s for the screen the login opens and fails if none comes.
        login.findViewById(R.id.login_connect).performClick();
        return next(login);
    }

    /** The screen that activity opened, created and shown as the system would. */
    public static Activity next(Activity activity) {
        return open(nextIntent(activity));
    }

    /** The intent of the screen that activity opened (waiting for it). */
    public static Intent nextIntent(Activity activity) {
        // Only peeks, so the intent stays queued until it is taken below; after 20 s the assert
        // fails and names the activity.
        assertTrue(activity + " opened no screen",
                until(() -> shadowOf(activity).peekNextStartedActivity() != null, 20_000));
        // screens that finished are destroyed, as the system does
        for (ActivityController<? extends Activity> screen : SCREENS) {
            // Only finishing screens that are not yet destroyed are taken down, so no screen is
            // destroyed twice.
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        // Removes the intent from the queue, so a second call waits for a newer one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens the screen an intent names as the system would, with the service the main screen
     * binds (the system starts it; Robolectric doesn't). A single-task screen that runs takes the
     * intent instead, the screens above it finished.
     */
    public static Activity open(Intent intent) {
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Reads the launch mode from the manifest; only single-task screens are reused.
            if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (int i = 0; i < SCREENS.size(); i++) {
                    // The first running screen of the same class, in opening order, is the one
                    // that gets reused.
                    if (SCREENS.get(i).get().getClass() == cls && !SCREENS.get(i).get().isFinishing()) {
                        for (ActivityController<? extends Activity> above : SCREENS.subList(i + 1, SCREENS.size())) {
                            // Every screen above it that is not already destroyed is finished and
                            // destroyed.
                            if (!above.get().isDestroyed()) {
                                above.get().finish();
                                above.pause().stop().destroy();
                            }
                        }
                        // Delivers the intent through onNewIntent instead of creating a second
                        // instance, then lets the app run for 100 ms.
                        SCREENS.get(i).newIntent(intent);
                        run(100);
                        return SCREENS.get(i).get();
                    }
                }
            }
            if (cls == MainTabActivity.class) {
                // Built and created before the main screen is set up, so the service already
                // exists when that screen creates.
                SERVICES.add(Robolectric.buildService(MangroveService.class).create());
            }
            // setup runs create, start, resume and visible; the controller is then kept for later
            // reuse and teardown.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
            SCREENS.add(screen);
            run(100);
            return screen.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns a screen opened here as the system does (qualifiers "+land" or "+port"); the screen as it comes back. */
    public static Activity turn(Activity activity, String qualifiers) {
        // Only screens opened through open are found; any other activity leads to the
        // IllegalArgumentException below.
        for (ActivityController<? extends Activity> screen : SCREENS) {
            if (screen.get() == activity) {
                // Sets the qualifiers before the change is delivered, so resources load for the
                // new orientation.
                RuntimeEnvironment.setQualifiers(qualifiers);
                // configurationChange may recreate the activity, which is why the controller's
                // current instance is returned rather than the old one.
                screen.configurationChange(new Configuration(activity.getResources().getConfiguration())).visible();
                run(100);
                return screen.get();
            }
        }
        throw new IllegalArgumentException(activity + " was not opened here");
    }

    /**
     * Closes the screens and the service opened, and the push-platform session; then ends the
     * device SDK as the app's own exit (ending its process) would, so no device session or
     * stream outlives this run.
     */
    public static void close() {
        // Destroys, in opening order, every screen not yet destroyed; screens already destroyed by
        // nextIntent or open are skipped.
        for (ActivityController<? extends Activity> screen : SCREENS) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        SERVICES.forEach(ServiceController::destroy);
        // The lists are static and would otherwise keep this run's screens, so they are emptied
        // after teardown.
        SCREENS.clear();
        SERVICES.clear();
        NetImpl.getInstance().logoutServer();
        STManager.uninitMiddleWare();
        // Lets the work posted during teardown run.
        run(100);
    }

    /** Lets the app run until done holds or the time limit (ms) passes; whether done held. */
    public static boolean until(BooleanSupplier done, long limitMs) {
        // done is checked before the first step, so a condition that already holds costs no time.
        long end = System.currentTimeMillis() + limitMs;
        while (!done.getAsBoolean()) {
            // Returns false only once the deadline has passed and done still does not hold.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /** Lets the app run for ms. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        // A do-while loop, so even a call with 0 runs one step.
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    private static void step() {
        // Advances the main looper clock 20 ms and runs whatever falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            // The real 10 ms sleep lets background threads run; an interrupt ends the sleep early
            // and the flag is kept set for the caller.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Saves what the screen shows as target/screens/test-NAME.png. */
    public static void save(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        // At least 1 px each way, since createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Saving again under the same name overwrites the earlier picture.
        try (OutputStream out = new FileOutputStream(new File(dir, "test-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system's part when surface views show: their surfaces are made and sized. */
    public static void createSurfaces(View view) {
        // Only shown SurfaceViews get the callbacks; a hidden one is skipped, and a hidden group
        // is still walked, but its children fail the shown check.
        if (view instanceof SurfaceView && view.isShown()) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            // Copies the callbacks first, so a callback that adds or removes callbacks does not
            // change the list being walked.
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
                // Reports the view's laid-out size with RGBA_8888 right after the surface is
                // created.
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Recurses into the children, and each call, nested ones included, then runs the
                // app for 100 ms, so a group with four children runs about 500 ms.
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
        run(100);
    }

    /** A finger's tap on the view (pressed while it clicks, as on a phone). */
    public static void tap(View view) {
        // Down at t and up 50 ms later, both at the view's centre in its own coordinates.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Dispatched straight to the view, so no parent can intercept the touch.
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Returns both events to the pool that MotionEvent.obtain takes from.
        down.recycle();
        up.recycle();
        run(100);
    }

    /** A finger's drag down (dy > 0) or up (dy < 0) from the middle of the view. */
    public static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Down, then moves to a quarter of dy and to the full dy, then up, 20 ms apart; with dy
        // 400, the finger goes from the centre to 100 px and then 400 px below it.
        MotionEvent[] events = {
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy / 4, 0),
                MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y + dy, 0),
                MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0)};
        for (MotionEvent e : events) {
            view.dispatchTouchEvent(e);
            // Each event is recycled right after it is dispatched.
            e.recycle();
        }
        run(100);
    }
}
