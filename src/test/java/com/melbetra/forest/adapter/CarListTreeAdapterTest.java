/*
 * Builds a small car tree, then checks the group labels, the row taps that expand groups, and
 * checking and restoring cars and empty groups. One test walks through everything in order, and
 * later steps depend on the state left by earlier ones.
 */
package com.melbetra.forest.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.redforest.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The side drawer's car tree: group labels, tapping rows, checking cars and groups. */
@RunWith(RobolectricTestRunner.class)
public class CarListTreeAdapterTest {

    @Test
    public void tapsAndChecksOnTheTree() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Node arguments are id, parent id, name and kind: Fleet(1) holds North(2), Empty(3) and
        // car C, and North holds cars A and B.
        Node fleet = new Node("1", "0", "Fleet", Node.CARGROUP);
        Node north = new Node("2", "1", "North", Node.CARGROUP);
        Node empty = new Node("3", "1", "Empty", Node.CARGROUP);
        Node a = new Node("101", "2", "A-100", Node.VHICLE);
        a.setOnline(Node.ONLINE);
        Node b = new Node("102", "2", "B-200", Node.VHICLE);
        Node c = new Node("103", "1", "C-300", Node.VHICLE);
        PullToRefreshListView tree = new PullToRefreshListView(activity);
        // The nodes go in as a mutable ArrayList, in no particular tree order.
        CarListTreeAdapter<Node> adapter = new CarListTreeAdapter<>(tree, activity,
                new ArrayList<>(Arrays.asList(fleet, north, empty, a, b, c)), 1);
        tree.setAdapter(adapter);
        List<Node> tapped = new ArrayList<>();
        adapter.setOnTreeNodeClickListener((node, position, isRow) -> tapped.add(node));

        // Groups show "name [online/total]" over all cars below them.
        assertEquals(4, adapter.getCount());
        // Four rows are visible at first: Fleet, North, Empty and C. Fleet counts A, B and C, and
        // only A is online, giving [1/3]; North counts A and B, giving [1/2].
        assertEquals("Fleet [1/3]", label(adapter, tree, 0));
        assertEquals("North [1/2]", label(adapter, tree, 1));

        // A row tap (the list counts its header row first) reports the node and opens the group.
        ListView list = tree.getRefreshableView();
        // ListView position 2 is adapter row 1, which is North, because the pull-to-refresh header
        // takes position 0; opening North adds A and B, so the count goes from 4 to 6.
        list.performItemClick(null, 2, 2);
        assertEquals(Collections.singletonList(north), tapped);
        assertEquals(6, adapter.getCount());

        // Checking a group checks its cars; checks saved for cars and empty groups come back.
        adapter.checkNode(north, true);
        // Checking goes down to the cars but not up: Fleet stays unchecked because C is not
        // checked.
        assertTrue(a.isChecked() && b.isChecked());
        assertFalse(fleet.isChecked());
        // Only car ids are returned, never group ids.
        assertEquals(new HashSet<>(Arrays.asList("101", "102")), adapter.getCheckedCarNode());
        adapter.checkNode(north, false);
        // Restored sets are applied after North is unchecked: car ids and car-less group ids go in
        // separately, and North stays unchecked because none of its cars is in the set.
        adapter.updateCarListChecked(new HashSet<>(Collections.singletonList("103")));
        adapter.updateCarGroupListChecked(new HashSet<>(Collections.singletonList("3")));
        assertEquals(Collections.singleton("103"), adapter.getCheckedCarNode());
        assertEquals(Collections.singleton("3"), adapter.getCheckedCroupNoCarNode());
        assertFalse(north.isChecked());
    }

    /**
     * Builds a fresh row (convertView null) for the position and reads its label text.
     */
    private static String label(CarListTreeAdapter<Node> adapter, PullToRefreshListView tree, int position) {
        return ((TextView) adapter.getView(position, null, tree.getRefreshableView())
                .findViewById(R.id.id_treenode_label)).getText().toString();
    }
}
