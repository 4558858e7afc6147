/*
 * Forwards each IFacedetect call straight to one FaceDetectAPI and returns its Int result
 * unchanged. It adds no checks, so any call-order rules are those of FaceDetectAPI. getInstance
 * builds a shared instance lazily.
 */
package com.melbetra.forest.register.utils

import com.symetia.testface.FaceDetectAPI

class FaceDetectImpl : IFacedetect {

  /**
   * Created once per FaceDetectImpl; getInstance hands back one shared instance.
   */
  private var mFaceDetectApi: FaceDetectAPI? = FaceDetectAPI()

  companion object {

    private var instance: FaceDetectImpl? = null

    fun getInstance(): FaceDetectImpl {
      // The second null check inside the lock stops two racing threads from each building an
      // instance.
      return instance ?: synchronized(this) {
        instance ?: FaceDetectImpl().also { instance = it }
      }
    }
  }

  override fun init(configFilePath: String): Int {
    return mFaceDetectApi!!.init(configFilePath)
  }

  override fun setRoi(x: Int, y: Int, width: Int, height: Int): Int {
    return mFaceDetectApi!!.setRoi(x, y, width, height)
  }

  override fun imgCheck(data: ByteArray, width: Int, height: Int): Int {
    return mFaceDetectApi!!.imgCheck(data, width, height, data.size)
  }

  override fun release(): Int {
    return mFaceDetectApi!!.release()
  }
}
