/*
 * Holds a single fixed flag that makes showUserPrivacy() return true.
 */
package com.melbetra.forest.version

/**
 * 版本差异配置：本版本在登录前展示用户协议与隐私政策
 */
object VersionHolder {

    val userPrivacy = UserPrivacy(true)

    class UserPrivacy(private val show: Boolean) {
        fun showUserPrivacy(): Boolean = show
    }
}
