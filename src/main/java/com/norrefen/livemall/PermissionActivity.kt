/*
 * Asks for a fixed permission set on creation (API 23 and up) and routes the outcome to
 * overridable hooks. The system answer comes back through onRequestPermissionsResult into the
 * dispatcher extension, which calls one of the showXxx methods. Each showXxx delegates to an
 * onPermissionXxx method. The defaults log a grant or show a non-cancelable dialog for rationale,
 * denial and never-ask.
 */
package com.norrefen.livemall

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import org.jetbrains.anko.alert
import permissions.dispatcher.PermissionRequest

open class PermissionActivity : AppCompatActivity () {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runtime permissions exist only from API 23; below that no check runs, so no hook,
        // including onPermissionGranted, is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showNeedsWithPermissionCheck()
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // This resolves to the two-argument extension in the dispatcher file, not to this
        // override, and picks the outcome hook by request code.
        onRequestPermissionsResult(requestCode, grantResults)
    }


    /**
     * 下面的方法可以根据自己权限的处理策略进行重写
     */

    open fun showNeeds() {
        //处理请求权限通过
        onPermissionGranted()
    }

    open fun showRationaleForNeeds(request: PermissionRequest) {
        onPermissionRationale(request)
    }

    open fun showDeniedForNeeds() {
        onPermissionDenied()
    }

    open fun showNeverAskForNeeds() {
        onPermissionNeverAsked()
    }


    open fun onPermissionGranted() {

        //处理请求权限通过

        Log.d(javaClass.simpleName, "granted")
    }

    open fun onPermissionRationale(request: PermissionRequest) {

        //处理权限请求，当用户拒绝授权后，再次请求回调
        //注意 你可以在AlertDialog中弹出提示借口，让用户授权。
        //简单处理如下

        val dialog = alert("为确保应用正常运行，请授予应用相关权限", "重要") {
            // The user must pick a button: yes calls proceed to ask the system again, and no calls
            // cancel, which ends in showDeniedForNeeds.
            isCancelable = false

            positiveButton(android.R.string.yes) {
                //简单方法
                request.proceed()
            }

            negativeButton(android.R.string.no) {
                //简单方法
                request.cancel()
            }
        }
        dialog.show()
    }

    open
    fun onPermissionDenied() {
        //处理禁止授权操作，
        // 注意 你可以在Toast中显示禁止授权操作
        //简单处理如下
        val dialog = alert("缺少相关权限，可能无法使用应用全部功能", "注意") {

            isCancelable = false

            positiveButton(android.R.string.yes) {
                it.dismiss()
            }

        }
        dialog.show()
    }

    open
    fun onPermissionNeverAsked() {
        //不再询问时候的后续处理
        //注意 你可以在AlertDialog中引导用户去设置界面进行授权
        //简单处理如下
        alert("应用缺少正常运行所需权限，请前往设置进行授权", "注意") {
            isCancelable = false
            positiveButton(android.R.string.yes) {
                val intent = Intent()
                // Opens this app's details page in system settings; the package URI names which
                // app to show.
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                // 跳到本app的设置界面
                startActivity(intent)
            }
        }.show()

    }


}
