/*
 * Drives the map layer through a BDMapView built on the application context: vehicles are added,
 * moved and removed via its BaseMapBDUtil, and marker taps are replayed with performMarkerClick
 * into a listener that records the vehicle data it receives. getAllVehicleNameMarker, keyed by
 * vehicle ID, shows which vehicles have a marker of their own. The geocode test instead waits on
 * the main looper for GeoCodeBDUtil's callback.
 */
package com.symetia.baidumapsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The map layer the monitor tab draws on: clustering of vehicle markers, marker taps, geocoding. */
@RunWith(RobolectricTestRunner.class)
public class MapLayerTest {

    /**
     * The vehicle name is "car " plus the ID, the same name that removeVehicle is given below.
     */
    private static RMGPSData car(String id, double lat, double lng) {
        return new RMGPSData.RMGPSDataBuild().setVehicleID(id).setVehicleName("car " + id)
                .setRMGPSPoint(new RMGPSPoint(lat, lng)).setGPSStatus(1).build();
    }

    @Test
    public void vehiclesClusterSplitAndAnswerTaps() {
        BDMapView mapView = new BDMapView(RuntimeEnvironment.getApplication());
        // Created with no saved state before the map util is fetched from it.
        mapView.onCreate(null);
        BaseMapBDUtil map = (BaseMapBDUtil) mapView.getBaseInfoMapUtil();
        map.setMapZoomLevel(15);
        // Zoom and centre fix the pixel scale that decides which vehicles lie close enough to
        // share a marker.
        map.setMapCenter(30.0, 120.0);
        List<RMGPSData> tapped = new ArrayList<>();
        mapView.setOnMyMarkerClickListener(tapped::add);

        // A and B lie a few pixels apart and share one cluster marker; C stands alone.
        map.addVehicleGPSOnMap(Arrays.asList(car("A", 30.0, 120.0), car("B", 30.0, 120.0003),
                car("C", 30.003, 120.004)));
        // Only C has an entry: A and B, 0.0003° of longitude apart, are drawn as one cluster
        // marker, which is not listed under either vehicle.
        assertEquals("[C]", map.getAllVehicleNameMarker().keySet().toString());
        Marker cMarker = map.getAllVehicleNameMarker().get("C");
        assertEquals("1", cMarker.getTitle());
        mapView.getBaiduMap().performMarkerClick(cMarker);
        assertEquals("C", tapped.get(0).mVehicleID);

        // B drives away: the cluster breaks up into single markers at the new places.
        map.updateVehicleGPS(Arrays.asList(car("B", 29.997, 119.996)), false);
        assertEquals(3, map.getAllVehicleNameMarker().size());
        LatLng bPosition = map.getAllVehicleNameMarker().get("B").getPosition();
        assertEquals(119.996, bPosition.longitude, 1e-9);

        map.removeVehicle("C", "car C");
        assertEquals(2, map.getAllVehicleNameMarker().size());

        // A vehicle marker that no vehicle owns any more is reported as null.
        Marker stray = (Marker) mapView.getBaiduMap().addOverlay(new MarkerOptions()
                .position(new LatLng(30.001, 120.001)).icon(BitmapDescriptorFactory.fromBitmap(
                        cMarker.getIcon().getBitmap())));
        stray.setTitle("1");
        mapView.getBaiduMap().performMarkerClick(stray);
        // The listener still runs for the stray tap and receives null.
        assertEquals(2, tapped.size());
        assertNull(tapped.get(1));
    }

    @Test
    public void reverseGeocodeAnswersForTheGivenPoint() {
        List<String> addresses = new ArrayList<>();
        GeoCodeBDUtil geoCode = new GeoCodeBDUtil(RuntimeEnvironment.getApplication(),
                new com.symetia.rmmapdemo.api.GeoCodeCallBack() {
                    @Override
                    public void GetGeoCodeResult(RMGPSPoint point) {
                    }

                    @Override
                    public void GetReverseGeoCodeResult(String address) {
                        addresses.add(address);
                    }
                });
        geoCode.reverseGeoCode(new RMGPSPoint(22.54321, 114.05432));
        // The result is posted to the main looper; idle runs it before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, addresses.size());
        // The answer must contain the point printed to six decimals; the address itself is the
        // failure message.
        assertTrue(addresses.get(0), addresses.get(0).contains("22.543210, 114.054320"));
    }
}
