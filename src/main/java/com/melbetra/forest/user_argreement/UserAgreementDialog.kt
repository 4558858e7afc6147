/*
 * Shows the user agreement as a dialog four fifths of the screen wide. Its bottom text ends in a
 * clickable privacy link that opens UserAgreementDetail. Agreeing stores the consent flag through
 * SharedPreferencesUtil, closes the dialog and posts an AgreedUserAgreement event on the default
 * EventBus. Disagreeing kills the app's own process. A key listener set in onCreateView consumes
 * back and home key events, so those keys do not close the dialog.
 */
package com.melbetra.forest.user_argreement

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import butterknife.OnClick

import com.melbetra.forest.base.entity.MessageEvent
import com.melbetra.forest.base.fragment.BaseDialogFragment
import com.melbetra.forest.redforest.R
import com.melbetra.forest.utils.SharedPreferencesUtil
import com.symetia.rmmapdemo.utils.LogManager

import org.greenrobot.eventbus.EventBus

/**
 * 用户协议dialog
 */

class UserAgreementDialog : BaseDialogFragment(), DialogInterface.OnKeyListener {
    override fun onStart() {
        super.onStart()
        val displayMetrics: DisplayMetrics = resources.displayMetrics
        val widthPixels: Int = displayMetrics.widthPixels
        // For example, a screen 1080 pixels wide gives a dialog 864 pixels wide, while the height
        // wraps the content.
        val width: Float = 4 * widthPixels.toFloat() / 5
        dialog?.window?.setLayout(width.toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun initViews(view: View?) {
        val userPrivacyString = SpannableString(getString(R.string.tv_user_agreement_bottom_user_privacy))
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                LogManager.d("userPrivacyString", "onClick")
                activity?.startActivity(Intent(activity, UserAgreementDetail::class.java))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.BLUE
            }
        }
        // The span runs from 0 to the length of the privacy text, so the whole string is the link,
        // and the exclusive bounds keep text appended later from joining the link.
        userPrivacyString.setSpan(clickableSpan, 0, userPrivacyString.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        // The bottom text is built as the plain lead-in, then the clickable privacy string, then
        // the closing period string. The order matters because append only adds to the end.
        view?.findViewById<TextView>(R.id.tv_user_agreement_bottom)?.text = getString(R.string.tv_user_agreement_bottom)
        view?.findViewById<TextView>(R.id.tv_user_agreement_bottom)?.append(userPrivacyString)
        view?.findViewById<TextView>(R.id.tv_user_agreement_bottom)?.append(getString(R.string.tv_user_agreement_period))
        view?.findViewById<TextView>(R.id.tv_user_agreement_bottom)?.movementMethod = LinkMovementMethod.getInstance()
        //设置LinkMovementMethod后ClickableSpan才能响应点击
    }


    @OnClick(R.id.bt_agree)
    fun agreedAgreement(view: View?) {
        val instance = SharedPreferencesUtil.getInstance()
        instance.setAgreedUserPrivacy(true)
        dismiss()
        EventBus.getDefault().post(MessageEvent.AgreedUserAgreement())
    }


    @OnClick(R.id.bt_disagreed)
    fun disagreedUsedAgreement(view: View?) {
        Process.killProcess(Process.myPid())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.setOnKeyListener(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun bindLayout(): Int {
        return R.layout.user_argreement_dialog
    }

    override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Returning true marks the event as handled, so a back press does not dismiss the dialog.
        // Other keys return false and get default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
    }
}
