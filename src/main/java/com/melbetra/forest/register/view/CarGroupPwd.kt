/*
 * Shows car group names in a popup anchored to parentV and reports the tapped name through
 * OnGroupListener. The constructor inflates the list, binds it through CarGroupAdapter and sizes
 * the popup from the screen, and showPopupWindow toggles it. context must be an Activity, because
 * its window manager supplies the screen size.
 */
package com.melbetra.forest.register.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import com.melbetra.forest.adapter.CommonAdapter
import com.melbetra.forest.adapter.ViewHolder
import com.melbetra.forest.redforest.R

class CarGroupPwd(var context: Context, private var parentV: View, var carGroupList: List<String>) : PopupWindow(), AdapterView.OnItemClickListener {

  private var mScreenWidth: Int = 0
  private var mOnGroupListener: OnGroupListener? = null

  init {
    initViews()
  }

  @SuppressLint("InflateParams")
  private fun initViews() {
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
    val contentV = (inflater as LayoutInflater).inflate(R.layout.pop_window_cargroup, null)
    val listv = contentV.findViewById<ListView>(R.id.listview_cargroup)
    // 设置ListView's adapter
    setCarGroupListAdapter(listv)
    val dm = DisplayMetrics()
    (context as Activity).windowManager.defaultDisplay.getMetrics(dm)
    // On a 1080x1920 screen the popup becomes 432 px wide (1080 / 2.5) and 480 px tall (1920 / 4).
    mScreenWidth = dm.widthPixels
    val screenHeight = dm.heightPixels
    // set popup's width, height
    width = (mScreenWidth / 2.5f).toInt()
    height = (screenHeight / 4.0f).toInt()
    // set popup's content and touch behaviour
    contentView = contentV
    isTouchable = true
    // With outside touches allowed and a background set, a tap outside the popup closes it.
    isOutsideTouchable = true
    // set popup's background
    setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.deep_blue_shadow)))
    update()
  }


  /**
   * 功能：显示/隐藏卡口组信息
   */
  fun showPopupWindow() {
    // Calling this again while the popup is showing closes it. The x offset equals the popup
    // width, for example 432 px, which shifts the popup right of parentV's left edge by its own
    // width.
    if (!isShowing) {
      // 以下拉的方式显示，并且可以设置显示的位置
      showAsDropDown(parentV, (mScreenWidth / 2.5f).toInt(), 0, Gravity.BOTTOM)
    } else {
      dismiss()
    }
  }

  /**
   * 功能：显示卡口组适配器
   */
  private fun setCarGroupListAdapter(listView: ListView) {
    val carGroupAdapter = CarGroupAdapter()
    listView.onItemClickListener = this
    listView.adapter = carGroupAdapter
  }

  override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
    // The popup closes before the listener runs. position indexes carGroupList, the same list the
    // adapter shows, so it maps to the tapped name.
    dismiss()

    mOnGroupListener?.onGroupSelected(carGroupList[position])
  }

  fun setOnGroupListener(onGroupListener: OnGroupListener) {
    this.mOnGroupListener = onGroupListener
  }

  /**
   * Adapter listing the car group names
   */
  private inner class CarGroupAdapter:CommonAdapter<String>(
         context,
        carGroupList,
          R.layout.item_cargroup_name){
    /**
     * Each row's TextView shows its group name. A null helper or a missing view leaves the row
     * unchanged.
     */
    override fun convert(helper: ViewHolder?, groupName: String?, position: Int) {
      val groupView = helper?.getConvertView()?.findViewById<TextView>(R.id.tv_cargroup_name)
      groupView?.text = groupName
    }

  }

  interface OnGroupListener {
    fun onGroupSelected(groupName: String)
  }
}
