/*
 * A singleton helper that draws vehicle markers for a map and merges fresh vehicle reports into
 * the displayed nodes. getMarkerBitmap inflates the marker layout, sets the name, picks an arrow
 * drawable by status and heading, and renders the view to a Bitmap through convertViewToBitmap.
 * getMarkOuterId picks the outer ring drawable for the same status codes. getCurrentReportLastNode
 * matches refreshed nodes against the map of all nodes by id, copies their position data and
 * resolves the alarm state. removeMarker only clears a node's alarm type and its on-map flag.
 */
package com.melbetra.forest.monitor.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.redforest.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapBaseUtils {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static MapBaseUtils instance = new MapBaseUtils();
    private static final String TAG = "MapBaseUtils";

    private MapBaseUtils() {

    }

    public static MapBaseUtils getInstance() {
        return instance;
    }

    /**
     * 移除一个marker
     *
     * @param node need to remove
     */
    public synchronized void removeMarker(Node node) {
        // A null node is ignored.
        if (null == node) {
            return;
        }
        // -1 is the same no-alarm value that getCurrentReportLastNode assigns in its final branch.
        node.setAlarmType(-1);
        node.setOnMap(false);
    }


    /**
     * 将View转换为Bitmap
     *
     * @param view view
     * @return Bitmap
     */
    private Bitmap convertViewToBitmap(View view) {
        // The view was inflated without a parent, so UNSPECIFIED specs let it take its natural
        // wrap-content size before it is laid out at the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The result can be null when the view has no size. A null or recycled bitmap is passed
        // back as null, so getMarkerBitmap can also return null.
        Bitmap bitmap = view.getDrawingCache();
        if (null == bitmap || bitmap.isRecycled()) {
            return null;
        }
        return bitmap;
    }

    /**
     * 获取当前时间条上，有位置不为1的状态上报的最后一条转为在线,或者有更新的点
     *
     * @param allMap    map上所有点
     * @param currendNd 刷新所有在线点集合
     * @return List<Node>
     */
    public List<Node> getCurrentReportLastNode(ConcurrentHashMap<String, Node> allMap,
                                               CopyOnWriteArrayList<Node> currendNd) {
        List<Node> list = new ArrayList<>();
        // Iterating a CopyOnWriteArrayList walks a snapshot, so concurrent changes to currendNd do
        // not throw here.
        for (Node node : currendNd) {
            Node nodeCur = allMap.get(node.getId());
            if (null == nodeCur) {
                continue;
            }
            // Only vehicle nodes found in allMap are merged and added to the result; nodes of
            // other types, and ids missing from allMap, are left out.
            if (node.getId().equals(nodeCur.getId())
                    && node.getType() == Node.VHICLE) {
                node.setCource(nodeCur.getCource());
                node.setPoint(nodeCur.getPoint());
                node.setSpeed(nodeCur.getSpeed());
                node.setMiles(nodeCur.getMiles());
                node.setTime(nodeCur.getTime());

                // There are three cases. If the allMap node carries an alarm, its alarm fields
                // move onto node. If node holds an alarm that has not expired while allMap reports
                // it online, the alarm is copied onto the allMap node, which then replaces node in
                // the result with state ONALARM. Otherwise node takes the online state from allMap
                // and its alarm is cleared.
                if (nodeCur.isHasAlarm()) {
                    node.setAlarmTime(nodeCur.getAlarmTime());
                    // The record time is stamped with the current wall-clock time, not the alarm
                    // time, marking when this merge saw the alarm.
                    node.setRecordTime(System.currentTimeMillis());
                    node.setOnline(nodeCur.getOnline());
                    node.setAlarmType(nodeCur.getAlarmType());
                    // The cast to int keeps only the low 32 bits of the alarm time.
                    node.setTime((int) nodeCur.getAlarmTime());

                } else if (node.isHasAlarm() && !node.isOverUpDateAlarm()
                        && nodeCur.getOnline() == Node.ONLINE) {
                    nodeCur.setAlarmTime(node.getAlarmTime());
                    nodeCur.setRecordTime(node.getRecordTime());
                    nodeCur.setAlarmType(node.getAlarmType());
                    nodeCur.setName(node.getName());
                    nodeCur.setOnline(Node.ONALARM);
                    nodeCur.setChecked(node.isChecked());
                    nodeCur.setMarker(node.getMarker());
                    // Rebinding the local variable puts the allMap node into the returned list
                    // instead of the refreshed one; the currendNd list itself is not modified.
                    node = nodeCur;
                } else {
                    node.setOnline(nodeCur.getOnline());
                    // A zero record time together with alarm type -1 marks the node as having no
                    // alarm.
                    node.setRecordTime(0L);
                    node.setAlarmType(-1);
                }
                list.add(node);
            }
        }
        return list;
    }


    /**
     * 获得 Marker 的 icon 资源
     *
     * @param context Context
     * @param name    Marker 名字
     * @param point   point
     * @param status  0 离线 1 在线 2 告警
     * @return Bitmap
     */
    public Bitmap getMarkerBitmap(Context context, String name, int point, int status) {
        // context must be an Activity because its layout inflater is used; any other Context fails
        // this cast with a ClassCastException.
        Activity activity = (Activity) context;
        View marker = activity.getLayoutInflater().inflate(R.layout.marker_icon, null);
        TextView numTxt = marker.findViewById(com.symetia.baidumapsdk.R.id.map_marker_txt);
        ImageView imgIco = marker.findViewById(com.symetia.baidumapsdk.R.id.map_marker_img);
        numTxt.setText(name);
        // The heading in degrees picks one of eight arrows. Exactly 0, 90, 180 and 270 get their
        // own images, and each open quadrant gets its diagonal. Any other value, such as 360 or a
        // negative, falls back to the 360 image. For example, status 1 with heading 100 gives
        // map_online_135.
        if (status == 2) {
            if (point == 0) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_360);
            } else if (point > 0 && point < 90) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_45);
            } else if (point == 90) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_90);
            } else if (point > 90 && point < 180) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_135);
            } else if (point == 180) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_180);
            } else if (point > 180 && point < 270) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_225);
            } else if (point == 270) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_270);
            } else if (point > 270 && point < 360) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_315);
            } else {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_360);
            }
        } else if (status == 0) {
            if (point == 0) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_360);
            } else if (point > 0 && point < 90) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_45);
            } else if (point == 90) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_90);
            } else if (point > 90 && point < 180) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_135);
            } else if (point == 180) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_180);
            } else if (point > 180 && point < 270) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_225);
            } else if (point == 270) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_270);
            } else if (point > 270 && point < 360) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_315);
            } else {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_360);
            }
        } else if (status == 1) {
            if (point == 0) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_360);
            } else if (point > 0 && point < 90) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_45);
            } else if (point == 90) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_90);
            } else if (point > 90 && point < 180) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_135);
            } else if (point == 180) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_180);
            } else if (point > 180 && point < 270) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_225);
            } else if (point == 270) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_270);
            } else if (point > 270 && point < 360) {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_315);
            } else {
                imgIco.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_360);
            }
        }
        return convertViewToBitmap(marker);
    }

    /**
     * 获得 Marker 外圈扎点
     *
     * @param status 0 离线 1 在线 2 告警
     * @return int ico
     */
    public int getMarkOuterId(int status) {
        // Unlike getMarkerBitmap, which leaves the image unset, this method falls back to the
        // offline ring for an unknown status.
        if (status == 2) {
            return com.symetia.rmmapdemo.R.drawable.map_outer_alarm;
        } else if (status == 0) {
            return com.symetia.rmmapdemo.R.drawable.map_outer_offline;
        } else if (status == 1) {
            return com.symetia.rmmapdemo.R.drawable.map_outer_online;
        } else {
            return com.symetia.rmmapdemo.R.drawable.map_outer_offline;
        }
    }
}
