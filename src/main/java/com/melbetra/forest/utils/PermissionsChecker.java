/*
 * Checks one Android runtime permission and reports the outcome through a PermissionCheckListener.
 * doCheck stores the context, permission and listener on the instance. On Android 6.0 and above,
 * check() either reports an existing grant, reports a denial with a toast, or asks the system. The
 * system's answer must be passed from the Activity to onRequestPermissionsResult on the same
 * instance.
 */
package com.melbetra.forest.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class PermissionsChecker {
    private PermissionCheckListener mPermissionCheckListener;
    private static PermissionsChecker permissionsChecker;
    private String mPermission;
    private Context mContext;
    private int mRequestCode = REQUEST_CODE; // 权限请求码

    // 权限请求码
    public static final int REQUEST_CODE = 15;

    // 录音
    public static final int PERMISSONS_REQUEST_RECORD_AUDIO = 1;

    // 存储空间
    public static final int PERMISSONS_REQUEST_STORAGE = 2;


    /**
     * Returns the static instance when it is set; otherwise it returns a new object that is not
     * stored, so the caller must keep it to receive the later result.
     */
    public static PermissionsChecker getInstance() {
        if (permissionsChecker != null) {
            return permissionsChecker;
        }
        return new PermissionsChecker();
    }

    public void doCheck(Context context, String permission, PermissionCheckListener mPermissionCheckListener) {
        this.mPermissionCheckListener = mPermissionCheckListener;
        mPermission = permission;
        mContext = context;
        // Below API 23 permissions are granted at install, so access is reported without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            check();
        } else {
            this.mPermissionCheckListener.permissionAccess(mPermission);
        }
    }

    public void setRequestCode(int requestCode) {
        this.mRequestCode = requestCode;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is read, matching the single permission requested in check(); an
        // empty grantResults counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mPermissionCheckListener.permissionAccess(permissions[0]);
        } else {
            mPermissionCheckListener.permissionDenied();
        }
    }

    private void check() {
        if (ContextCompat.checkSelfPermission(mContext, mPermission) == PackageManager.PERMISSION_GRANTED) {
            mPermissionCheckListener.permissionAccess(mPermission);
        } else {
            // mContext must be an Activity, or these casts fail. A true rationale flag leads to a
            // denial and a toast pointing to system settings instead of a new request.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, mPermission)) {
                mPermissionCheckListener.permissionDenied();
                ToastUtils.getInstance().showToast(mContext, "暂无此权限，请去系统设置里打开后使用", Toast.LENGTH_SHORT);
            } else {
                // The answer arrives in the Activity's onRequestPermissionsResult with
                // mRequestCode, 15 unless setRequestCode changed it.
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{mPermission}, mRequestCode);
            }
        }
    }

    public interface PermissionCheckListener {
        void permissionAccess(String mPermission);

        void permissionDenied();
    }
}
