/*
 * Feeds a ListView with rows that each show a name and a delete icon. The name comes from a
 * ServerEntity or a UserEntity item. getView reuses a passed-in row and reads its holder from the
 * row's tag; otherwise it inflates login_item and stores a new holder as the tag. A click on the
 * delete icon reports the row position to the listener set through setDeleteItemListener.
 * setAdapterList swaps the backing list without calling notifyDataSetChanged, so the caller must
 * refresh the list.
 */
package com.melbetra.forest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbetra.forest.listener.DeleteItemListener;
import com.melbetra.forest.login.model.ServerEntity;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.redforest.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginListAdapter<T> extends BaseAdapter {

    private static final String TAG = LoginListAdapter.class.getSimpleName();

    private Context context;
    private List<T> mAdapterList;
    private DeleteItemListener mDeleteItemListener;

    public LoginListAdapter(Context context, List<T> mAdapterList) {
        this.context = context;
        this.mAdapterList = mAdapterList;
    }

    public void setDeleteItemListener(DeleteItemListener mDeleteItemListener) {
        this.mDeleteItemListener = mDeleteItemListener;
    }

    @Override
    public int getCount() {
        return mAdapterList.size();
    }

    @Override
    public Object getItem(int i) {
        return mAdapterList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so the same item gets a different id once items before it are
        // removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.login_item, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items that are neither ServerEntity nor UserEntity show an empty label.
        String recordName = "";
        Object item = mAdapterList.get(position);
        if (item instanceof ServerEntity) {
            ServerEntity serverEntity = (ServerEntity) item;
            recordName = serverEntity.getServerName();
        } else if (item instanceof UserEntity) {
            UserEntity userEntity = (UserEntity) item;
            recordName = userEntity.getUserName();
        }

        holder.recordName.setText(recordName);

        // The click listener is replaced on every bind, so a recycled row reports its current
        // position and not the one it was built for. With no listener set, the click does nothing.
        holder.delRecord.setOnClickListener(v -> {
            if (mDeleteItemListener == null) {
                return;
            }
            mDeleteItemListener.onDeleteItem(position);
        });

        // The same position is also kept on the delete icon's tag, as a map under the key
        // "position".
        Map<String, Integer> tagMap = new HashMap<String, Integer>();
        tagMap.put("position", position);
        holder.delRecord.setTag(tagMap);

        return convertView;
    }

    /**
     * Its two fields are filled by ButterKnife through the generated binding class.
     */
    static class ViewHolder {
        @BindView(R.id.login_record_name)
        public TextView recordName;
        @BindView(R.id.login_delete_record)
        public ImageView delRecord;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public void setAdapterList(List<T> mAdapterList) {
        this.mAdapterList = mAdapterList;
    }
}
