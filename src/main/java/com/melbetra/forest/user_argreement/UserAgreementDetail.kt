/*
 * Shows the user agreement in a WebView as a local HTML page from the app's assets, with a back
 * button that closes the screen. The asset folder comes from the user_agreement_language string
 * resource, so each locale can load its own copy.
 */
package com.melbetra.forest.user_argreement

import android.content.Context
import android.view.View
import android.webkit.WebSettings

import butterknife.OnClick

import com.melbetra.forest.base.activity.BaseActivity
import com.melbetra.forest.redforest.R

import java.text.MessageFormat

import kotlinx.android.synthetic.main.activity_user_agreement_detail.*

class UserAgreementDetail : BaseActivity() {
    override fun findViews() {
        val url = MessageFormat.format("file:///android_asset/{0}/user_agreement.html", resources.getString(R.string.user_agreement_language))
        user_agreement_webview.loadUrl(url)
        user_agreement_webview.settings.run {
            javaScriptEnabled = true; layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            loadWithOverviewMode = true

            setSupportZoom(true)

            useWideViewPort = true
            builtInZoomControls = true

        }


    }

    @OnClick(R.id.bt_user_agreement_detail_back)
    fun closeUserAgreement(v: View) {
        finish()
    }

    override fun bindLayout(): Int {
        return R.layout.activity_user_agreement_detail
    }

    override fun doBusiness(context: Context) {

    }


}
