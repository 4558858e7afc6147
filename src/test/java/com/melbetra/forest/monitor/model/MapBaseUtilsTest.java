/*
 * Feeds one batch of reported nodes and the tree's node list into
 * MapBaseUtils.getCurrentReportLastNode, then checks what comes back and what is left in the tree
 * nodes. The cases cover a plain report, an alarm report, a car with no report, a group node that
 * is reported too, and two cars already in alarm whose record times sit on either side of the
 * alarm lifetime.
 */
package com.melbetra.forest.monitor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melbetra.forest.base.entity.Node;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a batch of GPS, online and alarm pushes (as MangroveService queues them) does to the tree's cars. */
@RunWith(RobolectricTestRunner.class)
public class MapBaseUtilsTest {

    /**
     * Builds a report for one node. Only the id, online state and latitude vary; longitude and
     * speed 600 are fixed, so the latitude tells the cases apart.
     */
    private static Node reported(String id, int online, double lat) {
        Node node = new Node();
        node.setId(id);
        node.setOnline(online);
        node.setPoint(new RMGPSPoint(lat, 120.0));
        node.setSpeed(600);
        return node;
    }

    @Test
    public void reportedStatesReachTheTreeCars() {
        Node moving = new Node("101", "2", "A-100", Node.VHICLE);
        Node alarmed = new Node("102", "2", "B-200", Node.VHICLE);
        Node silent = new Node("103", "2", "C-300", Node.VHICLE);
        Node stillAlarmed = new Node("104", "2", "D-400", Node.VHICLE);
        // Fresh alarm: its record time is now, well inside the lifetime the call allows.
        stillAlarmed.setOnline(Node.ONALARM);
        stillAlarmed.setAlarmType(7);
        stillAlarmed.setRecordTime(System.currentTimeMillis());
        stillAlarmed.setChecked(true);
        Node expired = new Node("105", "2", "E-500", Node.VHICLE);
        expired.setOnline(Node.ONALARM);
        expired.setAlarmType(7);
        // Stale alarm: stamped 60 000 ms before now, twice the 30 s limit.
        expired.setRecordTime(System.currentTimeMillis() - 60_000);
        Node group = new Node("2", "1", "North", Node.CARGROUP);

        ConcurrentHashMap<String, Node> report = new ConcurrentHashMap<>();
        report.put("101", reported("101", Node.ONLINE, 30.1));
        Node alarm = reported("102", Node.ONALARM, 30.2);
        alarm.setAlarmType(5);
        alarm.setAlarmTime(1234);
        report.put("102", alarm);
        report.put("104", reported("104", Node.ONLINE, 30.4));
        report.put("105", reported("105", Node.ONLINE, 30.5));
        // The group is reported as well, yet it is missing from the four results, so only vehicle
        // nodes are matched.
        report.put("2", reported("2", Node.ONLINE, 30.0));

        List<Node> changed = MapBaseUtils.getInstance().getCurrentReportLastNode(report,
                new CopyOnWriteArrayList<>(Arrays.asList(moving, alarmed, silent, stillAlarmed, expired, group)));

        // Only cars that were reported come back, with the reported place and speed.
        assertEquals(4, changed.size());
        // This is the tree's own object. A plain report is copied into it rather than replacing
        // it.
        assertSame(moving, changed.get(0));
        assertEquals(30.1, moving.getPoint().latitude, 0);
        assertEquals(600, moving.getSpeed());
        assertEquals(Node.ONLINE, moving.getOnline());
        assertEquals(-1, moving.getAlarmType());

        // An alarm push puts the car in alarm, timed by the alarm.
        assertEquals(Node.ONALARM, alarmed.getOnline());
        assertEquals(5, alarmed.getAlarmType());
        assertEquals(1234, alarmed.getTime());
        assertTrue(alarmed.getRecordTime() > 0);

        // A fresh alarm outlives a plain online report: the reported node takes it over.
        Node kept = changed.get(2);
        // Index 2 follows tree order (101, 102, 104, with 103 unreported). Here the reported
        // object itself is returned, carrying the tree node's alarm type and checked flag.
        assertSame(report.get("104"), kept);
        assertEquals(Node.ONALARM, kept.getOnline());
        assertEquals(7, kept.getAlarmType());
        assertTrue(kept.isChecked());

        // An alarm older than 30 s gives way to the online report.
        assertEquals(Node.ONLINE, expired.getOnline());
        assertEquals(-1, expired.getAlarmType());
    }
}
