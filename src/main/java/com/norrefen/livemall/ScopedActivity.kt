/*
 * Base activity, also aliased as BaseActivity, adding a main-thread coroutine scope, keyboard
 * hiding and window helpers to the permission flow. The scope is cancelled in onDestroy, so
 * coroutines launched on the activity stop with it. loadingMask is one non-cancelable dialog built
 * on first use. Showing it starts a spinner and, when autoDismiss is set, a 30-second timeout that
 * toasts a failure and dismisses it. Any dismissal clears that timeout.
 */
package com.norrefen.livemall

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ldoublem.loadingviewlib.view.LVCircularRing
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

open class ScopedActivity : PermissionActivity(), ScreenAdapter,
    CoroutineScope by MainScope() {

    private val required = true
    var autoDismiss = true

    override fun isRequired(): Boolean {
        return required
    }

    val myApplication: BaseApplication
        get() = application as BaseApplication

    override fun onPause() {

        hideSoft()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels the MainScope delegate, stopping every coroutine launched from this activity.
        cancel()
    }

    fun hideSoft() {
        val view = this.currentFocus

        //关闭输入法
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun hideSoft(v: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    fun isDimmed(isFull: Boolean) {
        val window = window
        val windowLayoutParams = window.attributes
        // With true, the window becomes half transparent (alpha 0.5) and dims what lies behind it;
        // false restores alpha 1 and removes the dim.
        if (isFull) {
            windowLayoutParams.alpha = 0.5f
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            windowLayoutParams.alpha = 1f
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)//去除背景灰色
        }
        // The attributes must be assigned back for the alpha change to reach the window.
        window.attributes = windowLayoutParams
    }

    fun setImmersive() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    val loadingMask by lazy {

        val dialog = AlertDialog.Builder(this, R.style.AlertDialog_Translucent).setCancelable(false).create()

        val view = dialog.layoutInflater.inflate(R.layout.dialog_loading, null)

        /**
         * 找到当前视图元素上的控件
         */
        val mLinechart = view.findViewById<LVCircularRing>(R.id.linechart)

        /**设置计时器*/
        val runnable = Runnable {
            if (dialog.isShowing) {
                val toast: Toast = Toast.makeText(this@ScopedActivity, "加载失败", Toast.LENGTH_SHORT)
                toast.show()
                dialog.dismiss()
            }
        }
        dialog.setView(view)
        dialog.setOnShowListener {
            mLinechart.startAnim()
            //设置30秒后自动消失
            if (autoDismiss) {
                mLinechart.postDelayed(runnable, 30000L)
            }
        }
        dialog.setOnDismissListener {
            // Removing the runnable here keeps an old timeout from dismissing a later showing of
            // the same dialog.
            mLinechart.removeCallbacks(runnable)
            mLinechart.stopAnim()
        }
        dialog
    }

    open fun subscribe() {}
}
typealias BaseActivity = ScopedActivity
