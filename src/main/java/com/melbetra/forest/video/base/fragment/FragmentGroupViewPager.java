/*
 * Hosts a swipeable pager of FragmentGroupVideo pages, one per group of channels, and forwards
 * scale, highlight and name calls to whichever page is current. onCreate derives the page count
 * and the size of the last page from the channel count and page size; initViews builds the
 * adapter, which creates every page fragment up front, then shows the requested page. Page scrolls
 * and selections are announced as events, and mCurrentPosition, set in initViews and on every
 * selection, picks the fragment the forwarding methods reach.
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
import java.util.Map;

public class FragmentGroupViewPager extends BaseFragmentViewPager implements OnScaleListener, OnPreviewPageChangeListener {

    private static final String TAG = "FragmentgGroupViewPager";

    private static final String PARAM_PLAY_DEVICIE = "playDevice";
    private static final String PARAM_CHANNELNUMS = "channelNums";
    private static final String PARAM_CURRENT_PAGE = "currentPage";
    private static final String PARAM_CHANNEL_STATUS = "channelstatus";
    private static final String PARAM_DEVNAME = "devname";
    private static final String PARAM_MAX_CHANNEL ="maxChannelByPage";

    @BindView(R.id.pager)
    public ViewPager mPager;

    /**
     * Filled by the adapter constructor and updated by instantiateItem; it stays null until
     * initViews runs, which every forwarding method checks.
     */
    private List<BasePageFragment> mFragmentGroupList;

    private VideoUtils mVideoUtils;
    private int mPages;
    private int mCurrentPage;
    /**
     * Channel count on the last page, or -1 when the channels divide evenly into full pages.
     */
    private int mCountLastPage;
    private List<ChannelInfo> mChannelInfos;
    private int mCurrentPosition;


    private int mMaxChannelsBypage =4;

    public static FragmentGroupViewPager newInstance(String device,
                                                     int channelNums,
                                                     int currentPage,
                                                     List<ChannelInfo> channelInfoList,
                                                     int  maxChannelByPage) {
        FragmentGroupViewPager fragment = new FragmentGroupViewPager();
        Bundle args = new Bundle();
        args.putString(PARAM_DEVNAME, device);
        args.putInt(PARAM_CHANNELNUMS, channelNums);
        args.putInt(PARAM_CURRENT_PAGE, currentPage);
        args.putSerializable(PARAM_CHANNEL_STATUS, (Serializable) channelInfoList);
        args.putInt(PARAM_MAX_CHANNEL,maxChannelByPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initgetArguments();
        mVideoUtils = VideoUtils.getInstance();
    }

    private void initgetArguments() {

        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        int channelNums = args.getInt(PARAM_CHANNELNUMS);

        mMaxChannelsBypage=args.getInt(PARAM_MAX_CHANNEL);
        // Example: 10 channels at 4 per page give ceil(2.5) = 3 pages and a last page of 2; 8
        // channels give 2 pages and -1. The page size must be nonzero, since the integer modulo
        // below throws ArithmeticException on zero.
        mPages = (int) Math.ceil(channelNums * 1.0f / mMaxChannelsBypage);
        mCurrentPage = args.getInt(PARAM_CURRENT_PAGE);
        mCountLastPage = channelNums % mMaxChannelsBypage == 0 ? -1 :channelNums % mMaxChannelsBypage ;
        mChannelInfos = (List<ChannelInfo>) args.getSerializable(PARAM_CHANNEL_STATUS);
    }

    @Override
    public void onChangeVideoSize(int _channel, int videoScale, float mRatio) {
        if (mFragmentGroupList == null) {
            return;
        }
        BasePageFragment fragment = mFragmentGroupList.get(mCurrentPosition);
        if (fragment == null) {
            return;
        }
        fragment.onChangeVideoSize(_channel, videoScale, mRatio);
    }

    /**
     * The pager calls this on every scroll step, so a PageEvent with first argument 0 is posted
     * many times during one swipe.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        eventPostMsg(new MessageEvent.PageEvent(0, position));
    }

    /**
     * Example: selecting page 2 at 4 per page reports the channel of mChannelInfos entry 8, the
     * first channel on that page; the list must be that long.
     */
    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        eventPostMsg(new MessageEvent.PageChangeEvent(VideoFrameType.GROUP_FOUR, mChannelInfos.get(mMaxChannelsBypage* position).getChannel(), position));
        eventPostMsg(new MessageEvent.PageEvent(1, position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void initViews(View rootView) {
        FragmentStatePagerAdapter mPagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // setCurrentItem runs before this fragment is registered as a listener, so the initial
        // page fires no onPageSelected here; mCurrentPosition is set by hand to match.
        mPager.setCurrentItem(mCurrentPage);
        mCurrentPosition = mCurrentPage;
        // An offscreen limit equal to the page count keeps every page fragment attached instead of
        // letting the pager destroy distant ones.
        mPager.setOffscreenPageLimit(mPages);
        mPager.addOnPageChangeListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        // Older API levels keep the pager's default page animation.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            mPager.setPageTransformer(true,new ScrollOffsetTransformer());
        }
    }

    /**
     * Builds every page fragment in its constructor, so getItem only hands back prebuilt
     * instances.
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        MyFragmentStatePagerAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
            List<BasePageFragment> mList = new ArrayList<>(mPages);
            for (int i = 0; i < mPages; i++) {
                // Example: with 3 pages, pages 0 and 1 pass -1 and page 2 passes mCountLastPage.
                int _max = -1;
                if (i == mPages - 1) {
                    _max = mCountLastPage;
                }
                Map<Integer, Integer> mChannelsMap = mVideoUtils.getChannelsMap(i, _max,mMaxChannelsBypage);
                mList.add(FragmentGroupVideo.newInstance(i, mChannelsMap,mMaxChannelsBypage));
            }
            // Wrapped so that each single get or set on the shared list is synchronized.
            mFragmentGroupList = Collections.synchronizedList(mList);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentGroupList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentGroupList.size();
        }

        /**
         * After a state restore the fragment manager may return a saved fragment instead of the
         * one from getItem; storing it back keeps the forwarding methods aimed at the attached
         * instance.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof BasePageFragment) {
                mFragmentGroupList.set(position, (BasePageFragment) item);
            }
            return item;
        }

    }

    @Override
    public List<BasePageFragment> getFragmentList() {
        return mFragmentGroupList;
    }

    /**
     * This and the two forwarding methods below act only on the current page's fragment; fragments
     * on other pages are not touched.
     */
    @Override
    public void restoreCheckedChannelFrameColor(int channel) {
        if (mFragmentGroupList == null) {
            return;
        }
        BasePageFragment fragment = mFragmentGroupList.get(mCurrentPosition);
        if (fragment == null) {
            return;
        }
        fragment.restoreCheckedChannelFrameColor(channel);
    }

    @Override
    public void setCheckedChannelFrameColor(int channel) {
        if (mFragmentGroupList == null) {
            return;
        }
        BasePageFragment fragment = mFragmentGroupList.get(mCurrentPosition);
        if (fragment == null) {
            return;
        }
        fragment.setCheckedChannelFrameColor(channel);
    }

    @Override
    public void resetChannelName(String channelName, int channel, int index) {
        if (mFragmentGroupList == null) {
            return;
        }
        BasePageFragment fragment = mFragmentGroupList.get(mCurrentPosition);
        if (fragment == null) {
            return;
        }
        fragment.resetChannelName(channelName, channel, index);
    }

    @Override
    public int bindLayout() {
        return R.layout.video_pager;
    }
}
