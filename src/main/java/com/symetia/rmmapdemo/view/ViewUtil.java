/*
 * Builds the Android views used as map markers and info windows, and turns any view into a Bitmap.
 * getVehicleView or a ViewUtil built around a Context returns a marker view whose icon depends on
 * the vehicle status and heading. createClusterDrawableFromView then measures, lays out and
 * snapshots such a view. getClusterView and getDefaultInfoWindowView inflate their own layouts
 * from the same stored Context, so every instance method needs the Context given at construction.
 */
package com.symetia.rmmapdemo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.rmmapdemo.R;
import com.symetia.rmmapdemo.entity.RMGPSData;

public class ViewUtil {
    /**
     * Context used for every inflation and for the toasts shown by info-window buttons; it is set
     * once in the constructor.
     */
    private Context mContext;

    public ViewUtil(Context context) {
        mContext = context;
    }

    /**
     * Returns null for a null record; otherwise wraps the context in a short-lived ViewUtil and
     * passes the record's name, status and angle straight to getNoClusterBitView.
     */
    public static View getVehicleView(Context context , RMGPSData gpsData){
        if (null == gpsData){
            return null ;
        }
        ViewUtil vehicleBitmapUtil = new ViewUtil(context) ;
        return vehicleBitmapUtil.getNoClusterBitView(gpsData.mVehicleName , gpsData.mGPSStatus
                ,gpsData.mAngle);
    }

    /**
     * 绘制带车辆名称和方向图标的非聚合marker（status: 2 报警, 1 在线, 其他 离线）
     */
    @SuppressLint("InflateParams")
    public View getNoClusterBitView(String vehicle , int status , int angle){
        // This inflater comes from the application context, while the other builders take their
        // inflater from mContext directly.
        LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        View vehicleBitView = inflater.inflate( R.layout.map_marker_icon , null);
        TextView vehicleNameTv = (TextView) vehicleBitView.findViewById(R.id.map_marker_txt) ;
        ImageView vehicleIconIv = (ImageView) vehicleBitView.findViewById(R.id.map_marker_img) ;
        vehicleNameTv.setText(vehicle);
        // Status picks the icon set: 2 and 1 have their own, and anything else, such as 0 or -1,
        // falls to the offline set. The angle then picks one of eight headings: exact 0, 90, 180
        // and 270 each get their own icon, and each open quadrant between them gets its midpoint
        // icon. For example, 120 shows the 135 icon and 300 shows the 315 icon, while 0 and any
        // value outside 0..359, such as 360 or -10, show the 360 icon.
        if (status == 2){
            if (0 == angle){
                vehicleIconIv.setBackgroundResource(R.drawable.map_alarm_360);
            }else if (0 < angle && angle < 90){
                vehicleIconIv.setBackgroundResource(R.drawable.map_alarm_45);
            }else if (angle == 90){
                vehicleIconIv.setBackgroundResource(R.drawable.map_alarm_90);
            }else if (90 < angle && angle < 180){
                vehicleIconIv.setBackgroundResource(R.drawable.map_alarm_135);
            }else if (angle == 180){
                vehicleIconIv.setBackgroundResource(R.drawable.map_alarm_180);
            }else if (180 < angle && angle < 270){
                vehicleIconIv.setBackgroundResource(R.drawable.map_alarm_225);
            }else if (angle == 270){
                vehicleIconIv.setBackgroundResource(R.drawable.map_alarm_270);
            }else if ((270 < angle && angle < 360)){
                vehicleIconIv.setBackgroundResource(R.drawable.map_alarm_315);
            }else{
                vehicleIconIv.setBackgroundResource(R.drawable.map_alarm_360);
            }
        }else if (status == 1){
            // Same angle buckets as the alarm branch, drawn from the online icons.
            if (0 == angle){
                vehicleIconIv.setBackgroundResource(R.drawable.map_online_360);
            }else if (0 < angle && angle < 90){
                vehicleIconIv.setBackgroundResource(R.drawable.map_online_45);
            }else if (angle == 90){
                vehicleIconIv.setBackgroundResource(R.drawable.map_online_90);
            }else if (90 < angle && angle < 180){
                vehicleIconIv.setBackgroundResource(R.drawable.map_online_135);
            }else if (angle == 180){
                vehicleIconIv.setBackgroundResource(R.drawable.map_online_180);
            }else if (180 < angle && angle < 270){
                vehicleIconIv.setBackgroundResource(R.drawable.map_online_225);
            }else if (angle == 270){
                vehicleIconIv.setBackgroundResource(R.drawable.map_online_270);
            }else if ((270 < angle && angle < 360)){
                vehicleIconIv.setBackgroundResource(R.drawable.map_online_315);
            }else {
                vehicleIconIv.setBackgroundResource(R.drawable.map_online_360);
            }
        }else{
            // Offline icons, reached for any status other than 1 and 2, with the same angle
            // buckets.
            if (0 == angle) {
                vehicleIconIv.setBackgroundResource(R.drawable.map_offline_360);
            }else if (0 < angle && angle < 90){
                vehicleIconIv.setBackgroundResource(R.drawable.map_offline_45);
            }else if (angle == 90){
                vehicleIconIv.setBackgroundResource(R.drawable.map_offline_90);
            }else if (90 < angle && angle < 180){
                vehicleIconIv.setBackgroundResource(R.drawable.map_offline_135);
            }else if (angle == 180){
                vehicleIconIv.setBackgroundResource(R.drawable.map_offline_180);
            }else if (180 < angle && angle < 270){
                vehicleIconIv.setBackgroundResource(R.drawable.map_offline_225);
            }else if (angle == 270){
                vehicleIconIv.setBackgroundResource(R.drawable.map_offline_270);
            }else if ((270 < angle && angle < 360)){
                vehicleIconIv.setBackgroundResource(R.drawable.map_offline_315);
            }else{
                vehicleIconIv.setBackgroundResource(R.drawable.map_offline_360);
            }
        }

        return vehicleBitView;
    }

    /**
     * 将View绘制为Bitmap
     */
    public Bitmap createClusterDrawableFromView(View clusterView) {
        // 开启绘制缓存
        clusterView.setDrawingCacheEnabled(true);
        // 自适应内容自动测量
        clusterView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        // Layout must follow measure: it pins the view at the origin with its measured size, and
        // the drawing cache built next takes that size.
        clusterView.layout(0, 0, clusterView.getMeasuredWidth(), clusterView.getMeasuredHeight());
        // Renders the laid-out view into its cache with auto-scaling; drawing cache stays enabled
        // on the view after this method returns.
        clusterView.buildDrawingCache(true);
        // 使用getDrawingCache将View绘制为Bitmap
        Bitmap bitmap = Bitmap.createBitmap(clusterView.getDrawingCache());
        return bitmap;
    }
 
    /*
     * @param num 聚合个数
     * @param resId 聚合背景资源
     * @return 绘制的聚合View
     */
    @SuppressLint("InflateParams")
    public View getClusterView(int num , int resId) {
        View viewIcon = null;
        // This inflater comes from mContext itself, not from its application context.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewIcon = inflater.inflate(R.layout.cluster_item, null);
        viewIcon.getHeight();
        viewIcon.getWidth();
        // 给出文本个数
        TextView txt = (TextView) viewIcon.findViewById(R.id.my_car_num_tv);
        // 设置聚合背景
        RelativeLayout clusterBgRl = (RelativeLayout) viewIcon.findViewById(R.id.cluster_car_bg_rl) ;
        // The caller chooses the cluster look through resId, and the count is shown as a plain
        // decimal string, e.g. 27 shows "27".
        clusterBgRl.setBackgroundResource(resId);

        txt.setText(String.valueOf(num));
        return viewIcon;
    }

    /**
     * Option 1 gives the vehicle window with the name and three click handlers, and 3 gives the
     * station window. Any other value returns the vehicle layout with no text set and no
     * listeners. The vehicle layout is inflated before the option is checked.
     */
    @SuppressLint("InflateParams")
    public View getDefaultInfoWindowView(int eleMapOption, String name, View infowindow_info_new_view){

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View infowindowView = inflater.inflate(R.layout.vehicle_infowindow_marker, null);
        if (eleMapOption == 1) {
            LinearLayout root = (LinearLayout) infowindowView.findViewById(R.id.vehicle_marker_infowindow);
            // Tapping anywhere on the window root shows a short toast through mContext.
            root.setOnClickListener(view -> {
                Toast.makeText(mContext,"this is a Infowindow view",Toast.LENGTH_SHORT).show();
            });

            TextView vehicleNameTv = (TextView) infowindowView.findViewById(R.id.vehiclename_tv);
            vehicleNameTv.setText(name);
            TextView parseGeoTv = (TextView) infowindowView.findViewById(R.id.parse_geo_tv);
            Button parseGeoBtn = (Button) infowindowView.findViewById(R.id.parse_positon_btn);
            // The lambda captures parseGeoTv; pressing the button replaces its text with a fixed
            // string and shows the same string as a toast.
            parseGeoBtn.setOnClickListener(view -> {
                parseGeoTv.setText("xxxxxxxxxgeoBtn");
                Toast.makeText(mContext,"xxxxxxxxxgeoBtn",Toast.LENGTH_SHORT).show();
            });
            Button testBtn = (Button) infowindowView.findViewById(R.id.test_btn);
            testBtn.setOnClickListener(view ->{
                Toast.makeText(mContext,"xxxxxxxxxtestBtn",Toast.LENGTH_SHORT).show();
            });
        }else if (eleMapOption == 3){

            // 站点信息窗：复用传入的View，没有时才创建
            if (null == infowindow_info_new_view){
                // Only a freshly created station view gets the name; a view passed in is returned
                // unchanged, so it keeps whatever name it already shows.
                infowindow_info_new_view = inflater.inflate(R.layout.station_infowindow_marker, null);

                TextView markNameTv = (TextView) infowindow_info_new_view.findViewById(R.id.mark_infowindow_markname);
                markNameTv.setText(name);
            }
            return infowindow_info_new_view;
        }
        // Reached for option 1 and for every option other than 3.
        return infowindowView;
    }
}
