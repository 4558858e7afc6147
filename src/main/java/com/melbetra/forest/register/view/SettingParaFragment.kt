/*
 * Backs the driver-registration settings screen, where the user picks a fleet group, enters driver
 * details and submits them with a previously taken photo. On attach it keeps the hosting
 * DriverRegisterActivity, which supplies the group map, the saved SettingParaEntity and the photo
 * path, and which receives navigation back to the take-picture step. Submitting first uploads the
 * photo as Base64 through RegisterViewModel. The upload LiveData then triggers afterUploadPic,
 * which calls registerDriver with the returned imageUuid, and the register LiveData triggers
 * afterRegisterDriver. The loading indicator shown on submit is dismissed on every failure branch
 * of the upload and after each register result.
 */
package com.melbetra.forest.register.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.view.MotionEvent
import android.view.View

import butterknife.OnClick

import com.melbetra.forest.base.entity.HttpMsg
import com.melbetra.forest.base.fragment.BaseFragment
import com.melbetra.forest.redforest.R
import com.melbetra.forest.register.entity.DriverType
import com.melbetra.forest.register.entity.SettingParaEntity
import com.melbetra.forest.register.utils.RegisterUtils
import com.melbetra.forest.register.viewmodel.RegisterViewModel
import com.melbetra.forest.utils.InputMethodManagerUtils
import com.symetia.rmmapdemo.utils.LogManager

import kotlinx.android.synthetic.main.fragment_setting_para.*

import org.json.JSONObject

class SettingParaFragment : BaseFragment(), SettingParaView.OnEditTextListener,
    DriverRegisterActivity.OnBackHandleKeyDown,
    CarGroupPwd.OnGroupListener,
    View.OnTouchListener {

    override fun bindLayout(): Int = R.layout.fragment_setting_para

    companion object {
        private val TAG = DriverRegisterActivity::class.java.simpleName
    }

    private var mRegisterViewModel: RegisterViewModel? = null

    private var mSettingParaEntity: SettingParaEntity? = null
    private var mDriverRegisterActivity: DriverRegisterActivity? = null

    private var mGroupIdMap: Map<String, String>? = null
    private var mGroupNameList: MutableList<String>? = null
    private var mCarGroupPwd: CarGroupPwd? = null

    override fun onEditTextChanged(str: String) {
        setSettingOkBtnStatus()
    }

    /**
     * The submit button is enabled only when the group, driver name, certificate and capture
     * resolution fields are all non-empty; the car licence field is not checked. This runs on
     * every text change from the three fields that register this fragment as listener.
     */
    private fun setSettingOkBtnStatus() {
        val groupContent = spv_tree.getCenterEditStr().length > 0
        val driverName = spv_drivername.getCenterEditStr().length > 0
        val certificate = spv_quacer.getCenterEditStr().length > 0
        val capturePiex = spv_capturereso.getCenterEditStr().length > 0

        btn_setting_para_register.isEnabled = groupContent && driverName && certificate && capturePiex
    }

    override fun initViews(view: View?) {
        // Setting this fragment as the root view's touch listener, with onTouch returning true,
        // makes the root consume every touch that reaches it.
        view?.let { it.setOnTouchListener(this) }

        spv_tree.setOnEditTextListener(this)
        spv_drivername.setOnEditTextListener(this)
        spv_quacer.setOnEditTextListener(this)

        // The capture resolution is fixed and the field is disabled, so it always counts as filled
        // when the button state is computed.
        spv_capturereso.setValueEditText("640*480")
        spv_capturereso.setEditTextEnable(false)

        mGroupIdMap = mDriverRegisterActivity?.let { it.getGroupIdMap() }
        // asReversed gives a reversed view of the map's key order, so the default group shown
        // below is the map's last key.
        mGroupNameList = mGroupIdMap?.keys?.toMutableList()!!.asReversed()
        // The group field is not focusable, so the keyboard never opens for it; the value comes
        // only from the popup or from saved state.
        spv_tree.getValueEditText().isFocusable = false

        if (!mGroupNameList.isNullOrEmpty()) {
            mGroupNameList?.get(0)?.let { spv_tree.setValueEditText(it) }
        } else {
            spv_tree.setValueEditText("")
        }

        // --------- PopupWindow显示, 对齐显示控件 ../
        spv_tree.getValueEditText().setOnClickListener { mCarGroupPwd?.showPopupWindow() }
    }

    /**
     * 点击选择分组, 回调, 填充到组织树
     */
    override fun onGroupSelected(groupName: String) {
        spv_tree.setValueEditText(groupName)
    }

    override fun doBusiness(mContext: Context?) {
        mDriverRegisterActivity?.let { it.setOnBackHandleKeyDown(this) }

        // Restores values saved by saveSettingParaEntity, so a saved group overrides the default
        // chosen in initViews.
        setEditTextValue()
        initRegisterViewModel()

        // --------- 分组选择 ../
        mCarGroupPwd =
                if (mContext != null && mGroupNameList != null) {
                    CarGroupPwd(mContext, spv_tree, mGroupNameList!!)
                } else {
                    null
                }
        mCarGroupPwd?.let { it.setOnGroupListener(this) }
    }

    private fun initRegisterViewModel() {
        mRegisterViewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)

        // Both observers use this fragment as lifecycle owner, so results are delivered only while
        // it is active and the observers are removed with it.
        mRegisterViewModel?.let { it.mUploadPicLiveData?.observe(this, object : Observer<HttpMsg> {
            override fun onChanged(t: HttpMsg?) {
                t?.let { it1 -> this@SettingParaFragment.afterUploadPic(it1) }
            }
        }) }

        mRegisterViewModel?.let { it.mRegisterLiveData?.observe(this, object : Observer<HttpMsg> {
            override fun onChanged(t: HttpMsg?) {
                t?.let { it1 -> this@SettingParaFragment.afterRegisterDriver(it1) }
            }
        }) }
    }

    private fun afterRegisterDriver(result: HttpMsg) {
        dismissLoad()

        // A network failure only shows a toast and keeps the user on this screen; on code 200 the
        // flow returns to the take-picture step.
        if (HttpMsg.FAILURE == result.what) {
            showToast(R.string.register_tip_failed)
            return
        }

        val resObj = JSONObject(result.msg.toString())
        val code = resObj.getInt("code")
        if (200 == code) {
            addTakePicFragment()
            showToast(getString(R.string.register_tip_success))
        } else {
            val message = resObj.getString("message")
            showToast(getRegisterToastStr(code, message))
        }
    }

    /**
     * Only code 204 appends the server message: for example, 204 with message "exists" gives the
     * failure text followed by ",exists", while any other non-200 code gives the failure text
     * alone.
     */
    private fun getRegisterToastStr(code: Int, message: String): String {
        var toast: String = getString(R.string.register_tip_failed)
        if (204 == code) {
            toast = String.format("%s,%s", toast, message)
        }
        return toast
    }

    /**
     * Each check either continues or dismisses the loader, shows the upload-failed toast and logs
     * which check failed; the loader stays up only when registration is started.
     */
    private fun afterUploadPic(result: HttpMsg) {
        if (HttpMsg.FAILURE == result.what) {
            dismissLoad()

            showToast(R.string.register_tip_uploadpic_failed)
            LogManager.d(TAG, "HttpMsg.FAILURE == httpMsg.what")
            return
        }

        val resObj = JSONObject(result.msg.toString())
        val code = resObj.getInt("code")
        if (200 != code) {
            dismissLoad()

            showToast(R.string.register_tip_uploadpic_failed)
            LogManager.d(TAG, "code != 200")
            return
        }

        if (!resObj.has("result")) {
            dismissLoad()

            showToast(R.string.register_tip_uploadpic_failed)
            LogManager.d(TAG, "!resObj.has(\"result\")")
            return
        }

        val resultObj = resObj.getJSONObject("result")
        if (!resultObj.has("imageUuid")) {
            dismissLoad()

            showToast(R.string.register_tip_uploadpic_failed)
            LogManager.d(TAG, "!resultObj.has(\"imageUuid\")")
            return
        }

        val imageUuid = resultObj.getString("imageUuid")
        val picIds = ArrayList<String>()
        picIds.add(imageUuid)
        // The group name saved in the entity is mapped back to its id string through mGroupIdMap
        // and parsed as an Int for the request.
        mSettingParaEntity?.let {
            mRegisterViewModel?.registerDriver(
                mGroupIdMap?.get(it.mFleetTree)?.toInt()!!,
                it.mDriverName, it.mCarLicense, it.mCertificate, picIds
            )
        }
    }

    private fun showLoad() {
        mDriverRegisterActivity?.let { it.showLoading() }
    }

    private fun dismissLoad() {
        mDriverRegisterActivity?.let { it.dismissLoading() }
    }

    private fun setEditTextValue() {
        val settingParaEntity =
            mDriverRegisterActivity?.let { it.getSettingParaEntity() }
        settingParaEntity?.let {
            spv_tree.setValueEditText(it.mFleetTree)
            spv_drivername.setValueEditText(it.mDriverName)
            spv_carlincense.setValueEditText(it.mCarLicense)
            spv_quacer.setValueEditText(it.mCertificate)
        }
    }

    @OnClick(R.id.btn_setting_para_register)
    fun settingParaRegister(view: View) {
        // Saves first so that the entity and the activity copy hold the values being submitted
        // when the upload result arrives.
        saveSettingParaEntity()
        LogManager.d(TAG, mSettingParaEntity.toString())
        showLoad()

        mDriverRegisterActivity?.let {
            // If the activity has no photo path, nothing is uploaded and the loader shown above
            // stays visible.
            it.getTakePicPath()?.let { picFilePath ->
                mRegisterViewModel?.uploadPic(RegisterUtils.imageToBase64(picFilePath))
            }
        }
    }

    @OnClick(R.id.tv_setting_bottom_cancel)
    fun backPre(view: View) {
        addTakePicFragment()
    }

    private fun saveSettingParaEntity() {
        // The input method is closed before the field values are read into a new entity.
        InputMethodManagerUtils.closeInputMethod(mDriverRegisterActivity, mContextView)
        mSettingParaEntity = SettingParaEntity(
            spv_tree.getCenterEditStr(),
            spv_drivername.getCenterEditStr(),
            spv_carlincense.getCenterEditStr(),
            spv_quacer.getCenterEditStr(),
            spv_capturereso.getCenterEditStr()
        )

        mSettingParaEntity?.let {
            mDriverRegisterActivity?.let { activity ->
                activity.setSettingParaEntity(it)
            }
        }
    }

    private fun addTakePicFragment() {
        mDriverRegisterActivity?.addFragment(DriverType.TAKEPIC)
    }

    override fun onKeyDownByFragment() {
        addTakePicFragment()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        if (context is DriverRegisterActivity) {
            mDriverRegisterActivity = context
        }
    }

    override fun onPause() {
        super.onPause()
        // Saving on pause lets setEditTextValue restore the inputs when this fragment is shown
        // again.
        saveSettingParaEntity()
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
