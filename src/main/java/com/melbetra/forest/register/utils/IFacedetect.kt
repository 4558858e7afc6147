/*
 * Face detection contract covering config-file init, a region of interest, an image-byte check and
 * release, each returning an Int code.
 */
package com.melbetra.forest.register.utils

interface IFacedetect {

  fun init(configFilePath: String): Int

  fun setRoi(x: Int,
             y: Int,
             width: Int,
             height: Int): Int

  fun imgCheck(data: ByteArray,
               width: Int,
               height: Int): Int

  fun release(): Int
}
