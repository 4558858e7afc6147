/*
 * A list adapter that draws each PathMap record as an alarm row showing a picture, alarm name,
 * handling status, car and driver, time, speed and location. getView reuses the holder stored in
 * the row's tag and rebinds every field for the given position. Taps on the picture, the arrow
 * area or the safe layout go to safetyCenterListener, and taps on the fast-deal area go to
 * fastDealListener. setCollect switches the mode for all rows, which changes the fast-deal icon
 * and decides whether the status text and the fast-deal button show.
 */
package com.melbetra.forest.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlideUtils;
import com.melbetra.forest.utils.PathMap;
import com.melbetra.forest.utils.StringUtil;
import com.symetia.rmmapdemo.utils.LogManager;

import java.util.List;

public class CloseLoopAdapter extends VTBaseAdapter{

    private static final String TAG = "CloseLoopAdapter";

    private Context mContext;
    private OnCloseLoopListener onCloseLoopListener;
    /**
     * When true, rows show the collect icon on the fast-deal button and hide the status text.
     * Handled records also keep the fast-deal button visible in this mode.
     */
    private boolean isCollect;


    public CloseLoopAdapter(Context context, List<PathMap> data) {
        super(context, data);
        this.mContext = context;
    }

    public void setCollect(boolean collect) {
        this.isCollect = collect;
        // Redrawing makes the visible rows rebind, so the new mode shows at once.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LogManager.d(TAG, "getView");
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle. The holder rides in the
        // view's tag so a recycled row skips the id lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_close_loop, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only a value of 1 shows the arrow; any other value hides it.
        int hasEvidence = datas.get(position).getInt("hasEvidence");    //是否有证据
        holder.arrowRightImage.setVisibility(hasEvidence == 1 ? View.VISIBLE : View.GONE);
        // The listeners are set again on every bind so a recycled row reports its current
        // position. All three targets call safetyCenterListener. The listener is read at click
        // time, so one set after binding still gets the tap.
        holder.arrawRightLay.setOnClickListener(view -> {
            if(onCloseLoopListener != null) {
                onCloseLoopListener.safetyCenterListener(position);
            }
        });
        holder.safeLayView.setOnClickListener(v -> {
            if(onCloseLoopListener != null) {
                onCloseLoopListener.safetyCenterListener(position);
            }
        });
        holder.image.setOnClickListener(v -> {
            if(onCloseLoopListener != null) {
                onCloseLoopListener.safetyCenterListener(position);
            }
        });
        // The position is stored in the button's tag, so the receiver of fastDealView can read
        // which row it belongs to.
        holder.fastDealView.setImageResource(isCollect ? R.drawable.safety_collect_select : R.drawable.fast_deal);
        holder.fastDealView.setTag(position);
        holder.fastDealLay.setOnClickListener(v -> {
            if (onCloseLoopListener != null) {
                // isCollect is read from the field when the tap happens, not when the row was
                // bound.
                onCloseLoopListener.fastDealListener(position, holder.fastDealView, isCollect );
            }
        });

        String img = datas.get(position).getString("img");
        // The placeholder is set first so a recycled row does not keep the previous record's
        // picture until loadImage sets the new one.
        holder.image.setImageResource(R.drawable.image_empty);
        GlideUtils.getInstance().loadImage(img, holder.image);
        // alarmType is stored as a float and truncated to int before the name lookup. For example,
        // 3.0 becomes 3.
        holder.mAlarmTypeText.setText(StringUtil.getAlarmName(mContext, (int) datas.get(position).getFloat("alarmType")));
        // A handle of 1 shows the checked icon and hides the fast-deal button unless the adapter
        // is in collect mode. Any other value shows the alarm icon and always shows the button.
        if (datas.get(position).getInt("handle") == 1) {
            drawableLeft(holder.tv_deal_status, R.drawable.img_safety_checked);
            holder.fastDealView.setVisibility(isCollect ? View.VISIBLE : View.GONE);
        } else {
            drawableLeft(holder.tv_deal_status, R.drawable.img_safety_alarm);
            holder.fastDealView.setVisibility(View.VISIBLE);
        }
        holder.tv_deal_status.setVisibility(isCollect ? View.GONE : View.VISIBLE);

        String carLicense = datas.get(position).getString("carLicense");
        // A null driver name is replaced by the gpsback_no_driver text. The result looks like
        // "ABC123( Lee )".
        String driverName = datas.get(position).getString("driverName") == null ? mContext.getResources().getString(R.string.gpsback_no_driver) : datas.get(position).getString("driverName");
        holder.tv_car_infor.setText(String.format("%s( %s )", carLicense, driverName));
        holder.tv_time.setText(datas.get(position).getString("startTime"));
        // A speed of "60" gives the evidence_speed label, then " 60 KM/H".
        holder.tv_speed.setText(mContext.getResources().getString(R.string.evidence_speed) + " " + datas.get(position).getString("speed") + " KM/H");
        holder.tv_address.setText(datas.get(position).getString("location"));
        return convertView;
    }

    /**
     * Puts the drawable at the left of the text at its intrinsic size, with 10 px padding between
     * them.
     */
    private void drawableLeft(TextView tv, int drawableId) {
        Drawable drawable = mContext.getResources().getDrawable(drawableId);
        tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tv.setCompoundDrawablePadding(10);
    }

    /**
     * ButterKnife.bind fills these annotated fields through
     * CloseLoopAdapter$ViewHolder_ViewBinding. image and tv_time use ids from
     * com.simple.spiderman.R.
     */
    static class ViewHolder {
        @BindView(com.simple.spiderman.R.id.image)
        public ImageView image;
        @BindView(R.id.lay_close_loop_img)
        public View mCloseLoopImage;
        @BindView(R.id.tv_alarm_type)
        public TextView mAlarmTypeText;
        @BindView(R.id.tv_deal_status)
        public TextView tv_deal_status;
        @BindView(R.id.tv_car_infor)
        public TextView tv_car_infor;
        @BindView(com.simple.spiderman.R.id.tv_time)
        public TextView tv_time;
        @BindView(R.id.tv_speed)
        public TextView tv_speed;
        @BindView(R.id.tv_address)
        public TextView tv_address;
        @BindView(R.id.iv_arrow_right)
        public ImageView arrowRightImage;
        @BindView(R.id.rl_item_arrow_right)
        public View arrawRightLay;
        @BindView(R.id.lay_sofe_item)
        public View safeLayView;
        @BindView(R.id.iv_fast_deal)
        public ImageView fastDealView;
        @BindView(R.id.rl_item_fast_deal)
        public View fastDealLay;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public void setOnCloseLoopListener(OnCloseLoopListener onCloseLoopListener) {
        this.onCloseLoopListener = onCloseLoopListener;
    }

    public interface OnCloseLoopListener {
        void safetyCenterListener(int position);
        void fastDealListener(int position, View view, boolean isCollect);
    }

}
