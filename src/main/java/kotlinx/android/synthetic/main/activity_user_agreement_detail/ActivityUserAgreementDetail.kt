/*
 * Adds a property to every Activity that looks up the agreement WebView by id on each read,
 * without caching it.
 */
package kotlinx.android.synthetic.main.activity_user_agreement_detail

import android.app.Activity
import android.webkit.WebView
import com.melbetra.forest.redforest.R

val Activity.user_agreement_webview: WebView get() = findViewById<WebView>(R.id.user_agreement_webview)
