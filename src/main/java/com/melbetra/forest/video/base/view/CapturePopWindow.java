/*
 * Builds and shows, all in its constructor, a centred popup that lists each channel picture of a
 * BackCapture. Each PicInfo's file is decoded from PATH. Entries that are null, have no path or
 * fail to decode are skipped, and the empty text shows when none remain. The close text dismisses
 * the window, and a touch outside also closes it.
 */
package com.melbetra.forest.video.base.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.video.base.entity.BackCapture;

/**
 * Shows the pictures of a snapshot, one per channel with its channel number, as soon as it is
 * made; a snapshot without pictures says so.
 */
public class CapturePopWindow extends PopupWindow {

    public CapturePopWindow(Activity activity, BackCapture capture) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_capture, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        LinearLayout pictures = view.findViewById(R.id.lay_capture_pictures);
        // Each picture is half the screen width wide and three quarters of that high: a width of
        // 1080 pixels gives 540 by 405.
        int size = activity.getResources().getDisplayMetrics().widthPixels / 2;
        if (capture != null && capture.picInfos != null) {
            for (BackCapture.PicInfo picInfo : capture.picInfos) {
                Bitmap bitmap = picInfo == null || picInfo.PATH == null ? null : BitmapFactory.decodeFile(picInfo.PATH);
                if (bitmap == null) {
                    continue;
                }
                pictures.addView(newPicture(activity, bitmap, picInfo.CH, size));
            }
        }
        view.findViewById(R.id.tv_capture_empty).setVisibility(pictures.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.tv_capture_close).setOnClickListener(v -> dismiss());
        setOutsideTouchable(true);
        // The popup needs a background to react to outside touches; a transparent one keeps the
        // layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A finishing activity gets no window shown, so the popup is built but never appears.
        if (!activity.isFinishing()) {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    private static View newPicture(Activity activity, Bitmap bitmap, int channel, int size) {
        LinearLayout item = new LinearLayout(activity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setPadding(4, 4, 4, 4);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(bitmap);
        item.addView(image, new LinearLayout.LayoutParams(size, size * 3 / 4));
        TextView label = new TextView(activity);
        label.setTextColor(Color.WHITE);
        // CH counts from 0, so the label shows CH + 1: CH 0 reads as channel 1.
        label.setText(activity.getString(R.string.video_capture_channel, channel + 1));
        item.addView(label);
        return item;
    }
}
