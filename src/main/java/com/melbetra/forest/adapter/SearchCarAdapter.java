/*
 * Shows a flat list of tree Nodes, with a checkbox, a logo and a label on each row, and attaches
 * itself to the given ListView while it is being built. Both row clicks and checkbox clicks go to
 * the OnTreeNodeClickListener. The last argument is true for a row click and false for a checkbox
 * click. Checking a box carries the new state down to every descendant of the node. TreeHelper
 * then updates the ancestors.
 */
package com.melbetra.forest.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.listener.OnTreeNodeClickListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.TreeHelper;

import java.util.List;

public class SearchCarAdapter extends CommonAdapter<Node> {
    private List<Node> mSearchNodes;
    private ListView mSearchListView;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public SearchCarAdapter(Context context, List<Node> mSearchNodes, int layoutId, ListView mSearchListView) {
        super(context, mSearchNodes, layoutId);
        this.mSearchNodes = mSearchNodes;
        this.mSearchListView = mSearchListView;
        // Attaching here means the list shows the nodes as soon as the constructor returns.
        setSearchAdapter();
    }

    private void setSearchAdapter() {
        mSearchListView.setOnItemClickListener((parent, view, position, id) -> {
            if (null != onTreeNodeClickListener) {
                // The row position indexes mSearchNodes directly, which holds only while the
                // ListView has no header rows before the data.
                onTreeNodeClickListener.onClick(mSearchNodes.get(position), position, true);
            }
        });
        mSearchListView.setAdapter(this);
    }

    public void setSearchNodes(List<Node> mSearchNodes) {
        // The local list and the parent's data are kept in step, because the item click handler
        // reads mSearchNodes.
        this.mSearchNodes = mSearchNodes;
        setDatas(mSearchNodes);
        notifyDataSetChanged();
    }

    /**
     * Recurses depth first. Checking a group that has two leaves sets all three nodes, and each of
     * those calls updates the ancestors through TreeHelper.
     */
    private void checkNode(Node n, boolean isChecked) {
        n.setChecked(isChecked);
        if (!n.isLeaf()) {
            for (int i = 0; i < n.getChildren().size(); i++) {
                checkNode(n.getChildren().get(i), isChecked);
            }
        }
        TreeHelper.setParentNodeCheckedStatus(isChecked, n);
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    @Override
    public void convert(ViewHolder viewHolder, final Node item, final int position) {
        final CheckBox checkBox = (CheckBox) viewHolder.getConvertView().findViewById(R.id.car_mark);
        ImageView imageView = (ImageView) viewHolder.getConvertView().findViewById(R.id.id_treenode_icon);
        ImageView carLogo = (ImageView) viewHolder.getConvertView().findViewById(R.id.id_treenode_logo);
        TextView textView = (TextView) viewHolder.getConvertView().findViewById(R.id.id_treenode_label);
        checkBox.setChecked(item.isChecked());
        checkBox.setVisibility(item.hasCheckBox() ? View.VISIBLE : View.GONE);
        // The expand icon is made INVISIBLE rather than GONE, so it still takes up its space and
        // the labels keep their position.
        imageView.setVisibility(View.INVISIBLE);
        carLogo.setImageResource(item.getLogo());
        textView.setText(item.getName());

        checkBox.setOnClickListener(v -> {
            // By the time onClick runs, the box has already toggled, so isChecked is the new
            // state. The refresh redraws the other rows whose state changed.
            checkNode(item, checkBox.isChecked());
            notifyDataSetChanged();
            if (null != onTreeNodeClickListener) {
                onTreeNodeClickListener.onClick(item, position, false);
            }
        });
    }
}
