/*
 * Abstract contract for a pager fragment that the parent video fragment drives. The pager exposes
 * its page fragments and forwards, per channel, video-size changes, channel-name resets and
 * focus-frame highlighting.
 */
package com.melbetra.forest.video.base.fragment;

import com.melbetra.forest.base.fragment.BaseFragment;

import java.util.List;

public abstract class BaseFragmentViewPager extends BaseFragment {

    public abstract List<BasePageFragment> getFragmentList();
    public abstract void onChangeVideoSize(int channel, int videoSize, float percent);
    public abstract void resetChannelName(String devName, int channel, int position);
    public abstract void setCheckedChannelFrameColor(int channel);
    public abstract void restoreCheckedChannelFrameColor(int channel);
}
