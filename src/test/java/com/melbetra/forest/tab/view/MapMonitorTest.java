package com.melbetra.forest.tab.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.melbetra.forest.activesafe.AppRun;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.monitor.view.MapFragment;
import com.melbetra.forest.redforest.R;
import com.symetia.baidumapsdk.BDMapView;
import com.symetia.baidumapsdk.BaseMapBDUtil;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.view.ViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import pl.droidsonroids.gif.GifDrawable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.FleetData;
import standin.device.DeviceRelay;
import standin.platform.PushPlatform;
import standin.webservice.PlatformWebService;

/** The real-time tab after a login: the car tree in the drawer, the map with the live feed, the vehicle pop-up's actions. */
@RunWith(RobolectricTestRunner.class)
public class MapMonitorTest {
    @After
    public void close() {
        AppRun.close();
    }

    @AfterClass
    public static void stopPlatform() {
        PlatformWebService.stop();
    }

    /** Logs in as admin on the login screen; the main tab once its car tree has loaded. */
    static MainTabActivity logIn() throws IOException {
        MainTabActivity main = (MainTabActivity) AppRun.login("admin", "admin123");
        await("the car tree", () -> main.mRefreshButton.isEnabled());
        return main;
    }

    static void await(String what, BooleanSupplier done) {
        assertTrue("no " + what, AppRun.until(done, 15000));
    }

    @Test
    public void carTreeFoldsFindsAndCentresTheMap() throws IOException {
        MainTabActivity main = logIn();
        // Groups with their online/total count once the platform has told the cars' states.
        List<String> all = Arrays.asList("North depot [1/2]", "AB-1001", "AB-1002", "South depot [1/1]", "CD-2001");
        await("the cars' states in the tree", () -> labels(main.mTreeListView.getRefreshableView()).equals(all));

        // A tap on a group folds it, a second unfolds it (the list counts its header row first).
        ListView tree = main.mTreeListView.getRefreshableView();
        tree.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("North depot [1/2]", "South depot [1/1]", "CD-2001"), labels(tree));
        tree.performItemClick(null, 1, 1);
        assertEquals(all, labels(tree));

        // A plate typed in the search box lists the matching cars instead of the tree.
        ((EditText) main.findViewById(R.id.carlist_search_et)).setText("AB-100");
        ListView found = main.findViewById(R.id.car_search_listView);
        assertEquals(View.GONE, main.mTreeListView.getVisibility());
        assertEquals(Arrays.asList("AB-1001", "AB-1002"), labels(found));

        // The map's car button opens the drawer; choosing a car closes it, checks the car and
        // centres the map on it, with its pop-up.
        main.findViewById(R.id.toggle_menu).performClick();
        frames(main);
        assertTrue(main.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        found.performItemClick(null, 0, 0);
        frames(main);
        assertFalse(main.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        Node car = node(main, "AB-1001");
        assertTrue(car.isChecked());
        BaiduMap map = baiduMap(main);
        assertEquals(car.getPoint().latitude, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(car.getPoint().longitude, map.getMapStatus().target.longitude, 1e-6);
        assertEquals("AB-1001", text(latestPopUp(), R.id.pop_title));

        // A refresh while the platform can't be reached ends, and can be tapped again.
        PlatformWebService.stop();
        main.findViewById(R.id.carlist_refresh).performClick();
        await("the refresh ended", () -> main.mRefreshButton.isEnabled());
        assertEquals(View.GONE, main.mProgressView.getVisibility());
    }

    @Test
    public void feedMovesTheMarkersAndATapOpensThePopUp() throws IOException, InterruptedException {
        MainTabActivity main = logIn();
        // The platform's states reach the tree: AB-1001 has open alarms, AB-1002 is off-line.
        await("the cars' states in the tree", () -> node(main, "AB-1001").getLogo() == R.drawable.car_warning_icon
                && node(main, "AB-1002").getLogo() == R.drawable.car_offline_icon
                && node(main, "CD-2001").getLogo() == R.drawable.car_icon);

        // Chosen in the tree, CD-2001 gets its marker, drawn as on line, and the map follows it as it drives.
        choose(main, "CD-2001");
        Map<String, Marker> markers = ((BaseMapBDUtil) mapFragment(main).mRmMapView.getBaseInfoMapUtil()).getAllVehicleNameMarker();
        await("CD-2001's marker", () -> markers.containsKey("20001"));
        Marker marker = markers.get("20001");
        assertTrue(marker.getIcon().getBitmap().sameAs(icon(main, "CD-2001", Node.ONLINE)));
        LatLng before = marker.getPosition();
        Thread.sleep(1100);
        PushPlatform.pushNow();
        await("CD-2001 moving south", () -> markers.get("20001").getPosition().latitude < before.latitude);
        assertEquals(markers.get("20001").getPosition().latitude, baiduMap(main).getMapStatus().target.latitude, 1e-6);

        // Its pop-up closes; a tap on the marker opens it again with the car's details.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_marker_top_empty).performClick();
        assertFalse(pop.isShowing());
        baiduMap(main).performMarkerClick(markers.get("20001"));
        View details = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(details.isShown());
        assertEquals("CD-2001", text(details, R.id.pop_title));
        await("the speed and address", () -> text(details, R.id.pop_speed_content).equals("60 KM/H")
                && !text(details, R.id.pop_position_content).isEmpty());
    }

    @Test
    public void textToAVehicle() throws IOException {
        MainTabActivity main = logIn();
        // An off-line car takes no text.
        choose(main, "AB-1002").findViewById(R.id.lay_pop_issued).performClick();
        assertEquals(main.getString(R.string.map_tip_offline), ShadowToast.getTextOfLatestToast());

        choose(main, "CD-2001").findViewById(R.id.lay_pop_issued).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View text = window.getContentView();
        int sent = DeviceRelay.SENT_TEXTS.size();

        // An empty text is refused.
        text.findViewById(R.id.issoued_send_text).performClick();
        assertEquals(main.getString(R.string.message_add_input_content), ShadowToast.getTextOfLatestToast());
        assertTrue(window.isShowing());

        // A text kept in the message list fills the box when chosen, and goes to the car.
        text.findViewById(R.id.iv_selectmessage).performClick();
        text.findViewById(R.id.issoued_send_text).performClick();
        View edit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) edit.findViewById(R.id.text_edit_et)).setText(" Back to the depot ");
        edit.findViewById(R.id.text_edit_ok_btn).performClick();
        ListView messages = text.findViewById(R.id.listview_message);
        assertEquals(1, messages.getAdapter().getCount());
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.text_item_tv).performClick();
        assertEquals("Back to the depot", ((EditText) text.findViewById(R.id.et_issoued_message)).getText().toString());
        text.findViewById(R.id.issoued_send_text).performClick();
        await("the result", () -> !window.isShowing());
        assertEquals(main.getString(R.string.map_send_success), ShadowToast.getTextOfLatestToast());
        assertEquals(sent + 1, DeviceRelay.SENT_TEXTS.size());
        assertEquals("20001", DeviceRelay.SENT_TEXTS.get(sent).vehicleId);
        assertEquals("Back to the depot", DeviceRelay.SENT_TEXTS.get(sent).text);
    }

    @Test
    public void talkWithAVehicle() throws IOException {
        MainTabActivity main = logIn();
        // An off-line car gets a notice, and its Intercom can be tapped again.
        View offline = choose(main, "AB-1002").findViewById(R.id.lay_pop_intercom);
        offline.performClick();
        assertEquals(main.getString(R.string.map_tip_offline), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isEnabled());

        // So can it when the microphone is refused.
        View intercom = choose(main, "CD-2001").findViewById(R.id.lay_pop_intercom);
        intercom.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(intercom.isEnabled());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppRun.tap(intercom);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View talk = window.getContentView();
        assertEquals("CD-2001", text(talk, R.id.tv_intercom_vehicle));
        GifDrawable sound = (GifDrawable) ((ImageView) talk.findViewById(R.id.sound_imageview_gif)).getDrawable();

        // The pop-up logs in to the device; the button starts talk, and then stops it.
        Button button = talk.findViewById(R.id.btn_start_record);
        AppRun.run(500);
        button.performClick();
        await("talk", () -> DeviceRelay.talking("20001") && button.getText().toString().equals(main.getString(R.string.talk_btn_stop)));
        assertTrue(sound.isPlaying());
        assertFalse(talk.findViewById(R.id.cb_save_intercom).isEnabled());
        button.performClick();
        await("talk stopped", () -> !DeviceRelay.talking("20001") && button.getText().toString().equals(main.getString(R.string.talk_btn_start)));
        assertFalse(sound.isPlaying());

        // Close logs out of the device and closes the pop-up; Intercom then opens a new talk.
        talk.findViewById(R.id.tv_intercom_close).performClick();
        await("the pop-up closed", () -> !window.isShowing());
        AppRun.tap(intercom);
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(again != talk && again.isShown());
        AppRun.run(500);
        again.findViewById(R.id.btn_start_record).performClick();
        await("talk again", () -> DeviceRelay.talking("20001"));

        // A device that the relay doesn't know refuses the talk: the pop-up stays ready to start it.
        TextView againButton = again.findViewById(R.id.btn_start_record);
        await("the talk shown", () -> againButton.getText().toString().equals(main.getString(R.string.talk_btn_stop)));
        again.findViewById(R.id.tv_intercom_close).performClick();
        await("the talk closed", () -> !DeviceRelay.talking("20001"));
        FleetData.get().getAsJsonArray("vehicles").get(2).getAsJsonObject().addProperty("id", "20009");
        AppRun.tap(intercom);
        Button refused = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_start_record);
        AppRun.run(500);
        refused.performClick();
        await("the answer", () -> main.mProgressView.getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.talk_btn_start), refused.getText().toString());
    }

    @After
    public void restoreData() {
        FleetData.reload();
    }

    @Test
    public void popUpNamesThePlaceOfTheCar() throws IOException {
        // CD-2001 parks 0.002 degrees south of Harbour Gate; AB-1002 (off line) stands at Science Park.
        JsonObject car = FleetData.get().getAsJsonArray("vehicles").get(2).getAsJsonObject();
        car.addProperty("speed", 0);
        car.addProperty("lat", 22.5282);
        MainTabActivity main = logIn();
        View pop = choose(main, "AB-1002");
        await("AB-1002's place", () -> text(pop, R.id.pop_position_content).equals("Science Park"));
        View parked = choose(main, "CD-2001");
        await("CD-2001's address", () -> text(parked, R.id.pop_position_content).equals("223 m S of Harbour Gate"));

        // Its next report, now driving, shows in the pop-up and leaves the address that came for it.
        String time = text(parked, R.id.pop_time_content);
        car.addProperty("speed", 50);
        AppRun.run(1100);
        PushPlatform.pushNow();
        await("CD-2001's report", () -> text(parked, R.id.pop_speed_content).equals("50 KM/H")
                && !text(parked, R.id.pop_time_content).equals(time));
        assertEquals("223 m S of Harbour Gate", text(parked, R.id.pop_position_content));
    }

    /** Chooses the car in the tree once the platform's states are in; returns its pop-up's view. */
    private static View choose(MainTabActivity main, String name) {
        await("the cars' states", () -> node(main, "AB-1002").getLogo() == R.drawable.car_offline_icon
                && node(main, "CD-2001").getLogo() == R.drawable.car_icon);
        ListView tree = main.mTreeListView.getRefreshableView();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            if (tree.getAdapter().getItem(i) == node(main, name)) {
                tree.performItemClick(null, i, i);
            }
        }
        await(name + "'s pop-up", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && text(latestPopUp(), R.id.pop_title).equals(name));
        return latestPopUp();
    }

    private static View latestPopUp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The marker picture of a car in a state, as the map layer draws it. */
    private static Bitmap icon(MainTabActivity main, String name, int state) {
        RMGPSData data = new RMGPSData.RMGPSDataBuild().setVehicleName(name).setGPSStatus(state).build();
        return BitmapDescriptorFactory.fromView(ViewUtil.getVehicleView(main, data)).getBitmap();
    }

    /** The screen drawn as a phone draws its frames, for half a second (the drawer slides as it is drawn). */
    private static void frames(MainTabActivity main) {
        View screen = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            screen.draw(canvas);
            AppRun.run(50);
        }
    }

    static Node node(MainTabActivity main, String name) {
        for (Node node : main.getTreeNodes()) {
            if (node.getName().equals(name)) {
                return node;
            }
        }
        throw new AssertionError(name);
    }

    static String text(View content, int id) {
        return ((TextView) content.findViewById(id)).getText().toString();
    }

    static MapFragment mapFragment(MainTabActivity main) {
        return (MapFragment) main.getSupportFragmentManager().findFragmentByTag("realTime");
    }

    static BaiduMap baiduMap(MainTabActivity main) {
        return ((BDMapView) mapFragment(main).mRmMapView).getBaiduMap();
    }

    /** The rows' labels, as the list's adapter draws them. */
    static List<String> labels(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null && row.findViewById(R.id.id_treenode_label) != null) {
                labels.add(((TextView) row.findViewById(R.id.id_treenode_label)).getText().toString());
            }
        }
        return labels;
    }
}
