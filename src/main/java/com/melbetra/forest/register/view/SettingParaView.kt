/*
 * Compound view for one settings row: an inflated layout with a name label, a required-star marker
 * and a value EditText. Styled attributes set the label, whether the star is visible and the
 * maximum input length. Every text change in the EditText is forwarded with its full text to a
 * single OnEditTextListener. The accessors look the EditText up by id on each call.
 */
package com.melbetra.forest.register.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.melbetra.forest.redforest.R

/**
 * func:添加设置车辆参数UI
 * 1 处理文本变化    接口回调通知
 */
class SettingParaView : LinearLayout, TextWatcher {

    private var mOnEditTextListener: OnEditTextListener? = null
    private var mSettingView: View? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        // attrs may be null when the view is created in code; defaults then apply.
        initView(attrs)
    }

    @SuppressLint("RestrictedApi")
    private fun initView(attrs: AttributeSet?) {
        // Defaults apply when an attribute is absent: the star is visible and the length limit is
        // 100. The TypedArray is recycled once all values are read.
        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.SettingPara,
            0, 0
        )
        // Inflating with this as root attaches the layout as children and returns this view, so
        // mSettingView refers to the row itself.
        mSettingView = LayoutInflater.from(context).inflate(R.layout.setting_para_view, this)

        // --------- 添加EditText回调, 监听输入内容 .../
        mSettingView?.findViewById<EditText>(R.id.et_setting_value)?.addTextChangedListener(this)

        val name = ta.getString(R.styleable.SettingPara_editName)
        val numStar = ta.getBoolean(R.styleable.SettingPara_numberStar, true)
        val maxLength = ta.getInt(R.styleable.SettingPara_maxLength, 100)

        // The LengthFilter also applies to text set in code. For example, with maxLength 10 a
        // 15-character string keeps only its first 10 characters.
        mSettingView?.findViewById<EditText>(R.id.et_setting_value)?.filters =
            arrayOf<InputFilter>(
                InputFilter.LengthFilter(maxLength)
            )

        mSettingView?.findViewById<TextView>(R.id.tv_setting_name)?.setText(name)
        // INVISIBLE keeps the star's space in the layout, so rows with and without a star keep the
        // same label position.
        mSettingView?.findViewById<TextView>(R.id.tv_setting_star)?.visibility =
                if (!numStar) View.INVISIBLE else View.VISIBLE

        ta.recycle()
    }

    /**
     * 获取输入框内容
     */
    fun getCenterEditStr(): String =
        mSettingView?.findViewById<EditText>(R.id.et_setting_value)?.text.toString()

    /**
     * 赋值EditText
     */
    @SuppressLint("RestrictedApi")
    fun setValueEditText(str: String) {
        mSettingView?.findViewById<EditText>(R.id.et_setting_value)?.setText(str)
    }

    fun setEditTextEnable(enable: Boolean) {
        mSettingView?.findViewById<EditText>(R.id.et_setting_value)?.isEnabled = enable
    }

    @SuppressLint("RestrictedApi")
    fun getValueEditText(): EditText {
        return mSettingView?.findViewById<EditText>(R.id.et_setting_value)!!
    }

    /**
     * 设置接口监听
     */
    fun setOnEditTextListener(onEditTextListener: OnEditTextListener) {
        mOnEditTextListener = onEditTextListener
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Passes the whole current text on each change; with no listener set, changes are ignored. The
     * other two watcher callbacks are intentionally empty.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        mOnEditTextListener?.let { it.onEditTextChanged(s.toString()) }
    }

    /**
     * 文本改变时回调
     */
    interface OnEditTextListener {
        fun onEditTextChanged(str: String)
    }
}
