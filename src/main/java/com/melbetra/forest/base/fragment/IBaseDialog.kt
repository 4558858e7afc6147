/*
 * BaseDialogFragment calls this contract from onCreateDialog: it asks for a layout id, then for
 * view setup.
 */
package com.melbetra.forest.base.fragment

import android.view.View

interface IBaseDialog {

    /**
     * 绑定Layout
     */
    fun bindLayout(): Int

    /**
     * 初始化Views和Events
     */
    fun initViews(view: View?)
}
