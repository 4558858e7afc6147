/*
 * Hosts the driver registration screen. On start it registers for the event bus, runs the camera
 * permission check and loads car groups off the main thread. Both permission outcomes show the
 * picture-taking fragment. Fragments are swapped in through addFragment and share state through
 * this activity's getters and setters: the settings entity, the photo path, the group names and
 * the name-to-id map. Back presses go to a handler that a fragment registers.
 */
package com.melbetra.forest.register.view

import android.Manifest
import android.content.Context
import android.view.KeyEvent
import android.view.View

import com.melbetra.forest.base.activity.BaseActivity
import com.melbetra.forest.base.fragment.BaseFragment
import com.melbetra.forest.monitor.entity.CargroupBean
import com.melbetra.forest.redforest.R
import com.melbetra.forest.register.entity.DriverType
import com.melbetra.forest.register.entity.SettingParaEntity
import com.melbetra.forest.utils.PermissionsChecker
import com.symetia.rmmapdemo.utils.LogManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DriverRegisterActivity : BaseActivity(), PermissionsChecker.PermissionCheckListener {

    /**
     * A fragment implements this and registers it through setOnBackHandleKeyDown to receive back
     * presses.
     */
    interface OnBackHandleKeyDown {
        fun onKeyDownByFragment()
    }

    companion object {
        private val TAG = DriverRegisterActivity::class.java.simpleName
    }

    //保存车组列表
    private val mCarGroupList = mutableListOf<String>()
    //保存车组名称和id的映射表
    private val mCarGroupMap = mutableMapOf<String, String>()

    private var mSettingParaEntity: SettingParaEntity? = null //保存车辆和摄像机型号信息，以及驾驶员信息
    private var mOnBackHandleKeyDown: OnBackHandleKeyDown? = null
    private var mTakePicPath = ""//驾驶员头像照片保存路径

    override fun bindLayout(): Int {
        return R.layout.activity_setting_para
    }

    override fun findViews() {
    }

    override fun doBusiness(context: Context?) {
        registerEventBus()
        getPermissionsChecker().doCheck(this, Manifest.permission.CAMERA, this)
        searchCarGroup()
    }

    fun setSettingParaEntity(settingParaEntity: SettingParaEntity) {
        mSettingParaEntity = settingParaEntity
    }

    fun getSettingParaEntity(): SettingParaEntity? {
        return mSettingParaEntity
    }

    fun setTakePicPath(picPath: String) {
        mTakePicPath = picPath
    }

    fun getTakePicPath(): String {
        return mTakePicPath
    }

    fun addFragment(driverType: DriverType) {
        LogManager.d(TAG, driverType.name)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Any type other than SETTING, including TAKEPIC, yields DriverTakeFragment.
        val fragment: BaseFragment = if (DriverType.SETTING == driverType) SettingParaFragment() else DriverTakeFragment()
        fragmentTransaction.replace(R.id.driver_register_container, fragment)
        // commitAllowingStateLoss lets the swap run even after the activity state is saved, for
        // example from a permission callback, at the cost of possibly losing it on restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Denial still continues to the TAKEPIC fragment, after a toast asking to enable the camera.
     */
    override fun permissionDenied() {
        showToast(R.string.capture_tip_please_open_the_camera)
        addFragment(DriverType.TAKEPIC)
    }

    override fun permissionAccess(permission: String?) {
        LogManager.d(TAG, permission)
        addFragment(DriverType.TAKEPIC)
    }

    fun showLoading() {
        // Returns early when already visible, so repeated calls change nothing.
        if (View.VISIBLE == findViewById<View>(R.id.driver_progress_view).visibility) {
            return
        }
        findViewById<View>(R.id.driver_progress_view).visibility = View.VISIBLE
    }

    fun dismissLoading() {
        if (View.GONE == findViewById<View>(R.id.driver_progress_view).visibility) {
            return
        }
        findViewById<View>(R.id.driver_progress_view).visibility = View.GONE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // With no handler registered, every key event is consumed, so back does nothing.
        if (mOnBackHandleKeyDown == null) {
            return true
        }
        // Non-back keys also return true, so default key handling never runs.
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                mOnBackHandleKeyDown?.onKeyDownByFragment()
                true
            }
            else -> true
        }
    }

    private fun searchCarGroup() {
        // The fetch runs on an IO thread and the result arrives on the main thread, so the group
        // collections are only mutated there. Errors are only logged, which leaves them empty.
        val searchCarGrout = Observable
                .fromCallable {
                    mServerUtils.carGroups
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    createCarGroupList(it)
                }, {
                    LogManager.d(TAG, it.message)
                })
        mCompositeDisposable.add(searchCarGrout)
    }

    private fun createCarGroupList(cargroupBean: CargroupBean) {
        // An empty group list leaves the collections unchanged.
        if (cargroupBean.param.groupList.isEmpty()) {
            return
        }
        cargroupBean.param.groupList.forEach {
            mCarGroupList.add(it.groupName)
            // Duplicate names are listed twice but the map keeps the last id: entries A/1 and A/2
            // give list [A, A] and map A→2.
            mCarGroupMap.put(it.groupName, it.groupId)
        }
    }

    /**
     * Returns the live list, which stays empty until the asynchronous load has finished.
     */
    fun getGroupNameList(): List<String> {
        return mCarGroupList
    }

    fun getGroupIdMap(): Map<String, String> {
        return mCarGroupMap
    }

    fun setOnBackHandleKeyDown(onBackHandleKeyDown: OnBackHandleKeyDown) {
        mOnBackHandleKeyDown = onBackHandleKeyDown
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegisterEventBus()
    }
}
