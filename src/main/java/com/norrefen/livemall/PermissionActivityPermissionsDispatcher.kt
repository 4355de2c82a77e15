/*
 * Decides how to obtain the permission set needed by PermissionActivity and maps the system's
 * answer to its hooks. The check either reports a grant at once, shows a rationale first, or asks
 * the system under REQUEST_SHOWNEEDS. The request object lets the rationale dialog later resume or
 * abandon the request.
 */
package com.norrefen.livemall

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils
import java.lang.ref.WeakReference

private const val REQUEST_SHOWNEEDS = 0

private val PERMISSION_SHOWNEEDS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)

internal fun PermissionActivity.showNeedsWithPermissionCheck() {
    // The grant hook runs here only when all seven permissions are already held.
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWNEEDS)) {
        showNeeds()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWNEEDS)) {
        showRationaleForNeeds(PermissionActivityShowNeedsPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWNEEDS, REQUEST_SHOWNEEDS)
    }
}

internal fun PermissionActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWNEEDS -> {
            // One refused entry in grantResults is enough to take the refusal branch.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showNeeds()
            } else {
                // After a refusal, no rationale is treated as never-ask, which leads to the
                // settings dialog instead of the plain denial.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWNEEDS)) {
                    showNeverAskForNeeds()
                } else {
                    showDeniedForNeeds()
                }
            }
        }
    }
}

private class PermissionActivityShowNeedsPermissionRequest(target: PermissionActivity) : PermissionRequest {

    /**
     * Held weakly so a pending dialog click does not keep a destroyed activity alive; if it is
     * gone, proceed and cancel do nothing.
     */
    private val weakTarget: WeakReference<PermissionActivity> = WeakReference(target)


    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWNEEDS, REQUEST_SHOWNEEDS)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showDeniedForNeeds()
    }
}
