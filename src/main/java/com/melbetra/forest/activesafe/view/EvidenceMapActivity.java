/*
 * Shows a recorded track and one alarm record on a map screen, both taken from Intent extras. The
 * layout supplies EvidenceMapView. doBusiness wraps each extra in a PathMap and passes them to the
 * view's setData. onDestroy releases the map before the activity itself goes away.
 */
package com.melbetra.forest.activesafe.view;

import android.content.Context;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbetra.forest.base.activity.BaseActivity;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.PathMap;

import java.util.ArrayList;
import java.util.List;

public class EvidenceMapActivity extends BaseActivity {

    @BindView(R.id.evidenceMapView)
    public EvidenceMapView mEvidenceMapView;
    private List<PathMap> mMapListLocation = new ArrayList<>();

    @Override
    public void findViews() {
        // A double tap on the map closes the screen in the same way as the header back icon.
        mEvidenceMapView.setOnMapListener(new EvidenceMapView.MapListener() {
            @Override
            public void onMapDoubleTapListener() {
                onBackPressed();
            }
        });
    }

    @OnClick(R.id.header_left_iv)
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void doBusiness(Context mContext) {
        // Each element of the list extra is wrapped in its own PathMap, so mMapListLocation keeps
        // the order of the Intent data.
        List<Object> mapListLocation = (List<Object>) getIntent().getSerializableExtra("mapListLocation");
        for (int i = 0; i < mapListLocation.size(); i++) {
            mMapListLocation.add(new PathMap(mapListLocation.get(i)));
        }

        PathMap pathMapDetail = new PathMap(getIntent().getSerializableExtra("pathMapDetail"));

        mEvidenceMapView.setData(mMapListLocation, pathMapDetail);

    }

    @Override
    protected void onDestroy() {
        // Releasing the map first also cancels its background drawing work while the view still
        // exists.
        mEvidenceMapView.recycleMap();
        super.onDestroy();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_evidence_map;
    }

}
