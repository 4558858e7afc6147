/*
 * Base for full-screen, non-cancelable dialog fragments. A subclass supplies the layout through
 * bindLayout and wires its views in initViews. onCreateDialog inflates the layout, binds
 * ButterKnife fields, then calls initViews, and dismiss releases those bindings. show removes any
 * earlier add of this fragment before showing, and it logs failures instead of throwing.
 */
package com.melbetra.forest.base.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.ViewGroup

import butterknife.ButterKnife
import butterknife.Unbinder

import com.melbetra.forest.redforest.R
import com.symetia.rmmapdemo.utils.LogManager

import org.greenrobot.eventbus.EventBus

abstract class BaseDialogFragment : DialogFragment(), IBaseDialog {

    private var unBinder: Unbinder? = null

    override fun onStart() {
        super.onStart()
        // The dialog window only exists from onStart on, so it is stretched to fill the screen
        // here rather than in onCreateDialog.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            // Removing first avoids an already-added error when show is called twice. A commit
            // after state is saved throws, which is caught and only logged, and the dialog is then
            // not shown.
            manager?.beginTransaction()?.remove(this)?.commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.message?.let { LogManager.e("show", it) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context, R.style.dialog)
        //设置Content前设定
        val view = LayoutInflater.from(context).inflate(bindLayout(), null)
        // Binding comes before initViews so that annotated fields are already set when initViews
        // runs.
        unBinder = ButterKnife.bind(this, view)
        //设置Content视图
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        initViews(view)
        return dialog
    }

    override fun dismiss() {
        super.dismiss()
        unBinder?.unbind()
    }

    private inline fun <reified T> startActivity(activity: Activity, bundle: Bundle?) {
        val intent = Intent(context, T::class.java)
        intent.putExtras(bundle)
        activity.startActivity(intent)
    }

    private inline fun <reified T> startActivity(activity: Activity) {
        val intent = Intent(context, T::class.java)
        activity.startActivity(intent)
    }


    fun registerEventBus() {
        // EventBus throws on a second register of the same subscriber, so the check makes repeat
        // calls harmless.
        if (EventBus.getDefault().isRegistered(this)) return else EventBus.getDefault().register(this)
    }

    fun unRegisterEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) return else EventBus.getDefault().unregister(this)
    }
}
