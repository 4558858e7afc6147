/*
 * Shows the front camera's preview on this SurfaceView and hands each preview frame's bytes to an
 * OnPreviewListener. openCamera opens the camera and registers this view as the preview callback.
 * Then surfaceCreated attaches the camera to the surface, and surfaceChanged applies the size and
 * focus parameters and starts the preview. openCamera must run before the surface is created, or
 * the preview display is never set. surfaceDestroyed only stops the preview, while releaseCamera
 * frees the camera so that openCamera can open it again.
 */
package com.melbetra.forest.register.view

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

import com.symetia.rmmapdemo.utils.LogManager

import kotlin.jvm.JvmOverloads

class CameraPreview @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback,
        android.hardware.Camera.PreviewCallback {

  private var mOnPreviewListener: OnPreviewListener? = null

  init {
    holder.addCallback(this)
    /*surfaceType 必须为SURFACE_TYPE_PUSH_BUFFERS*/
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
  }

  private var mCamera: Camera? = null

  override fun onPreviewFrame(data: ByteArray, camera: Camera?) {
    mOnPreviewListener?.onPreviewBitMap(data)
  }

  fun setOnPreviewListener(onPreviewListener: OnPreviewListener) {
    this.mOnPreviewListener = onPreviewListener
  }

  fun openCamera() {
    if (null != mCamera) {
      // A second call while the camera is open is ignored. If opening fails, the error is logged
      // and mCamera stays null, so the surface callbacks and releaseCamera do nothing.
      return
    }
    try {
      mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT)
      mCamera?.setPreviewCallback(this)
    } catch (e: Exception) {
      LogManager.e("initCamera camera exception")
    }
  }

  override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
    mCamera?.let {
      setCameraParams(it)
      try {
        it.startPreview()
      } catch (e: Exception) {
        // If starting the preview fails, the camera is released, so openCamera has to run again
        // before another try.
        releaseCamera()
      }
    }
  }

  fun releaseCamera() {
    mCamera?.let {
      it.setPreviewCallback(null)
      it.stopPreview()
      it.release()
      mCamera = null

    }
  }

  override fun surfaceDestroyed(holder: SurfaceHolder?) {
    mCamera?.stopPreview()
  }

  override fun surfaceCreated(holder: SurfaceHolder?) {
    mCamera?.let {
      it.setDisplayOrientation(90)
      it.setPreviewDisplay(holder)
      it.setPreviewCallback(this)
    }
  }


  private fun setCameraParams(camera: Camera) {
    val params = camera.parameters
    // Sizes are given as width then height, so the picture and the preview are both 640 wide by
    // 480 tall.
    params.setPictureSize(PIC_HEIGHT, PIC_WIDTH)
    params.setPreviewSize(PIC_HEIGHT, PIC_WIDTH)
    params.jpegQuality = 100
    if (params.supportedFocusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      //1.连续对焦
      params.focusMode = android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
    }
    mCamera?.let {
      it.cancelAutoFocus()// 2如果要实现连续的自动对焦，这一句必须加上
      it.parameters = params
    }
  }

  companion object {
    val PIC_HEIGHT = 640
    val PIC_WIDTH = 480;
  }

  interface OnPreviewListener {
    /**
     * 预览视频图片Bytes数组
     *
     * @param data
     */
    fun onPreviewBitMap(data: ByteArray)
  }
}
