/*
 * Binds each string to a list row that holds a text button and a delete button inside a DragView
 * that can be swiped open. The adapter keeps the last opened DragView in one field, so opening
 * another row, or rebinding a recycled row, animates the earlier row closed and leaves at most one
 * row open. Clicks on the front or back layer go to the listener given through setOnDragListener,
 * together with the row position. That listener must be set before any row is clicked.
 */
package com.melbetra.forest.monitor;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.melbetra.forest.adapter.CommonAdapter;
import com.melbetra.forest.adapter.ViewHolder;
import com.melbetra.forest.monitor.view.DragView;
import com.melbetra.forest.redforest.R;

import java.util.List;

public class TextPopAdapter extends CommonAdapter<String> {

    /**
     * The row that is currently swiped open, or null. It is shared across all rows so that only
     * one row stays open at a time.
     */
    private DragView mDragViewOpened;
    private DragView.OnDragListener onDragListener;

    public TextPopAdapter(Context context, List<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, String text, int position) {
        View itemView = viewHolder.getConvertView();
        Button textItemTv = itemView.findViewById(R.id.text_item_tv);
        textItemTv.setText(text);
        Button textBtnDelete = itemView.findViewById(R.id.text_btn_delete);
        // Posting defers the read until after layout, so the measured height is real rather than
        // zero, and the delete button is sized to match the text button.
        textItemTv.post(() -> {
            // 在这个位置就是最新的值了
            textBtnDelete.setHeight(textItemTv.getMeasuredHeight());
        });
        DragView dragView = (DragView) itemView.findViewById(R.id.text_drag_view);
        // 关闭上一个打开的View
        if (mDragViewOpened != null && mDragViewOpened != dragView) {
            mDragViewOpened.closeAnim();
        }
        dragView.setOnDragStateListener(new DragView.DragStateListener() {
            @Override
            public void onOpened(DragView view) {
                if (mDragViewOpened != null && mDragViewOpened != view) {
                    mDragViewOpened.closeAnim();
                }
                mDragViewOpened = view;
            }

            @Override
            public void onForegroundViewClick(DragView dragView, View cover) {
                // Each convert call installs a new listener, so a recycled row reports the
                // position it was most recently bound to.
                onDragListener.onForegroundClick(position);
            }

            @Override
            public void onBackgroundViewClick(DragView dragView, View cover) {
                onDragListener.onBackgroundClick(position);
            }

            @Override
            public void onClosed(DragView view) {

            }
        });
    }

    public void setOnDragListener(DragView.OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }
}
