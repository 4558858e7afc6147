/*
 * Tree list adapter for vehicle groups and vehicles that builds each row from a check box, expand
 * icon, logo and label. Ticking a check box runs checkNode on a new thread. The list is then
 * refreshed on the main thread, and onTreeNodeClickListener is told. Non-leaf labels show two
 * counts from GetGroupCount. Check boxes are hidden for single-center servers or when
 * GlobalDataUtils turns them off.
 */
package com.melbetra.forest.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlobalDataUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CarListTreeAdapter<T> extends TreeListViewAdapter<T> {
	private static final String TAG = "CarListTreeAdapter";
	private GlobalDataUtils globalDataUtils = null;
	public CarListTreeAdapter(PullToRefreshListView mTree, Context context, List<Node> mDatas, int defaultExpandLevel)
	{
		super(mTree, context, mDatas, defaultExpandLevel);
		globalDataUtils = GlobalDataUtils.getInstance();
		mContext = context;
	}

	/**
	 * Rebuilds the tree through the base class from a new node list, always passing 10 as the last
	 * argument.
	 */
	public void setDatas(List<Node> mDatas){
		initTreeDatas(mContext,mDatas,10);
	}

	@Override
	public View getConvertView(final Node node, final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_cars_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The checked state is read from the clicked view at click time, and checkNode runs off
		// the UI thread.
		viewHolder.carMark.setOnClickListener(v -> {
			Observable.fromCallable(() -> {
				checkNode(node,((CheckBox)v).isChecked());
				return 0;
			}).subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(result->{
						// Runs on the main thread once checkNode returns, so the refresh sees its
						// changes.
						notifyDataSetChanged();

						if (onTreeNodeClickListener!=null) {
							onTreeNodeClickListener.onClick(node,position,false);
						}
					});
		});

		if (node == null) {
			return convertView;
		}
		viewHolder.carMark.setTag(node);
		viewHolder.carMark.setChecked(node.isChecked());
		if (node.hasCheckBox()) {
			viewHolder.carMark.setVisibility(View.VISIBLE);
		}else {
			viewHolder.carMark.setVisibility(View.GONE);
		}
		// An icon of -1 hides the expand icon with INVISIBLE, which keeps its space, and forces
		// the check box visible.
		if (node.getIcon() == -1) {
			viewHolder.rootIcon.setVisibility(View.INVISIBLE);
			viewHolder.carMark.setVisibility(View.VISIBLE);
		} else {
			viewHolder.rootIcon.setVisibility(View.VISIBLE);
			viewHolder.rootIcon.setImageResource(node.getIcon());
		}
		/**
		 * 单中心或者不显示CheckBox状态下
		 * 不展示CheckBox
		 */
		if (globalDataUtils.isSingleCenterServer()||!globalDataUtils.isShowCheckbox()){
			// This runs after both settings above, so it overrides the visibility they chose.
			viewHolder.carMark.setVisibility(View.GONE);
		}

		viewHolder.carLogo.setImageResource(node.getLogo());
		// A vehicle leaf shows its name, any non-leaf shows name [a/b] (counts 3 and 10 give "name
		// [3/10]"), a car-group leaf shows [0/0], and anything else shows the bare name.
		if (node.isLeaf()&&node.getType()==Node.VHICLE){
			viewHolder.carCodeName.setText(node.getName());
		}else if (!node.isLeaf()){
			int[] sums = new GetGroupCount().getGroupCount(node);
			StringBuilder builder = new StringBuilder();
			builder.append(node.getName())
					.append(" [")
					.append(sums[0])
					.append("/")
					.append(sums[1])
					.append("]");
			viewHolder.carCodeName.setText(builder.toString());
		}else if (node.isLeaf()&&node.getType()==Node.CARGROUP){
			StringBuilder builder = new StringBuilder();
			builder.append(node.getName())
					.append(" [0/0]");
			viewHolder.carCodeName.setText(builder.toString());
		}else{
			viewHolder.carCodeName.setText(node.getName());
		}
		return convertView;
	}

	/**
	 * Cached row views, filled by the generated binding class when ButterKnife.bind runs in the
	 * constructor.
	 */
	static class ViewHolder {
		@BindView(R.id.car_mark)
		public CheckBox carMark;
		@BindView(R.id.id_treenode_icon)
		public ImageView rootIcon;
		@BindView(R.id.id_treenode_logo)
		public ImageView carLogo;
		@BindView(R.id.id_treenode_label)
		public TextView carCodeName;
		@BindView(R.id.treeview_item)
		public View mTreeView;
		public ViewHolder(View self){
			ButterKnife.bind(this, self);
		}
	}
}
