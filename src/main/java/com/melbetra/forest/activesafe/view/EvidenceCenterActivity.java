/*
 * Shows the evidence of one alarm. doBusiness unpacks three intent extras into PathMap objects and
 * writes the alarm's type, car, time, speed and address into text views. It hands the detail and
 * GPS points to the video-and-map view, then pages through the alarm's pictures or hides the
 * picture area when there are none. The favourite button stores the list row, not the detail, in
 * shared preferences, and the map button forwards the unchanged extras to the map screen.
 * onDestroy releases the video-and-map view before the activity is torn down.
 */
package com.melbetra.forest.activesafe.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melbetra.forest.adapter.ImagePagerLandAdapter;
import com.melbetra.forest.base.activity.BaseActivity;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.PathMap;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 证据中心: the evidence of one alarm, opened from the alarm list with the alarm's detail
 * ("pathMapDetail"), its list row ("pathMap") and the GPS points around it ("mapListLocation").
 */
public class EvidenceCenterActivity extends BaseActivity {

    private EvidenceVideoAndMapView mEvidenceVideoAndMapView;
    private PathMap mPathMapDetail;
    private PathMap mPathMap;
    /**
     * Starts empty and is filled once in doBusiness; the same list instance is handed to the
     * video-and-map view, and it stays empty when the intent carries no point list.
     */
    private List<PathMap> mMapListLocation = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.activity_evidence_center;
    }

    @Override
    public void findViews() {
        mEvidenceVideoAndMapView = (EvidenceVideoAndMapView) findViewById(R.id.evidenceVideoAndMapView);
        findViewById(R.id.header_left_iv).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_evidence_favorite).setOnClickListener(v -> favorite());
        // The full map shows the same track and alarm point on its own screen.
        findViewById(R.id.btn_evidence_map).setOnClickListener(v -> push(EvidenceMapActivity.class, getIntent().getExtras()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void doBusiness(Context mContext) {
        mPathMapDetail = new PathMap(getIntent().getSerializableExtra("pathMapDetail"));
        mPathMap = new PathMap(getIntent().getSerializableExtra("pathMap"));
        // Each element is wrapped in a PathMap in the extra's order; a missing extra leaves the
        // list empty instead of failing.
        List<Object> mapListLocation = (List<Object>) getIntent().getSerializableExtra("mapListLocation");
        if (mapListLocation != null) {
            for (int i = 0; i < mapListLocation.size(); i++) {
                mMapListLocation.add(new PathMap(mapListLocation.get(i)));
            }
        }

        // -1 is passed as the alarm type when the detail has no alarmType entry.
        setText(R.id.tv_evidence_alarm_type, StringUtil.getAlarmName(this, mPathMapDetail.getInt("alarmType", -1)));
        setText(R.id.tv_evidence_car, mPathMapDetail.getString("carLicense"));
        setText(R.id.tv_evidence_time, mPathMapDetail.getString("startTime"));
        // Label and number are joined here, so a label of Speed and a speed of 42 show as "Speed:
        // 42".
        setText(R.id.tv_evidence_speed, getString(R.string.evidence_speed) + ": " + mPathMapDetail.getInt("speed"));
        setText(R.id.tv_evidence_address, mPathMapDetail.getString("location"));

        mEvidenceVideoAndMapView.setData(this, mPathMapDetail, mMapListLocation);

        // The alarm's pictures: "img" holds one address or several separated by commas.
        List<String> images = new ArrayList<>();
        String img = mPathMapDetail.getString("img");
        // A null or empty img gives no pieces; "a.jpg, ,b.jpg" splits into three, the blank middle
        // piece is dropped and the others are trimmed to "a.jpg" and "b.jpg".
        for (String image : StringUtil.isEmpty(img) ? new String[0] : img.split(",")) {
            if (StringUtil.isNotEmpty(image.trim())) {
                images.add(image.trim());
            }
        }
        // With no usable address, both the pictures label and the pager are hidden rather than
        // showing an empty pager.
        if (images.isEmpty()) {
            hideView(R.id.tv_evidence_pictures);
            hideView(R.id.vp_evidence_images);
        } else {
            ((ViewPager) findViewById(R.id.vp_evidence_images))
                    .setAdapter(new ImagePagerLandAdapter(this, images.toArray(new String[0])));
        }
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * Keeps the alarm's list row among the favourites, under the "uuid_user" key that the alarm
     * list's favourites view reads back.
     */
    private void favorite() {
        // The whole stored map is read, one entry added or replaced, and the whole map written
        // back, so saving the same alarm twice for the same user overwrites the earlier entry.
        Map<String, String> evidenceMap = SharedPreferencesUtil.getInstance().getEvidenceMap();
        evidenceMap.put(mPathMap.getString("uuid") + "_" + mGlobalDataUtils.getUserName(), mMangroveUtils.map2Json(mPathMap));
        SharedPreferencesUtil.getInstance().putEvidenceMap(evidenceMap);
        showToast(R.string.evidence_favorite_saved);
    }

    @Override
    protected void onDestroy() {
        // The video and the map are both released before super.onDestroy is called.
        mEvidenceVideoAndMapView.recycle();
        mEvidenceVideoAndMapView.recycleMap();
        super.onDestroy();
    }
}
