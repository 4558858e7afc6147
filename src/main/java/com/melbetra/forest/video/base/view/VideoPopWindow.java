/*
 * A focusable popup with four texts. onClick maps each one to a VideoUtils scale mode and passes
 * it to OnrefreshListener.onRefreshData. showPopupWindow opens or closes the popup under the
 * anchor, and a choice always closes it, whether or not a listener is set.
 */
package com.melbetra.forest.video.base.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.video.base.utils.VideoUtils;

/**
 * The menu of video scale modes (fill, 4:3, 16:9, the source's ratio) under the scale button; the
 * chosen mode goes to the listener.
 */
public class VideoPopWindow extends PopupWindow implements View.OnClickListener {

    private OnrefreshListener mOnrefreshListener;

    public VideoPopWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_video_scale, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.tv_scale_fill).setOnClickListener(this);
        view.findViewById(R.id.tv_scale_4_3).setOnClickListener(this);
        view.findViewById(R.id.tv_scale_16_9).setOnClickListener(this);
        view.findViewById(R.id.tv_scale_source).setOnClickListener(this);
        setOutsideTouchable(true);
        // The popup needs a background, here transparent, so that outside touches close it.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnrefreshListener(OnrefreshListener onrefreshListener) {
        mOnrefreshListener = onrefreshListener;
    }

    public void showPopupWindow(View anchor) {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Starts as SCALE_SOURCE, so tv_scale_source and any other id both give the source's
        // ratio.
        int scale = VideoUtils.SCALE_SOURCE;
        if (id == R.id.tv_scale_fill) {
            scale = VideoUtils.SCALE_FILL;
        } else if (id == R.id.tv_scale_4_3) {
            scale = VideoUtils.SCALE_4_3;
        } else if (id == R.id.tv_scale_16_9) {
            scale = VideoUtils.SCALE_16_9;
        }
        dismiss();
        if (mOnrefreshListener != null) {
            mOnrefreshListener.onRefreshData(scale);
        }
    }

    /**
     * Gets one of the VideoUtils SCALE_ values, chosen by which text was tapped.
     */
    public interface OnrefreshListener {
        void onRefreshData(int scaleMode);
    }
}
