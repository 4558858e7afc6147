/*
 * Builds a six-node car tree by hand and checks TreeHelper on it. Fleet is the root with parent
 * "0" and holds C-300, Empty and North; North holds A-100 and B-200. The test checks the sort
 * order, which rows show with only the first level open, the fold icons, the car logos chosen by
 * pushed online states, and how checking a car updates its group.
 */
package com.melbetra.forest.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.redforest.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The car tree of the side drawer: built from groups and cars, what shows, states and checks. */
@RunWith(RobolectricTestRunner.class)
public class TreeHelperTest {

    /**
     * Joins the names with List.toString, e.g. "[Fleet, C-300]", so the order is checked in one
     * assertEquals.
     */
    private static String names(List<Node> nodes) {
        List<String> names = new ArrayList<>();
        for (Node node : nodes) {
            names.add(node.getName());
        }
        return names.toString();
    }

    @Test
    public void treeFromGroupsAndCars() {
        Node fleet = new Node("1", "0", "Fleet", Node.CARGROUP);
        Node north = new Node("2", "1", "North", Node.CARGROUP);
        Node empty = new Node("3", "1", "Empty", Node.CARGROUP);
        Node a = new Node("101", "2", "A-100", Node.VHICLE);
        Node b = new Node("102", "2", "B-200", Node.VHICLE);
        Node c = new Node("103", "1", "C-300", Node.VHICLE);
        // The input is given in reverse, and a group's children keep their input order: Fleet's
        // children come as C-300, Empty, North, and North's as B-200, A-100.
        List<Node> sorted = TreeHelper.getSortedNodes(Arrays.asList(c, b, a, empty, north, fleet), 1);

        // Each group comes before its subtree; only the first level is open.
        assertEquals("[Fleet, C-300, Empty, North, B-200, A-100]", names(sorted));
        // Only Fleet's children show, because North stays folded.
        assertEquals("[Fleet, C-300, Empty, North]", names(TreeHelper.filterVisibleNode(sorted)));
        assertEquals(R.drawable.expand_icon_normal, fleet.getIcon());
        assertEquals(R.drawable.collapse_icon_normal, north.getIcon());
        // Empty has no children, so it gets no fold icon, which reads as -1.
        assertEquals(-1, empty.getIcon());
        assertEquals(R.drawable.car_folder_icon, north.getLogo());

        // Online states pushed by the platform pick the car icons.
        Map<Integer, Integer> online = new HashMap<>();
        // The keys are the car ids as integers; B-200 (102) has no entry, so it gets the off-line
        // logo.
        online.put(101, Node.ONLINE);
        online.put(103, Node.ONALARM);
        TreeHelper.setNodeOnline(online, sorted);
        assertEquals(R.drawable.car_icon, a.getLogo());
        assertEquals(R.drawable.car_warning_icon, c.getLogo());
        assertEquals(R.drawable.car_offline_icon, b.getLogo());

        // A group is checked once all of its children are, and unchecked with any of them.
        a.setChecked(true);
        TreeHelper.setParentNodeCheckedStatus(true, a);
        // North stays unchecked while B-200 is not checked.
        assertFalse(north.isChecked());
        b.setChecked(true);
        TreeHelper.setParentNodeCheckedStatus(true, b);
        assertTrue(north.isChecked());
        // Fleet stays unchecked because C-300 and Empty are not checked.
        assertFalse(fleet.isChecked());
        b.setChecked(false);
        TreeHelper.setParentNodeCheckedStatus(false, b);
        assertFalse(north.isChecked());
    }
}
