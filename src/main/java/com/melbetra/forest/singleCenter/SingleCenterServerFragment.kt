/*
 * Drives a live multi-channel video screen: channel data from a ConnectedCarInfoEntity becomes a
 * row of numbered channel check boxes and a selection bitmask, and a child FragmentVideoView is
 * built from them to play the streams. The bitmask mSelectChannel (bit i set means channel i
 * plays) and mVideoStatusMap (per-channel play state and start time) are the shared state. Check
 * box clicks, the open-all button and initVideoData each rewrite that state before handing it to
 * the child view. The split-screen radio group switches between one, four and nine cells. The last
 * applied cell count and the play-all and mute flags sit in the companion, so they outlast any one
 * fragment instance.
 */
package com.melbetra.forest.singleCenter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity
import com.melbetra.forest.base.entity.MessageEvent
import com.melbetra.forest.base.fragment.BaseFragment
import com.melbetra.forest.listener.OnGroupListener
import com.melbetra.forest.listener.OnLoadListener
import com.melbetra.forest.redforest.R
import com.melbetra.forest.tab.view.MainTabActivity
import com.melbetra.forest.utils.GlobalDataUtils
import com.melbetra.forest.utils.StringUtil
import com.melbetra.forest.video.base.entity.Account
import com.melbetra.forest.video.base.entity.ChannelInfo
import com.melbetra.forest.video.base.entity.VideoFrameType
import com.melbetra.forest.video.base.utils.VideoUtils
import com.melbetra.forest.video.base.view.VideoChannelHorizontalScrollView
import com.melbetra.forest.video.base.view.VideoPopWindow
import com.melbetra.forest.video.real.FragmentVideoView
import com.symetia.rmmapdemo.utils.LogManager

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.ceil

/**
 * Registers itself as the split-screen radio group listener, as the child video view's group and
 * loading listener, and as the ratio pop-up's refresh listener.
 */
class SingleCenterServerFragment : BaseFragment(),RadioGroup.OnCheckedChangeListener,OnGroupListener,OnLoadListener,VideoPopWindow.OnrefreshListener {
    override fun bindLayout(): Int = R.layout.activity_real_video

    companion object {

        private val TAG = SingleCenterServerFragment::class.java.simpleName

        /**
         * Shared across instances; checkChannelStatus, checkAllCheckBox and openAllChannel keep it
         * in step with the btn_open_all check box.
         */
        private var isAllPlay = false

        private var isIsMute = false

        /**
         * Cell count of the last layout applied; addFragment returns early when a request matches
         * it, and recycle resets it to 4.
         */
        private var sUpMaxChannels = 4 //记录上一次的屏幕分割类型

        private fun setIsMute(isMute: Boolean) {
            isIsMute = isMute
        }

        fun isIsMute(): Boolean {
            return isIsMute
        }
    }

    private var mainTabActivity: MainTabActivity? = null//activity

    private var mChannelCount = 4 // 通道数量

    /**
     * Used as a bit set where bit i marks channel i as playing, so 5 (binary 0101) plays channels
     * 0 and 2; the default 1 plays channel 0 only.
     */
    private var mSelectChannel = 1//一个byte，表示当前的通道号 1 2 4 8 0000  0001  0010 0100 1000

    /**
     * Taken from channelBit; getFirstSelectChannel reads its lowest set bit.
     */
    private var mVisibleBit = 1//视频显示状态

    private var mDeviceName = ""//设备名称

    private var mInfoEntity: ConnectedCarInfoEntity? = null

    private var mFragmentVideoView: FragmentVideoView? = null  //视频view

    private var mVideoUtils: VideoUtils? = null

    protected var mVideoPopWindow: VideoPopWindow? = null  //视频比例窗口

    /**
     * These three arrays are rebuilt by initScrollCheckBox with one slot per channel; the array
     * index equals the channel number and the check box tag.
     */
    private var mChannelRelativeLayout: Array<RelativeLayout?>? = null

    private var mChannelCheckBox: Array<CheckBox?>? = null

    private lateinit var mChannelTextView: Array<TextView?>

    /**
     * Keyed by channel index; cleared and refilled in channel order by initScrollCheckBox, and
     * entries are replaced by setChannelInfo.
     */
    private val mVideoStatusMap = LinkedHashMap<Int, ChannelInfo>()//视频通道相关信息（判断通道是否在播放等状态）

    @BindView(R.id.header_left_iv)
    lateinit var mBackImageView: ImageView

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // If the host is not a MainTabActivity, mainTabActivity stays null and every
        // mainTabActivity?. call in this class is skipped.
        if (context is MainTabActivity) {
            mainTabActivity = context
        }
    }

    override fun onResume() {
        super.onResume()
        registerEventBus()//注册eventBus
        // initVideoData must run before addVideoFragment, because the child view's Account is
        // built from the fields it sets.
        initVideoData(mInfoEntity)

        addVideoFragment()
    }

    override fun onPause() {
        super.onPause()
        // Pausing here also turns the sound off, since pauseVideo(true) passes false to setSound.
        pauseVideo(true)
        unRegisterEventBus()//注销eventBus
    }

    override fun initViews(view: View) {

        this.view.findViewById<View>(R.id.lay_marker_bottom)?.visibility = View.INVISIBLE
        mBackImageView.setImageResource(R.drawable.car_folder_icon)

        this.view.findViewById<TextView>(R.id.tv_segment_full)?.visibility = View.GONE

        this.view.findViewById<RadioGroup>(R.id.video_rg)?.setOnCheckedChangeListener(this)

        mainTabActivity?.setRadioButton(this.view.findViewById(R.id.rb_segment1), R.drawable.video_segment1_selector, false)

        mainTabActivity?.setRadioButton(this.view.findViewById(R.id.rb_segment4), R.drawable.video_segment4_selector, false)

        // Checked in code, not by a tap, so onCheckedChanged returns early and no layout is
        // rebuilt.
        this.view.findViewById<RadioButton>(R.id.rb_segment4)?.isChecked = true

        mainTabActivity?.setRadioButton(this.view.findViewById(R.id.rb_segment9), R.drawable.video_segment9_selector, false)

        // Restores both toggles from the companion flags, so a recreated view shows the last
        // play-all and mute choice.
        this.view.findViewById<CheckBox>(R.id.btn_open_all).isChecked = isAllPlay

        this.view.findViewById<CheckBox>(R.id.btn_open_voice).isChecked = isIsMute

    }

    private fun setVideoViewEnable() {
        // A device name is required before any control works; with a null entity the name is empty
        // and everything is disabled.
        val isEnable = mDeviceName.isNotEmpty()

        view.findViewById<CheckBox>(R.id.btn_open_all).isEnabled = isEnable

        view.findViewById<CheckBox>(R.id.btn_open_voice).isEnabled = isEnable

        view.findViewById<VideoChannelHorizontalScrollView>(R.id.video_videochannelhorizontalscrollview)?.isEnabled = isEnable

        // When the array is null the loop runs once with index 0, the lookup yields null and
        // nothing changes.
        for (index in 0 until (mChannelCheckBox?.size ?: 1)) {
            mChannelCheckBox?.get(index)?.isEnabled = isEnable
        }

        view.findViewById<RadioGroup>(R.id.video_rg)?.isEnabled = isEnable
    }

    override fun doBusiness(mContext: Context) {
        mVideoUtils = VideoUtils.getInstance()

        mVideoPopWindow = VideoPopWindow(mainTabActivity)
        mVideoPopWindow?.setOnrefreshListener(this)
    }

    /**
     * 设置通道信息
     */
    fun initVideoData(entity: ConnectedCarInfoEntity?) {
        mInfoEntity = entity

        // With a null entity the defaults are four channels, mask 1, visible bit 1 and an empty
        // device name.
        mChannelCount = entity?.channelCount ?: 4

        mSelectChannel = entity?.selectedChannel ?: 1

        mDeviceName = entity?.carName ?: ""

        mVisibleBit = entity?.channelBit ?: 1

        // The order matters: the check boxes and status map are rebuilt first, then
        // checkChannelStatus clears every box if there is no device name, and only then are the
        // controls enabled or disabled.
        initScrollCheckBox(mChannelCount, mSelectChannel)

        checkChannelStatus(mSelectChannel)

        setVideoViewEnable()

    }

    /**
     * Returns the index of the lowest set bit of mVisibleBit below mChannelCount; for example
     * mVisibleBit 6 (0110) gives 1, and a value with no such bit gives 0.
     */
    private fun getFirstSelectChannel(): Int {
        for (i in 0 until mChannelCount) {
            //有一路选择
            if ((mVisibleBit shr i) and 1 != 0) {
                return i
            }
        }
        return 0

    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Only taps count: changes made in code (initViews, setSelectButtonStatus) leave the
        // button unpressed and are ignored here.
        if (!group.findViewById<View>(checkedId).isPressed) {
            return
        }

        // The frame type given here is only a starting value; addFragment overwrites it with
        // setFrameType before the account is used.
        val account = Account(
            mDeviceName, mChannelCount, mChannelCount, mSelectChannel,
            getFirstSelectChannel(), mVisibleBit,
            VideoFrameType.GROUP_FOUR.get()
        )

        val dps = mVideoUtils?.getAllChannels(mVideoStatusMap)
        var isMultiScreen = true
        // If getAllChannels yields null, no layout changes, but the SurfaceStatus event below is
        // still posted.
        dps?.let {
            when (checkedId) {
                R.id.rb_segment1 -> {
                    addFragment(VideoFrameType.SINGLE, GlobalDataUtils.SINGLE_CHANNEL, account, dps)
                    isMultiScreen = false
                }
                R.id.rb_segment4 -> addFragment(VideoFrameType.GROUP_FOUR, GlobalDataUtils.GROUP_FCHANNEL, account, dps)
                R.id.rb_segment9 -> addFragment(VideoFrameType.GROUP_FOUR, GlobalDataUtils.GROUP_NCHANNEL, account, dps)
            }
        }

        // Only the single-cell button reports a non-multi-screen surface.
        eventPostMsg(MessageEvent.SurfaceStatus(isMultiScreen))
        // Recorded after addFragment so that a second tap on the same button is skipped by its
        // equality check.
        sUpMaxChannels = GlobalDataUtils.sCurrMaxChannels
    }

    /**
     * 添加显示视频的fragment
     */
    fun addVideoFragment() {
        val fragmentManager = childFragmentManager
        val ft = fragmentManager.beginTransaction()
        // The previous child video view is removed before the new one replaces it in the
        // container.
        mFragmentVideoView?.let {
            ft.remove(mFragmentVideoView!!)
        }

        // Read from the shared settings that addFragment and recycle write, so a rebuilt view
        // keeps the last chosen layout.
        val frameType = mGlobalDataUtils.videoFrameType

        val account = Account(
            mDeviceName, mChannelCount, mChannelCount, mSelectChannel,
            getFirstSelectChannel(), mVisibleBit,
            frameType.get()
        )

        mFragmentVideoView = FragmentVideoView.getInstance(
            account,
            mVideoUtils?.getAllChannels(mVideoStatusMap),
            isIsMute
        )

        mFragmentVideoView?.setOnLoadListener(this)

        mFragmentVideoView?.setGroupListener(this)

        //视频当前页的位置标示（小圆点）
        mVideoUtils?.addVideoTips(mainTabActivity, view.findViewById<RadioGroup>(R.id.rg_realvideo_tips), getPages(frameType,4))

        ft.replace(R.id.video_container, mFragmentVideoView!!, "fragmentvideo")
        // commitAllowingStateLoss does not throw when the state was already saved, and
        // executePendingTransactions runs the commit at once, so the child view is attached when
        // this method returns.
        ft.commitAllowingStateLoss()
        fragmentManager.executePendingTransactions()
    }

    /**
     * Skips the work when the requested cell count equals the last applied one; otherwise it
     * updates the global count and the frame type, then asks the child view to rebuild its cells.
     */
    private fun addFragment(frameType: VideoFrameType, currMaxChannels: Int, account: Account, dps: List<ChannelInfo>) {
        if (sUpMaxChannels == currMaxChannels) {
            return
        }

        GlobalDataUtils.sCurrMaxChannels = currMaxChannels
        account.setFrameType(frameType.get())

        mGlobalDataUtils.setVideoFrameType(frameType)

        mFragmentVideoView?.addFragment(frameType, account, dps, currMaxChannels)

    }

    /**
     * 初始化滑动checkbox
     */
    @SuppressLint("InflateParams")
    private fun initScrollCheckBox(channelCount: Int, selectChannel: Int) {
        val channelSelectWidth =
            resources.getDimension(R.dimen.video_channel_select_width).toInt()
        val videochannelhorizontalscrollview = view.findViewById<VideoChannelHorizontalScrollView>(
            R.id.video_videochannelhorizontalscrollview
        )
        // Lets the scroll view compute how far one page scroll moves from the item width and the
        // channel count.
        videochannelhorizontalscrollview?.setPagesScrollParms(channelSelectWidth, channelCount);//计算控制滑动一个控件的位置

        // Old item views and status entries are cleared first, so calling this again with a new
        // channel count leaves no stale channels.
        view.findViewById<LinearLayout>(R.id.video_channelcount_contianer)?.removeAllViews()
        mVideoStatusMap.clear()
        mChannelRelativeLayout = arrayOfNulls(channelCount)
        mChannelCheckBox = arrayOfNulls(channelCount)
        mChannelTextView = arrayOfNulls(channelCount)
        for (i in 0 until channelCount) {
            mChannelRelativeLayout?.let {
                mChannelRelativeLayout?.set(
                    i, //获得通道View
                    layoutInflater.inflate(
                        R.layout.video_channel_item,
                        null
                    ) as RelativeLayout
                )
                mChannelCheckBox?.let {
                    mChannelCheckBox?.set(i, mChannelRelativeLayout?.get(i)!!.findViewById<View>(R.id.video_channel_cb) as CheckBox)
                    mChannelCheckBox?.get(i)?.tag = i//给tag 赋值
                    //获得Item的通道号的控件
                    mChannelTextView[i] = mChannelRelativeLayout?.get(i)!!.findViewById<View>(R.id.video_channel_tv) as TextView
                    //赋值操作
                    mChannelTextView[i]?.text = ("${i + 1}")
                    val channelInfo = ChannelInfo()
                    channelInfo.channel = i
                    // Reads bit i of the mask: with selectChannel 5 and i = 2, 5 shr 2 is 1 and 1
                    // and 1 is 1, so the channel plays and its start time is now; a clear bit
                    // stores time 0.
                    val play = selectChannel shr i and 1 != 0
                    mChannelCheckBox?.get(i)!!.isChecked = play
                    channelInfo.setTime(if (play) System.currentTimeMillis() else 0)
                    mVideoStatusMap[i] = channelInfo
                    // All boxes share one listener, which finds the channel through the tag set
                    // above.
                    mChannelCheckBox?.get(i)?.setOnClickListener(mChannelOnClickListener)
                }
                //控件添加到容器中
                view.findViewById<LinearLayout>(R.id.video_channelcount_contianer)?.addView(mChannelRelativeLayout?.get((i)))
            }

        }
    }

    /**
     * 显示等待框
     */
    override fun showLoadDialog() {
        // Shows the spinner only if it is hidden; View.post applies the change on the UI thread,
        // so callers on other threads can use it.
        if (View.GONE == view.findViewById<RelativeLayout>(R.id.progress_view).visibility) {
            view.findViewById<RelativeLayout>(R.id.progress_view)
                .post { view.findViewById<RelativeLayout>(R.id.progress_view).visibility = View.VISIBLE }
        }
    }

    /**
     * 隐藏等待框
     */
    override fun dismissLoadDialog() {
        if (view.findViewById<RelativeLayout>(R.id.progress_view).visibility == View.VISIBLE) {
            view.findViewById<RelativeLayout>(R.id.progress_view)
                .post { view.findViewById<RelativeLayout>(R.id.progress_view).visibility = View.GONE }
        }
    }

    /**
     * Called by the child view: a count of 4 selects the four-cell button and any other count
     * selects the nine-cell button, and the page dots are recomputed for that count.
     */
    override fun updateChannel(channelNums: Int, frameType: VideoFrameType) {
        mVideoUtils?.addVideoTips(mainTabActivity, view.findViewById<RadioGroup>(R.id.rg_realvideo_tips), getPages(frameType, channelNums))
        if(4 == channelNums){
            setSelectButtonStatus(view.findViewById(R.id.rb_segment4),channelNums)
        }else{
            setSelectButtonStatus(view.findViewById(R.id.rb_segment9),channelNums)
        }
    }

    private fun setSelectButtonStatus(buttonView: RadioButton?, channelNums: Int) {
        // Checking in code does not rebuild the layout, because onCheckedChanged ignores unpressed
        // buttons; the two counts are synced so a later tap on the same button is skipped.
        buttonView?.isChecked = true
        GlobalDataUtils.sCurrMaxChannels = channelNums //设置屏幕分割类型
        sUpMaxChannels = channelNums //设置屏幕分割类型
    }

    /**
     * 获取视频页数
     */
    protected fun getPages(videoFrameType: VideoFrameType, maxChannels: Int): Int {
        // For the grouped type the pages are ceil(channels / cells per page): 6 channels with 4
        // cells give ceil(1.5) = 2, and with 9 cells give 1; any other type gives one page per
        // channel.
        return if (videoFrameType == VideoFrameType.GROUP_FOUR) {
            ceil((mChannelCount.toFloat() * 1.0f / maxChannels).toDouble()).toInt()
        } else mChannelCount
    }

    override fun onRefreshData(index: Int) {
        mFragmentVideoView?.onChangeVideoSize(-1, index, 0f)
    }

    /**
     * 打开所有通道
     */
    @OnClick(R.id.btn_open_all)
    fun openAllChannel(cbView: View) {
        // checkAllCheckBox updates the mask channel by channel, then getSelectChannels rebuilds it
        // from scratch: every bit below mChannelCount when turning on (15 for four channels), 0
        // when turning off.
        isAllPlay = !isAllPlay

        checkAllCheckBox(isAllPlay)

        getSelectChannels()
        // Saved to the entity so that initVideoData in the next onResume restores the same
        // selection.
        mInfoEntity?.selectedChannel = mSelectChannel
        mFragmentVideoView?.controlAllVideo(mSelectChannel)
        view.findViewById<CheckBox>(R.id.btn_open_all)?.isChecked = isAllPlay
    }

    /***********************统一点击事件分割事件************start *******************************/
    //******************************点击事件**********************/
    @OnClick(R.id.header_right_iv)
    fun videoScale(videoScaleView: View) {
        videoScalePopWindow(view.findViewById<ImageView>(R.id.header_right_iv))
    }

    @OnClick(R.id.header_left_iv)
    fun toggleMenu(view: View) {
        // Forwards the tap to mOnToggleMenuListener if it is set.
        mOnToggleMenuListener?.onToggleMenu(view)
    }

    /**
     * 设置视频通道选中状态 0,不显示，1显示
     */
    private fun checkChannelStatus(selectChannel: Int) {
        // A local flag that shadows the companion one; it turns false as soon as any box ends up
        // unchecked and is copied to the companion after the loop.
        var isAllPlay = true
        val isChecked = StringUtil.isNotEmpty(mDeviceName)
        for (index in 0 until (mChannelCheckBox?.size ?: 1)) {
            // Example: four channels with mask 7 (0111) check channels 0 to 2, leave channel 3
            // unchecked, and so set play-all to false.
            if ((selectChannel shr index) and 1 != 0 && isChecked) {
                mChannelCheckBox?.get(index)?.isChecked = true
            } else {
                mChannelCheckBox?.get(index)?.isChecked = false
                isAllPlay = false
            }
        }

        SingleCenterServerFragment.isAllPlay = isAllPlay
        view.findViewById<CheckBox>(R.id.btn_open_all)?.isChecked = isAllPlay

    }

    private val mChannelOnClickListener = View.OnClickListener { v: View ->
        val channelIndex = v.tag as Int//获得当前需要转发的通道号
        LogManager.d(TAG, "channelIndex=$channelIndex")
        //获得需要控制的通道位数
        mChannelCheckBox?.get(channelIndex)?.isChecked?.let { setChannelInfo(it, channelIndex) }
        //获得当前设备处在哪个通道
        LogManager.d(TAG, "mChannel = $mSelectChannel")
        mInfoEntity.let {
            it?.selectedChannel = mSelectChannel //记录选择通道
        }
        // Refreshed from the entity and set to 0 when the entity is null.
        mChannelCount = mInfoEntity?.channelCount ?: 0
        val channels = mVideoUtils?.getAllChannels(mVideoStatusMap)
        LogManager.d(TAG, channels.toString())
        mFragmentVideoView?.switchChannelPlay(
            channelIndex, mSelectChannel, channels
        )

        // Re-syncs every box and the open-all button with the mask that setChannelInfo just
        // changed.
        checkChannelStatus(mSelectChannel)
    }

    /**
     * 手动设置全选checkbox选中状态
     *
     * @param isAllCheck 是否需要选中
     */
    fun checkAllCheckBox(isAllCheck: Boolean) {
        for (i in 0 until (mChannelCheckBox?.size ?: 1)) {
            mChannelCheckBox?.get(i)?.isChecked = isAllCheck
            setChannelInfo(isAllCheck, i)
        }
        isAllPlay = isAllCheck
        view.findViewById<CheckBox>(R.id.btn_open_all)?.isChecked = isAllCheck
    }

    /**
     * Updates the bitmask arithmetically: with mask 6 (0110), unchecking channel 1 gives 6 - 2 = 4
     * (0100), and checking channel 2 on mask 2 gives 2 + 4 = 6.
     */
    private fun setChannelInfo(isChecked: Boolean, i: Int) {
        val channelInfo = ChannelInfo()
        channelInfo.channel = i
        if (!isChecked) {//播放状态
            // When the mask is already 0, an uncheck changes neither the mask nor the status map.
            if (mSelectChannel == 0) { //播放的为0，表示没有播放
                return
            } else {
                mSelectChannel -= 1 shl i //做例如0110-0010=0100位运算操作
            }
        } else {//视频非播放状态
            mSelectChannel += 1 shl i //做例如0010+0100=0110操作
        }

        //播放和暂停状态
        channelInfo.setPlay(isChecked)

        // An existing entry is replaced only when it is not marked as playing, keeping its start
        // time unless that is 0, in which case the time is set to now; a playing entry stays as it
        // is, and a missing entry is added with the current time.
        if (null != mVideoStatusMap?.get(i)) {
            //单独播放或暂停
            if (!mVideoStatusMap?.get(i)!!.isPlay) {
                val time =
                    if (null != mVideoStatusMap?.get(i) && 0L == (mVideoStatusMap?.get(i)?.time ?: 0L)) {System.currentTimeMillis()}
                    else{mVideoStatusMap?.get(i)?.time ?: 0L}
                channelInfo.setTime(time)
                mVideoStatusMap.put(i, channelInfo)
            }
        } else {
            channelInfo.setTime(System.currentTimeMillis())
            mVideoStatusMap.put(i, channelInfo)
        }
    }

    /**
     * 全选
     */
    private fun getSelectChannels() {
        // Resets to 0 first, so turning play-all off leaves no channel selected.
        mSelectChannel = 0
        if (!isAllPlay) {
            return
        }
        for (i in 0 until mChannelCount) {
            mSelectChannel += 1 shl i
        }
    }

    /**
     * 打开声音按钮
     */
    @OnClick(R.id.btn_open_voice)
    fun openVoice(cbView: View) {
        // The check box shows the flag and setMute receives the same flag; pauseVideo also reads
        // it.
        isIsMute = !isIsMute
        view.findViewById<CheckBox>(R.id.btn_open_voice)?.isChecked = isIsMute
        mFragmentVideoView?.setMute(isIsMute)
    }

    /**
     * 视频比例尺
     */
    protected fun videoScalePopWindow(videoScaleImageView: View?) {
        //显示比例窗口
        mVideoPopWindow?.showPopupWindow(videoScaleImageView)
    }

    /*********************************视频的左滑动操作************************************/
    @OnClick(R.id.video_left)//左移
    fun videoLeft(viewLeft: View) {
        view.findViewById<VideoChannelHorizontalScrollView>(
            R.id.video_videochannelhorizontalscrollview
        )?.onScrollPages(1)
    }

    /*********************************视频的右滑动操作************************************/
    @OnClick(R.id.video_right)//右移
    fun videoRight(viewRight: View) {
        view.findViewById<VideoChannelHorizontalScrollView>(
            R.id.video_videochannelhorizontalscrollview
        )?.onScrollPages(2)
    }

    /**
     * 关闭所有时频
     */
    fun closeAllVideo() {
        mFragmentVideoView?.stopVideo()
    }

    /**
     * 暂停视频
     */
    fun pauseVideo(pause: Boolean) {
        // Sound is on only when the video is not paused and the mute flag is false.
        mFragmentVideoView?.setSound(!pause && !isIsMute)
        mFragmentVideoView?.pauseVideo(pause)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        //隐藏时，界面都不显示了，就不进行视频流的传递了
        pauseVideo(hidden)
    }

    /** -------------------------------EventBus 事件侦听-------------------------------------------- */

    /**
     * 视频切换屏幕
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoFrameChangedListener(event: MessageEvent.FrameChangedEvent) {
        val what = event.what
        val videoFrameType = event.msg as VideoFrameType
        // Recomputes the page dots with the current global cell count whenever the child view
        // changes its frame type.
        mVideoUtils?.addVideoTips(
            mainTabActivity,
            view.findViewById<RadioGroup>(R.id.rg_realvideo_tips),
            getPages(videoFrameType, GlobalDataUtils.sCurrMaxChannels)
        )
    }

    /**
     * 屏幕改变页面切换
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPageScrolled(event: MessageEvent.PageEvent) {
        // Only events with what 0 carry a page index, sent as text in msg; an index with no
        // matching dot yields a null child and is ignored.
        if (event.what == 0) {
            val index = Integer.valueOf(event.msg.toString())
            val rg = view.findViewById<RadioGroup>(R.id.rg_realvideo_tips)
            if (null != rg) {
                val child = rg.getChildAt(index)
                if (null != child) {
                    (child as RadioButton).isChecked = true
                }
            }
        }
    }

    /** -------------------------------EventBus 事件侦听-------------------------------------------- */

    //******************************回收资源**********************/
    /**
     * 回收视频资源并恢复默认设置
     */
    fun recycle() {
        // Restores the shared defaults so the next screen starts in the four-cell layout with
        // play-all and mute off.
        GlobalDataUtils.sCurrMaxChannels = 4
        sUpMaxChannels = 4 //记录上一次的屏幕分割类型
        mFragmentVideoView?.recycle()
        mGlobalDataUtils.setFocusChannel(0)
        mGlobalDataUtils.setVideoFrameType(VideoFrameType.GROUP_FOUR)
        isAllPlay = false
        isIsMute = false
    }
}
