/*
 * Connects EvidenceMapActivity to its layout. The constructor finds the map view and the header
 * back icon under a root view, stores the map view in the activity field and sends icon clicks to
 * back(). unbind undoes both and may run only once.
 */
package com.melbetra.forest.activesafe.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class EvidenceMapActivity_ViewBinding implements Unbinder {
    private EvidenceMapActivity target;

    private View headerLeftIvView;

    @UiThread
    public EvidenceMapActivity_ViewBinding(EvidenceMapActivity target) {
        // Uses the window's decor view as the root, so the whole activity layout is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EvidenceMapActivity_ViewBinding(final EvidenceMapActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails at once when the id is absent or has the wrong type, rather
        // than leaving the field null.
        target.mEvidenceMapView = Utils.findRequiredViewAsType(source, R.id.evidenceMapView, "field 'mEvidenceMapView'", EvidenceMapView.class);
        view = Utils.findRequiredView(source, R.id.header_left_iv, "method 'back'");
        headerLeftIvView = view;
        // DebouncingOnClickListener drops clicks that come in quick succession, so a fast double
        // tap calls back() only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EvidenceMapActivity target = this.target;
        // target also serves as the bound flag: it is set to null just below, so a second unbind
        // fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEvidenceMapView = null;

        headerLeftIvView.setOnClickListener(null);
        headerLeftIvView = null;
    }
}
