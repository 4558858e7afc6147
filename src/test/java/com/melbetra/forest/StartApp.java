/*
 * Drives the app screen by screen: each round launches the intent that was last started, lets the
 * main looper run, and saves a picture. On the first screen that has a login button, it accepts
 * any agreement dialog and fills in the form. It then waits up to 20 s for the screen to start
 * another. When none comes, it pictures the final screen and, if that screen has the car-list
 * toggle, opens the list and taps the first car.
 */
package com.melbetra.forest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.redforest.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.FleetData;
import standin.webservice.PlatformWebService;

/**
 * The start (not a test; `mvn test -Dtest=StartApp`): runs the app under Robolectric as a phone
 * would, with the platform web service stand-in on 127.0.0.1 (port: -Dplatform.port, default
 * 6006). It launches the manifest's launcher activity, lets each screen run, follows every screen
 * it opens, and saves a PNG of each to target/screens/ (the app's log to logcat.txt there). On
 * the login screen it agrees to the privacy agreement if asked, then types the server address
 * and the data file's first enabled user who is not a driver, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone screen, 720x1280 px
public class StartApp {
    /**
     * Folder for the pictures and the log; start creates it before the first save.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * Numbers the pictures in the order they are taken, giving names such as 03-LoginActivity.png.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        // as on a phone, a bound service is created and runs (MainTabActivity's MangroveService)
        System.setProperty("robolectric.bindRealServices", "true");
        // Returns the port that is actually used, which typeLogin then types into the address
        // field.
        int port = PlatformWebService.start(Integer.getInteger("platform.port", 6006));
        SCREENS.mkdirs();
        // Sends Robolectric's captured log lines to logcat.txt, flushing on every println.
        ShadowLog.stream = new java.io.PrintStream(new FileOutputStream(new File(SCREENS, "logcat.txt")), true);
        Context app = RuntimeEnvironment.getApplication();
        // Null when the manifest has no launcher activity, and then the loop does not run at all.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Ensures the login form is filled in only once, even if a later screen also has a connect
        // button.
        boolean typed = false;
        // At most eight screens, so a chain of screens that keep opening others still ends.
        for (int screen = 0; screen < 8 && intent != null; screen++) {
            Activity activity = launch(intent);
            run(Duration.ofSeconds(3));
            save(activity);
            // A login screen is recognised by its connect button, not by its class.
            if (!typed && activity.findViewById(R.id.login_connect) != null) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only a showing dialog that has an agree button is handled; any other dialog is
                // left as it is.
                if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.bt_agree) != null) {
                    save(dialog.getWindow().getDecorView(), "agreement");
                    dialog.findViewById(R.id.bt_agree).performClick();
                    run(Duration.ofSeconds(1));
                    save(activity);
                }
                typeLogin(activity, port);
                typed = true;
            }
            // Null when the screen opens nothing within 20 s; the last-screen steps then run and
            // the loop ends.
            intent = next(activity, Duration.ofSeconds(20));
            if (intent == null) {
                save(activity); // the last screen, once its data has come in
                View vehicles = activity.findViewById(R.id.toggle_menu);
                if (vehicles != null) { // the map's car list, opened as a user does
                    vehicles.performClick();
                    run(Duration.ofSeconds(1));
                    save(activity);
                    // Takes the list the drawer shows, found by the platform list id.
                    chooseFirstCar(activity.findViewById(android.R.id.list));
                    run(Duration.ofSeconds(5)); // the drawer closes, the map centres on the car
                    save(activity);
                }
            }
        }
        PlatformWebService.stop();
    }

    /** Taps the tree's first car: the map centres on it and shows its pop-up. */
    private static void chooseFirstCar(ListView tree) {
        // Walks the adapter rows in order and taps the first leaf Node, so the tree's group rows
        // are passed over; if there is no leaf, nothing is tapped.
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            if (tree.getAdapter().getItem(i) instanceof Node && ((Node) tree.getAdapter().getItem(i)).isLeaf()) {
                // A null view is passed, so only the list's item-click listener sees the tap;
                // position and id are both i.
                tree.performItemClick(null, i, i);
                return;
            }
        }
    }

    /**
     * Loads the class named by the intent's component and runs it through create, start, resume
     * and visible with that intent.
     */
    private Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private void typeLogin(Activity activity, int port) {
        // Stays null if the data has no enabled non-driver user, and then the setText calls below
        // throw.
        JsonObject user = null;
        for (JsonElement e : FleetData.get().getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("enabled").getAsInt() == 1 && !u.get("driver").getAsBoolean()) {
                user = u;
                break;
            }
        }
        ((EditText) activity.findViewById(R.id.login_serveraddress)).setText("127.0.0.1:" + port);
        ((EditText) activity.findViewById(R.id.login_username)).setText(user.get("name").getAsString());
        ((EditText) activity.findViewById(R.id.login_userpassword)).setText(user.get("password").getAsString());
        // Pictures the filled-in form before the tap changes the screen.
        save(activity);
        activity.findViewById(R.id.login_connect).performClick();
    }

    /** Lets the main looper and the app's background work run until the activity opens another. */
    private Intent next(Activity activity, Duration limit) throws InterruptedException {
        // The limit is wall-clock time, while each round also moves the looper clock 200 ms; with
        // the 50 ms sleep, a 20 s limit allows at most 400 rounds, up to 80 s of looper time.
        long end = System.currentTimeMillis() + limit.toMillis();
        while (System.currentTimeMillis() < end) {
            // Removes the intent from the shadow's queue, so each one is returned only once; an
            // intent without a component is dropped.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                return started;
            }
            run(Duration.ofMillis(200));
            // The real sleep gives the app's background threads time to run, which idling the
            // looper alone does not.
            Thread.sleep(50);
        }
        return null;
    }

    private static void run(Duration time) {
        // Runs the main-thread tasks that fall due and advances the main looper clock by time;
        // other threads are not driven by this call.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private void save(Activity activity) {
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    private void save(View root, String name) {
        // At least 1 px each way, since createBitmap rejects the zero width or height of a view
        // that is not yet laid out.
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap)); // a first draw lets views that move as they draw (the drawer) settle
        root.draw(new Canvas(bitmap));
        // The counter rises before the name is built, so the first picture is numbered 01.
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            // A write error stops the run as an unchecked exception, since the save methods
            // declare none.
            throw new IllegalStateException(e);
        }
        System.out.println("screen: " + file);
    }
}
