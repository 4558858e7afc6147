/*
 * Base adapter that shows a tree of Nodes as an indented list inside a PullToRefreshListView;
 * subclasses build each row in getConvertView. It keeps two lists. mAllNodes holds every node as
 * sorted by TreeHelper. mNodes holds only the visible nodes and is filtered again from mAllNodes
 * whenever a node is expanded or collapsed. A row click notifies the listener and then toggles the
 * node. Check state lives on the nodes: the update methods mark nodes from sets of ids, and the
 * getters collect the ids of checked nodes. Empty group nodes and vehicle nodes are handled
 * separately.
 */
package com.melbetra.forest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.listener.OnTreeNodeClickListener;
import com.melbetra.forest.utils.TreeHelper;
import com.symetia.rmmapdemo.utils.LogManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    private static final String TAG = "TreeListViewAdapter";

    private CopyOnWriteArrayList<Node> mAllNodes;
    private List<Node> mNodes;
    OnTreeNodeClickListener onTreeNodeClickListener;

    protected Context mContext;
    LayoutInflater mInflater;

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * Only mNodes changes here. A later expand or collapse filters again from the untouched
     * mAllNodes.
     */
    public void setNodes(List<Node> nodes) {
        mNodes = TreeHelper.filterVisibleNode(nodes);
        notifyDataSetChanged();
    }

    /**
     * The click listener is attached before the data is set up, but its lambda reads mNodes only
     * when a click happens, and by then initTreeDatas has filled it.
     */
    TreeListViewAdapter(PullToRefreshListView mTree, Context context, List<Node> datas,
                        int defaultExpandLeval) {
        mInflater = LayoutInflater.from(context);
        setListViewOnItemListener(mTree);
        initTreeDatas(context, datas, defaultExpandLeval);
    }

    public void setListViewOnItemListener(PullToRefreshListView mTree) {
        mTree.setOnItemClickListener((parent, view, positionTmp, id) -> {
            // Positions from the list run one ahead of mNodes indexes, as if a header row came
            // before the data: a click at position 3 opens index 2.
            int position = positionTmp - 1;
            LogManager.d("setListViewOnItemListener", "mNodes size = " + mNodes.size());
            if (onTreeNodeClickListener != null)
                onTreeNodeClickListener.onClick(mNodes.get(position), position, true);
            expandOrCollapse(position);
        });
    }

    void initTreeDatas(Context context, final List<Node> datas, final int leval) {
        mContext = context;
        mAllNodes = TreeHelper.getSortedNodes(datas, leval);
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
    }

    private void expandOrCollapse(int position) {
        LogManager.d("expandOrCollapse", "mNodes size = " + mNodes.size());
        final Node n = mNodes.get(position);
        if (n == null)
            return;

        // Only nodes with children toggle. Leaves just trigger a redraw.
        if (!n.isLeaf()) {
            n.setExpand(!n.isExpand());
            mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        }
        notifyDataSetChanged();
    }

    public synchronized CopyOnWriteArrayList<Node> getAllNodes() {
        return mAllNodes;
    }

    /**
     * For each id, checks non-vehicle nodes with that id that have no children, then updates their
     * ancestors. An id whose group has children is ignored. Each id is compared against every
     * node.
     */
    public void updateCarGroupListChecked(Set<String> list) {
        if (list == null) {
            return;
        }
        if (list.size() == 0) {
            return;
        }
        for (String noCarNode : list) {
            for (int i = 0; i < mAllNodes.size(); i++) {
                if (mAllNodes.get(i).getType() != Node.VHICLE) {
                    if (mAllNodes.get(i).getId().equals(noCarNode)) {
                        List<Node> childrenNocar = mAllNodes.get(i).getChildren();
                        if (childrenNocar.size() == 0) {
                            mAllNodes.get(i).setChecked(true);
                            TreeHelper.setParentNodeCheckedStatus(true, mAllNodes.get(i));
                        }
                    }
                }
            }
        }

    }

    /**
     * Counterpart for vehicle nodes. An id that matches no vehicle node is skipped.
     */
    public void updateCarListChecked(Set<String> list) {
        if (list == null) {
            return;
        }
        if (list.size() == 0) {
            return;
        }
        for (String carId : list) {
            for (int i = 0; i < mAllNodes.size(); i++) {
                if (mAllNodes.get(i).getType() == Node.VHICLE) {
                    if (mAllNodes.get(i).getId().equals(carId)) {
                        mAllNodes.get(i).setChecked(true);
                        TreeHelper.setParentNodeCheckedStatus(true, mAllNodes.get(i));
                    }
                }
            }
        }

    }

    /**
     * get All Checked NoCar Node
     *
     * @return checked NoCar list
     */
    public Set<String> getCheckedCroupNoCarNode() {
        Set<String> list = new CopyOnWriteArraySet<>();
        for (int i = 0; i < mAllNodes.size(); i++) {
            Node node = mAllNodes.get(i);
            if (node.getType() != Node.VHICLE && node.isChecked()) {
                List<Node> children = node.getChildren();
                // Only childless groups are collected, matching what updateCarGroupListChecked
                // accepts, so the set can be passed back to it.
                if (children.size() == 0) {
                    list.add(node.getId());
                }
            }
        }
        return list;
    }

    /**
     * Collects the ids of checked vehicle nodes, in the form updateCarListChecked expects.
     */
    public Set<String> getCheckedCarNode() {
        Set<String> list = new CopyOnWriteArraySet<>();
        for (int i = 0; i < mAllNodes.size(); i++) {
            Node node = mAllNodes.get(i);
            if ((node.getType() == Node.VHICLE) && (node.isChecked())) {
                list.add(node.getId());
            }
        }
        return list;
    }

    /**
     * set node check
     *
     * @param n         Node
     * @param isChecked is Checked
     */
    public void checkNode(Node n, boolean isChecked) {
        n.setChecked(isChecked);
        // Sets the whole subtree depth first. Every node in it then asks TreeHelper to update its
        // ancestors, so a group with n descendants causes n + 1 parent updates.
        if (!n.isLeaf()) {
            for (int i = 0; i < n.getChildren().size(); i++) {
                checkNode(n.getChildren().get(i), isChecked);
            }
        }
        TreeHelper.setParentNodeCheckedStatus(isChecked, n);
    }

    @Override
    public int getCount() {
        // Returns 0 while mNodes is still null.
        return mNodes == null ? 0 : mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Counts the vehicle leaves under a root, recursing into non-leaf CARGROUP children and
     * skipping non-leaf nodes of any other type. The counts sit in fields, so they keep growing
     * across the recursive calls and across any later call on the same instance. The result is
     * {online, total}, and online includes ONALARM. Example: a sub-group with one ONLINE vehicle
     * and one vehicle in another state, plus one ONALARM vehicle directly under the root, gives
     * {2, 3}.
     */
    class GetGroupCount {

        private int mTotalCount = 0;
        private int mOnLineCount = 0;

        int[] getGroupCount(Node mRootNode) {
            for (Node i : mRootNode.getChildren()) {
                if ((!i.isLeaf()) && (i.getType() == Node.CARGROUP)) {
                    getGroupCount(i);
                } else if (i.isLeaf() && Node.VHICLE == i.getType()) {
                    mTotalCount++;
                    if (Node.ONLINE == i.getOnline() || Node.ONALARM == i.getOnline()) {
                        mOnLineCount++;
                    }
                }
            }
            return new int[]{mOnLineCount, mTotalCount};
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Node node = mNodes.get(position);
        // setPadding replaces all four paddings after the subclass builds the row, indenting 30 px
        // per level: a level 2 node gets a left padding of 60.
        View rowView = getConvertView(node, position, convertView, parent);
        // 设置内边距
        rowView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return rowView;
    }

    public abstract View getConvertView(Node node, int position,
                                        View convertView, ViewGroup parent);

}
