/*
 * Holds five mutable string settings and is Serializable, so it can be put into an Intent or
 * Bundle. toString lists every field by name with its value in single quotes.
 */
package com.melbetra.forest.register.entity

import java.io.Serializable

class SettingParaEntity(var mFleetTree: String,
                             var mDriverName: String,
                             var mCarLicense: String,
                             var mCertificate: String,
                             var mResolution: String) : Serializable {

  override fun toString(): String {
    return "SettingParaEntity(mFleetTree='$mFleetTree'," +
            " mDriverName='$mDriverName'," +
            " mCarLicense='$mCarLicense', mCertificate='$mCertificate', mResolution='$mResolution')"
  }
}
