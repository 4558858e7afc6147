/*
 * Reads a whole file into memory and returns it as a Base64 string. It returns null for an empty
 * path or on any IOException, and the stream is closed in every case.
 */
package com.melbetra.forest.register.utils

import android.util.Base64

import com.melbetra.forest.utils.StringUtil

import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object RegisterUtils {
  /**
   * @Description : 将图片转换成Base64编码的字符串
   */
  fun imageToBase64(path: String): String? {
    if (StringUtil.isEmpty(path)) {
      return null
    }
    var `is`: InputStream? = null
    var data: ByteArray? = null
    var result: String? = null
    try {
      // Base64 turns every 3 input bytes into 4 characters, so a 300-byte file gives 400
      // characters, and DEFAULT adds line breaks.
      `is` = FileInputStream(path)
      //创建一个字符流大小的数组。
      data = ByteArray(`is`.available())
      //写入数组
      `is`.read(data)
      //用默认的编码格式进行编码
      result = Base64.encodeToString(data, Base64.DEFAULT)
    } catch (e: IOException) {
      e.printStackTrace()
    } finally {
      try {
        `is`?.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }

    }
    return result
  }
}
