/*
 * Runs a face-capture screen for driver registration, turning camera preview frames into bitmaps
 * and handing them to SettingViewModel for a check on a fixed square region. Storage permission
 * comes first, then config files are copied from assets if the config folder is empty, and only
 * after initConfig are frames processed. Only one frame is in flight at a time: onPreviewBitMap
 * clears isDetectCompleted, and afterCheckImg sets it again when the mImgCheckData result arrives.
 * A success starts a one-second timer that freezes the last checked bitmap on screen, and the OK
 * button then saves that bitmap as a JPEG whose path goes to DriverRegisterActivity.
 */
package com.melbetra.forest.register.view

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.YuvImage
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.OnClick

import com.melbetra.forest.base.entity.MessageEvent
import com.melbetra.forest.base.fragment.BaseFragment
import com.melbetra.forest.constant.Constant
import com.melbetra.forest.redforest.R
import com.melbetra.forest.register.entity.DriverType
import com.melbetra.forest.setting.viewmodel.SettingViewModel
import com.melbetra.forest.utils.FileUtils
import com.melbetra.forest.utils.PermissionsChecker
import com.melbetra.forest.utils.ScreenUtil
import com.symetia.rmmapdemo.utils.LogManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class DriverTakeFragment : BaseFragment(), DriverRegisterActivity.OnBackHandleKeyDown, CameraPreview.OnPreviewListener,
    PermissionsChecker.PermissionCheckListener {
    /**
     * Set by initConfig; until then onPreviewBitMap drops every frame.
     */
    private var isLoadCompletedModel: Boolean = false
    private var mSettingViewModel: SettingViewModel? = null
    /**
     * True while a captured picture is shown; it blocks new frame processing until reTakePic
     * clears it.
     */
    private var isCheckingImg = false
    /**
     * Last bitmap sent for checking; the save timer displays it and takePicOk writes it to disk.
     */
    private var mDetectBitMap: Bitmap? = null
    private var mDealPicTime: Long = System.currentTimeMillis()
    private var mDriverRegisterActivity: DriverRegisterActivity? = null
    /**
     * 检测区域的开始坐标
     */
    private val mStartCoordinatePoint = Point()
    /**
     * Side length of the square detection region in camera-frame pixels; zero means it has not
     * been computed yet.
     */
    private var mDetectAreaSize: Int = 0
    /**
     * 传给算法重新生成的图片大小
     */
    private val mCheckImgSizePoint = Point()
    /**
     * Pending one-second save timer; disposed by any failed check result and by onPause.
     */
    private var mDetectDisposable: Disposable? = null
    /**
     * False from the moment a frame is accepted until its check result arrives, or until bitmap
     * conversion fails.
     */
    private var isDetectCompleted = true

    /**
     * If the config folder already has entries, the model is initialised at once; otherwise the
     * assets are copied on an io thread and initConfig runs afterwards on the main thread.
     */
    override fun permissionAccess(permission: String?) {

        val path = String.format("%smvsp/config", Constant.SDCARD_ROOT_PATH)
        FileUtils.createFile(path)
        val list = File(path).list()
        if (list.isNotEmpty()) {
            initConfig()
            return
        }
        mCompositeDisposable.add(
            Observable.fromCallable {
                FileUtils.copyFolderFromAssets(this.context, "config", path)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    initConfig()
                }
        )
    }

    /**
     * Ends the loading shown in doBusiness, because without storage access initConfig never runs.
     */
    override fun permissionDenied() {
        mDriverRegisterActivity?.dismissLoading()
        showToast(getString(R.string.capture_tip_please_open_the_storage))
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_driver_takepic
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is DriverRegisterActivity) {
            mDriverRegisterActivity = context
        }
    }

    /**
     * Registers this fragment for back-key events and camera frames before doBusiness asks for
     * permission.
     */
    override fun initViews(v: View) {
        mDriverRegisterActivity?.setOnBackHandleKeyDown(this)
        initSettingViewModel()
        getView()!!.findViewById<CameraPreview>(R.id.camera_preview).setOnPreviewListener(this)
    }

    private fun initSettingViewModel() {
        mSettingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        mSettingViewModel?.apply {
            // gotoLoginActivity runs when logoutLiveData emits, and afterCheckImg receives each
            // imgCheck result.
            logoutLiveData?.observe(this@DriverTakeFragment, Observer {
                gotoLoginActivity()
            })
            mImgCheckData?.observe(this@DriverTakeFragment, Observer {
                afterCheckImg(it)
            })
        }
    }

    override fun doBusiness(context: Context?) {
        setCameraPreviewSize()
        // Shown here and dismissed either by permissionDenied or at the end of initConfig.
        mDriverRegisterActivity?.showLoading()
        mDriverRegisterActivity?.permissionsChecker?.doCheck(
            context, Manifest.permission.WRITE_EXTERNAL_STORAGE, this
        )

    }

    private fun initConfig() {
        // The parent of the config folder that permissionAccess fills.
        val mConfigDir = String.format("%smvsp/", Constant.SDCARD_ROOT_PATH)
        LogManager.e(TAG, "start initConfig")
        mSettingViewModel?.init(mConfigDir)
        LogManager.e(TAG, "end initConfig")
        isLoadCompletedModel = true
        LogManager.e(TAG, "initConfig time is " + System.currentTimeMillis())
        mDriverRegisterActivity?.dismissLoading()

    }

    /**
     * Sizes the preview as a 3:4 portrait box three quarters of the screen wide. For a 1080 px
     * screen it becomes 810×1080, and the hint's top margin is 540 − 270 = 270.
     * setDetectFaceImgAttrs repeats the same arithmetic, so both must change together.
     */
    private fun setCameraPreviewSize() {
        val mCameraPreView = getView()!!.findViewById<CameraPreview>(R.id.camera_preview)
        val params = mCameraPreView.layoutParams as RelativeLayout.LayoutParams
        val screenWidth = ScreenUtil.getScreenWidthPix(this.context)
        params.width = (screenWidth * 3.0 / 4).toInt()
        params.height = (params.width * 4.0 / 3).toInt()
        getView()!!.findViewById<CameraPreview>(R.id.camera_preview).layoutParams = params
        // The still image gets the same size as the preview, so the frozen capture lines up with
        // the live view.
        getView()!!.findViewById<ImageView>(R.id.iv_camera_view).layoutParams = params
        getView()!!.findViewById<RelativeLayout>(R.id.camera_view).apply {
            val rlParams = layoutParams as RelativeLayout.LayoutParams
            rlParams.height = params.height
            rlParams.width = screenWidth
            layoutParams = rlParams
        }
        getView()!!.findViewById<TextView>(R.id.tv_detect_box_tip).apply {
            val tvParams = layoutParams as RelativeLayout.LayoutParams
            tvParams.topMargin =
                params.height / 2 - (screenWidth * 2.0 / 8).toInt()
            layoutParams = tvParams
        }
    }

    @OnClick(R.id.btn_takepic_retake)
    fun reTakePic(v: View) {
        getView()!!.findViewById<Button>(R.id.btn_takepic_ok).isEnabled = false
        getView()!!.findViewById<Button>(R.id.btn_takepic_retake).isEnabled = false
        // 停止检测
        isCheckingImg = false
        // 进度条回退
        setProgressViewPro(0, 0)
        setViewStatus(true)
    }

    @OnClick(R.id.btn_takepic_ok)
    fun takePicOk(v: View) {
        mDriverRegisterActivity?.addFragment(DriverType.SETTING)
        Observable.create<Any> {
            getView()!!.findViewById<CameraPreview>(R.id.camera_preview).releaseCamera()
            saveTakePic(mDetectBitMap)
        }.subscribeOn(Schedulers.io())
            .subscribe({}, { LogManager.e(TAG, it.localizedMessage) })
    }

    override fun onResume() {
        super.onResume()
        getView()!!.findViewById<CameraPreview>(R.id.camera_preview).openCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        mSettingViewModel?.release()
    }


    /**
     * Back key logs out; gotoLoginActivity later dismisses this loading indicator.
     */
    override fun onKeyDownByFragment() {

        mDriverRegisterActivity?.showLoading()
        mSettingViewModel?.logoutServer()
    }

    /**
     * Frames are ignored until the model is loaded, while a capture is shown, or while an earlier
     * frame is still being checked. Conversion runs on an io thread. If bytes2BitMap returns null,
     * RxJava 2 reports it as an error, and the error handler reopens the gate.
     */
    override fun onPreviewBitMap(data: ByteArray) {
        if (!isLoadCompletedModel) {
            return
        }
        val currentTime = System.currentTimeMillis()
        if (isCheckingImg || !isDetectCompleted) {
            return
        } else {
            mDealPicTime = currentTime
            isDetectCompleted = false
            LogManager.e(TAG, "onPreviewBitMap time is " + System.currentTimeMillis() + " isDetectCompleted is " + isDetectCompleted)
        }

        mCompositeDisposable.add(
            Observable.fromCallable {

                bytes2BitMap(data)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    startDetectFace(it!!)
                }, { isDetectCompleted = true })
        )

    }

    /**
     * Runs on the main thread. The region is computed lazily on the first frame, then setRoi is
     * called before every imgCheck with the square region and the full frame size.
     */
    private fun startDetectFace(bitmap: Bitmap) {
        mDetectBitMap = bitmap
        // 算法检测使用bytes数据
        val checkFaceImg = bitmap2Bytes(mDetectBitMap!!)
        LogManager.e(TAG, "start setRoi mDetectBitMap hashcode is " + mDetectBitMap?.hashCode())
        // 算法检测框的属性
        if ((mStartCoordinatePoint.x == 0 && mStartCoordinatePoint.y == 0) || mDetectAreaSize == 0) {
            setDetectFaceImgAttrs()
        }
        // 设置算法检测放的属性
        mSettingViewModel?.setRoi(
            mStartCoordinatePoint.x,
            mStartCoordinatePoint.y,
            mDetectAreaSize, mDetectAreaSize
        )
        LogManager.e(TAG, "end setRoi")
        LogManager.e(TAG, "start imgCheck isCheckingImg is $isCheckingImg")
        mSettingViewModel?.imgCheck(checkFaceImg, mCheckImgSizePoint.x, mCheckImgSizePoint.y)
    }

    /**
     * Maps the on-screen detection square into camera-frame pixels. For a 1080 px screen,
     * halfDetect is 270 and the preview is 810×1080. The start point is (135, 270) and the side is
     * 540, each multiplied by scale = PIC_WIDTH / 810. The frame size is the preview size times
     * the same scale.
     */
    private fun setDetectFaceImgAttrs() {
        val screenWidth = ScreenUtil.getScreenWidthPix(context)
        val halfDetect = (screenWidth * 2.0 / 8).toInt()
        val cameraPreviewWidth = (screenWidth * 3.0 / 4).toInt()
        val cameraPreviewHeight = (cameraPreviewWidth * 4.0 / 3).toInt()
        val scale = CameraPreview.PIC_WIDTH * 1.0f / cameraPreviewWidth
        val startX = cameraPreviewWidth / 2 - halfDetect
        val startY = cameraPreviewHeight / 2 - halfDetect
        mStartCoordinatePoint.x = (startX * scale).toInt()
        mStartCoordinatePoint.y = (startY * scale).toInt()
        mDetectAreaSize = (halfDetect * 2 * scale).toInt()

        mCheckImgSizePoint.x = (cameraPreviewWidth * scale).toInt()
        mCheckImgSizePoint.y = (cameraPreviewHeight * scale).toInt()
    }

    /**
     * True shows the live preview and hint and hides the still image; false does the reverse.
     */
    private fun setViewStatus(isShowSurface: Boolean) {
        getView()!!.findViewById<CameraPreview>(R.id.camera_preview).visibility = if (isShowSurface) View.VISIBLE else View.GONE
        getView()!!.findViewById<ImageView>(R.id.iv_camera_view).visibility = if (isShowSurface) View.GONE else View.VISIBLE
        getView()!!.findViewById<TextView>(R.id.tv_detect_box_tip).visibility = if (isShowSurface) View.VISIBLE else View.GONE
    }

    /**
     * Decodes the NV21 frame as PIC_HEIGHT wide and PIC_WIDTH tall. It goes through a full-quality
     * JPEG, then rotates by 270° and mirrors horizontally, so width and height swap in the result.
     * It returns null if JPEG compression fails.
     */
    private fun bytes2BitMap(data: ByteArray): Bitmap? {
        val width = CameraPreview.PIC_HEIGHT
        val height = CameraPreview.PIC_WIDTH
        val image = YuvImage(data, ImageFormat.NV21, width, height, null)
        val jpegData = ByteArrayOutputStream(data.size)
        if (!image.compressToJpeg(Rect(0, 0, width, height), 100, jpegData)) {
            return null
        }
        val myByte = jpegData.toByteArray()
        val bitmap = BitmapFactory.decodeByteArray(myByte, 0, myByte.size)

        val matrix = Matrix()
        matrix.postRotate(270F)
        //翻转图片
        matrix.postScale(-1F, 1F)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Re-encodes as full-quality JPEG, because the check takes JPEG bytes rather than a Bitmap.
     */
    private fun bitmap2Bytes(bitmap: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }

    @Throws(IOException::class)
    private fun saveTakePic(bitmap: Bitmap?) {
        val registerPicDir = String.format("%smvsp/register/", Constant.SDCARD_ROOT_PATH)
        FileUtils.deleteFile(registerPicDir)
        FileUtils.createFile(registerPicDir)
        val registerPicName = String.format("%s.jpg", System.currentTimeMillis())
        val registerPic = File(registerPicDir, registerPicName)
        mDriverRegisterActivity?.setTakePicPath(String.format("%s%s", registerPicDir, registerPicName))
        val os = BufferedOutputStream(
            FileOutputStream(
                registerPic
            )
        )
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, os)
        os.flush()
        os.close()
    }

    /**
     * Only a result equal to 37 counts as success. Any other value cancels a pending capture and
     * updates the hint text, and a null result leaves the text unchanged.
     */
    private fun afterCheckImg(result: Int?) {
        LogManager.e(TAG, "end imgCheck result $result")
        // Reopens the frame gate for every result, success or not.
        isDetectCompleted = true
        if (result == 37) {
            detectFaceSuccess()
        } else {
            // A failure during the one-second wait cancels the pending capture.
            mDetectDisposable?.dispose()
            result?.let {
                setDetectTipText(it)
            }
        }
    }

    private fun detectFaceSuccess() {
        getView()!!.findViewById<TextView>(R.id.tv_detect_box_tip).apply {
            text = getString(R.string.capture_tip_stay_still)
        }
        // The hint text is refreshed on every success. While a save timer is pending, or once a
        // picture is captured, no new save timer is started.
        if (isCheckingImg || mDetectDisposable?.isDisposed == false) {
            return
        }
        LogManager.e(TAG, "start time is " + System.currentTimeMillis())

        // When the timer fires on the main thread, it freezes the screen on mDetectBitMap, sets
        // the ring to 90 of 100 and enables both buttons; isCheckingImg then stops frame
        // processing.
        mDetectDisposable = Observable.timer(DELAY_TIME_SAVE, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                isCheckingImg = true
                LogManager.e(
                    TAG,
                    "setImageBitmap time is " + System.currentTimeMillis() + " mDetectBitMap hashcode is " + mDetectBitMap?.hashCode()
                )
                getView()!!.findViewById<ImageView>(R.id.iv_camera_view).setImageBitmap(mDetectBitMap)
                setProgressViewPro(100, 90)
                setViewStatus(false)

                getView()!!.findViewById<Button>(R.id.btn_takepic_ok).isEnabled = true
                getView()!!.findViewById<Button>(R.id.btn_takepic_retake).isEnabled = true
            }
    }

    /**
     * Sets the maximum before the current value; reTakePic passes 0, 0 to empty the ring.
     */
    private fun setProgressViewPro(total: Int, pro: Int) {
        getView()!!.findViewById<CircleProgressView>(R.id.circle_progress_view).setMaxValue(total)
        getView()!!.findViewById<CircleProgressView>(R.id.circle_progress_view).setCurrentValue(pro)
    }

    /**
     * Negative results, and results with bit 0 clear, show "no face detected". With bit 0 set, the
     * hint depends on bits 2 and 3. Bit 2 set gives "move face to circle". Bit 2 clear with bit 3
     * set gives "close a little". Both clear gives "farther away". So 2 means no face, 9 means
     * closer, 1 means farther and 5 means move. Bits 1 and 4–6 are collected but not read.
     */
    private fun setDetectTipText(result: Int) {
        if (result < 0) {
            getView()!!.findViewById<TextView>(R.id.tv_detect_box_tip).text = getString(R.string.capture_tip_no_face_detected)
        } else {
            val resultBits: MutableMap<Int, Boolean> = HashMap()
            for (i in 0..6) {
                if (result shr i and 0x1 != 0) {
                    resultBits[i] = true
                }
            }
            if (resultBits[0] == null) {
                getView()!!.findViewById<TextView>(R.id.tv_detect_box_tip).text = getString(R.string.capture_tip_no_face_detected)

            } else if (resultBits[2] == null) {
                if (resultBits[3] != null) {
                    getView()!!.findViewById<TextView>(R.id.tv_detect_box_tip).text = getString(R.string.capture_tip_close_alittle)
                } else {
                    getView()!!.findViewById<TextView>(R.id.tv_detect_box_tip).text = getString(R.string.capture_tip_farther_away)
                }
            } else {
                getView()!!.findViewById<TextView>(R.id.tv_detect_box_tip).text = getString(R.string.capture_tip_move_face_tocircle)
            }
        }
    }

    /**
     * Releases the camera before the Logout event is posted.
     */
    private fun gotoLoginActivity() {
        mDriverRegisterActivity?.dismissLoading()
        getView()!!.findViewById<CameraPreview>(R.id.camera_preview).releaseCamera()
        EventBus.getDefault().post(MessageEvent.Logout())

    }

    override fun onPause() {
        super.onPause()
        // Cancels a pending save timer so no capture fires while the fragment is paused.
        mDetectDisposable?.dispose()
    }

    companion object {
        private const val DELAY_TIME_CAPTURE: Long = 334L
        /**
         * 人脸检测成功后，等待一秒
         */
        private const val DELAY_TIME_SAVE: Long = 1000L

        private const val TAG = "DriverTakeFragment"
    }
}
