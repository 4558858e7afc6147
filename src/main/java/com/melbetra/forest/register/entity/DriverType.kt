/*
 * Two modes, one for editing personal information and one for taking a picture.
 */
package com.melbetra.forest.register.entity

enum class DriverType {
  /**
   * 编辑个人信息
   */
  SETTING,
  /**
   * 拍照
   */
  TAKEPIC
}
