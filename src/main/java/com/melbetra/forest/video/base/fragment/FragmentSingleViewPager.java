/*
 * Pages horizontally through single-channel video fragments, one for each ChannelInfo in the list
 * passed to newInstance, and starts at a given position. The adapter builds all page fragments up
 * front into mFragmentList. That shared list is the page source, the page count and the target of
 * size changes, and instantiateItem keeps each slot pointing at the fragment actually attached.
 * Scroll and selection callbacks are posted as event-bus messages, and onChangeVideoSize forwards
 * size changes to the page fragments by index.
 */
package com.melbetra.forest.video.base.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.listener.OnPreviewPageChangeListener;
import com.melbetra.forest.listener.OnScaleListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.utils.VideoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"deprecation", "ConstantConditions", "SpellCheckingInspection", "unused"})
public class FragmentSingleViewPager extends BaseFragmentViewPager implements OnPreviewPageChangeListener, OnScaleListener {
    private static final String TAG = "FragmentSingleViewPager";
    // Argument keys. PARAM_CAHNNELS carries a channel count that sets the off-screen page limit
    // and the fragment list's initial capacity.
    private static final String PARAM_CAHNNELS = "channels";
    private static final String PARAM_CHANNEL_STATUS = "channelstatus";
    private static final String PARAM_CURRENT_POSITION = "currentPosition";
    @BindView(R.id.pager)
    public ViewPager mPager;
    private int mChannels;
    private List<ChannelInfo> mChannelsList;
    private int mCurrentPosition;
    // The adapter constructor fills this in initViews, so it is null until the views are set up,
    // and onChangeVideoSize returns early in that case.
    private List<BasePageFragment> mFragmentList;

    public static FragmentSingleViewPager newInstance(int channelType, int currentPosition, List<ChannelInfo> channelsList) {
        FragmentSingleViewPager fragment = new FragmentSingleViewPager();
        Bundle bd = new Bundle();
        bd.putInt(PARAM_CAHNNELS, channelType);
        bd.putInt(PARAM_CURRENT_POSITION, currentPosition);
        // The cast requires the list to implement Serializable, as ArrayList does; otherwise
        // newInstance throws ClassCastException.
        bd.putSerializable(PARAM_CHANNEL_STATUS, ((Serializable) channelsList));
        fragment.setArguments(bd);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initArguments();
    }

    private void initArguments() {
        if (getArguments() == null) {
            return;
        }
        mChannels = getArguments().getInt(PARAM_CAHNNELS);
        //noinspection unchecked
        mChannelsList = ((List<ChannelInfo>) getArguments().getSerializable(PARAM_CHANNEL_STATUS));
        mCurrentPosition = getArguments().getInt(PARAM_CURRENT_POSITION);
    }

    @Override
    public void setCheckedChannelFrameColor(int currentIndex) {
    }

    @Override
    public void resetChannelName(String channelName, int channel, int currentIndex) {
    }

    @Override
    public void restoreCheckedChannelFrameColor(int currentChannelIndex) {
    }

    @Override
    public void onChangeVideoSize(int channel, int scale, float imgratio) {
        if (mFragmentList == null) {
            return;
        }
        // Fragments are looked up by list index, which matches their position in mFragmentList.
        for (int index = 0; index < mChannelsList.size(); index++) {
            // Example: with page channels [3, 5], scale SOURCE and channel 5, only page 1 is
            // resized; with any other scale, page 0 gets channel 3 and page 1 gets channel 5.
            int ch = mChannelsList.get(index).getChannel();
            if (index >= mFragmentList.size()) {
                // Stops the whole loop, not just this entry, at the first out-of-range index.
                return;
            }

            // The cast holds because the adapter fills every slot with FragmentSingleVideo
            // instances, and instantiateItem stores back the fragments returned for those slots.
            FragmentSingleVideo fragmentSingleVideo = (FragmentSingleVideo) mFragmentList.get(index);
            // A null slot also ends the loop, so later pages are left unchanged.
            if (fragmentSingleVideo == null) {
                return;
            }

            // SCALE_SOURCE resizes only the channel that asked; any other scale is applied to every
            // page with its own channel.
            if (ch == channel && scale == VideoUtils.SCALE_SOURCE) {
                fragmentSingleVideo.onChangeVideoSize(channel, scale, imgratio);
            } else if (scale != VideoUtils.SCALE_SOURCE) {
                fragmentSingleVideo.onChangeVideoSize(ch, scale, imgratio);
            }
        }

    }

    @Override
    public int bindLayout() {
        return R.layout.video_pager;
    }

    @Override
    public void initViews(View view) {
        MyFragmentStatePagerAdapter pagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(pagerAdapter);
        // Runs after setAdapter so the requested start page exists.
        mPager.setCurrentItem(mCurrentPosition);
        // Keeps up to mChannels pages on each side of the current one alive. For example, a count
        // of 4 with four pages keeps every page created.
        mPager.setOffscreenPageLimit(mChannels);
        // Added last, so the initial setCurrentItem does not reach this fragment's onPageSelected.
        mPager.addOnPageChangeListener(this);
    }

    @Override
    public void doBusiness(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The transformer is installed only on API 26 and above.
            mPager.setPageTransformer(true, new ScrollOffsetTransformer());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Posted on every scroll callback, with code 0 and the position of the leftmost visible
        // page.
        eventPostMsg(new MessageEvent.PageEvent(0, position));
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        // Each selection posts two events in order: a PageChangeEvent with the new page's channel,
        // then a PageEvent with code 1.
        eventPostMsg(new MessageEvent.PageChangeEvent(VideoFrameType.SINGLE, mChannelsList.get(position).getChannel(), position));
        eventPostMsg(new MessageEvent.PageEvent(1, position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public List<BasePageFragment> getFragmentList() {
        return mFragmentList;
    }

    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            int size = mChannelsList.size();
            // mChannels is only the starting capacity; the channel list's size decides how many
            // fragments are built, each given its entry's channel and index.
            List<BasePageFragment> mediaInfoViewHolders = new ArrayList<>(mChannels);
            for (int idx = 0; idx < size; idx++) {
                int channel = mChannelsList.get(idx).getChannel();
                mediaInfoViewHolders.add(FragmentSingleVideo.newInstance(channel, idx));
            }
            // The synchronized wrapper locks single get and set calls; the loop in
            // onChangeVideoSize does not hold the lock between calls.
            mFragmentList = Collections.synchronizedList(mediaInfoViewHolders);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built fragment for the slot instead of creating a new one.
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // The superclass can return a fragment it already holds rather than the one from
            // getItem; storing it keeps mFragmentList pointing at the attached page.
            mFragmentList.set(position, (BasePageFragment) item);
            return item;
        }

        @Override
        public int getCount() {
            // The page count is the channel list size fixed in the constructor.
            return mFragmentList.size();
        }
    }

}
