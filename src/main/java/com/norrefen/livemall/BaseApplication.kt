/*
 * Scales layout density so the screen's width (or height) maps onto a design size in dp read from
 * manifest meta-data. onCreate reads the design size, computes the target metrics once, then
 * registers callbacks. Each activity created afterwards either gets the target metrics written
 * into its own and the application's DisplayMetrics, or has the original values put back. An
 * activity opts in by implementing ScreenAdapter and returning true from isRequired(). A
 * configuration change recomputes the targets, but only activities created after it receive them.
 */
package com.norrefen.livemall

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.util.DisplayMetrics

open class BaseApplication : Application() {

    companion object {
        /**
         * Left null here; DyxApplication assigns it in its own onCreate after calling super.
         */
        var appContext: Context? = null
    }

    /**
     *  xml文件中获取的设计稿宽度
     */
    private var mDesignWidth: Int = 0

    /**
     *  xml文件中获取的设计稿高度
     */
    private var mDesignHeight: Int = 0

    /**
     *  设计稿宽度dp的key
     */
    private val DESIGN_WIDTH = "design_width_in_dp"

    /**
     * 设计稿高度dp的key
     */
    private val DESIGN_HEIGHT = "design_height_in_dp"

    /**
     *  屏幕宽度
     */
    private var mWidth: Int = 0

    /**
     *  屏幕高度
     */
    private var mHeight: Int = 0

    /**
     * 原始像素密度
     */
    private var originDensity: Float = 0.toFloat()

    /**
     *  原始放大系数
     */
    private var originScaleDensity: Float = 0.toFloat()

    /**
     *  原始像素密度（dpi）
     */
    private var originDensityDpi: Int = 0

    /**
     * 目标像素密度
     */
    private var targetDensity: Float = 0.toFloat()

    /**
     * 目标放大系数
     */
    private var targetScaleDensity: Float = 0.toFloat()

    /**
     * 目标dpi
     */
    private var targetDensityDpi: Int = 0

    /**
     * 是否用宽度作为适配的标准
     */
    var isAdaptHorizontal = true

    override fun onCreate() {
        super.onCreate()
        try {
            val applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            if (applicationInfo?.metaData != null) {
                if (applicationInfo.metaData.containsKey(DESIGN_WIDTH)) {
                    // The meta-data value is read as an Int; when a key is absent the field keeps
                    // its initial 0.
                    mDesignWidth = applicationInfo.metaData.get(DESIGN_WIDTH) as Int
                }
                if (applicationInfo.metaData.containsKey(DESIGN_HEIGHT)) {
                    mDesignHeight = applicationInfo.metaData.get(DESIGN_HEIGHT) as Int
                }
            }
        } catch (exception: PackageManager.NameNotFoundException) {
            // The 360 by 540 dp fallback is used only when the package lookup itself fails, not
            // when the keys are merely missing.
            mDesignWidth = 360
            mDesignHeight = 540
        }
        // The targets must be computed after the design size is known and before the lifecycle
        // callbacks can fire for the first activity.
        calculateDensity()
        //注册组件回调
        registerComponentCallbacks(mComponentCallbacks)
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks)
    }

    private fun calculateDensity() {
        // System resources hold the device's own metrics, so the originals read here are
        // unaffected by the values applyAdapt writes into the application's resources.
        val displayMetrics = Resources.getSystem().displayMetrics
        mWidth = displayMetrics.widthPixels
        mHeight = displayMetrics.heightPixels
        originDensity = displayMetrics.density
        originScaleDensity = displayMetrics.scaledDensity
        originDensityDpi = displayMetrics.densityDpi
        // Pixels per dp that make the design width fill the screen: a 1080 px wide screen with a
        // 360 dp design gives 1080 / 360 = 3.0.
        targetDensity = (if (isAdaptHorizontal) mWidth else mHeight).toFloat() / (if (isAdaptHorizontal) mDesignWidth else mDesignHeight)
        // Keeps the user's font scale: original density 2.75 with scaledDensity 3.025 (font scale
        // 1.1) and a target density of 3.0 gives 3.3.
        targetScaleDensity = originScaleDensity / originDensity * targetDensity
        // 160 dpi means one pixel per dp, so a target density of 3.0 gives 480 dpi.
        targetDensityDpi = (160 * targetDensity).toInt()
    }

    private val mComponentCallbacks = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration?) {
            // Only the stored targets are recomputed; activities that already exist keep the
            // metrics they were given.
            if (newConfig != null && newConfig.fontScale > 0)
                calculateDensity()
        }

        override fun onLowMemory() {

        }
    }

    private val mActivityLifecycleCallbacks = object :ActivityLifecycleCallbacks{
        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            if (activity != null) {
                // Every new activity has its metrics set one way or the other, because the
                // DisplayMetrics objects are mutated in place, so an opted-out activity would
                // otherwise inherit an earlier activity's scaled values.
                if (activity is ScreenAdapter && activity.isRequired()) {
                    applyAdapt(activity)
                }else{
                    cancelAdapt(activity)
                }

            }
        }

        override fun onActivityStarted(activity: Activity?) {

        }

        override fun onActivityResumed(activity: Activity?) {

        }

        override fun onActivityPaused(activity: Activity?) {

        }

        override fun onActivityStopped(activity: Activity?) {
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

        }

        override fun onActivityDestroyed(activity: Activity?) {

        }

    }

     /**
      * Writes the targets into both the application's and the activity's DisplayMetrics, so
      * dimensions resolve the same through either Resources.
      */
     fun applyAdapt(activity: Activity) {
        val applicationDm = resources.displayMetrics
        applicationDm.density = targetDensity
        applicationDm.scaledDensity = targetScaleDensity
        applicationDm.densityDpi = targetDensityDpi

        val activityDm = activity.resources.displayMetrics
        activityDm.density = targetDensity
        activityDm.scaledDensity = targetScaleDensity
        activityDm.densityDpi = targetDensityDpi
    }

     /**
      * Puts back the values captured by calculateDensity into the same two DisplayMetrics objects
      * that applyAdapt changes.
      */
     fun cancelAdapt(activity: Activity) {
        val applicationDm = resources.displayMetrics
        applicationDm.density =originDensity
        applicationDm.scaledDensity = originScaleDensity
        applicationDm.densityDpi = originDensityDpi

        val activityDm = activity.resources.displayMetrics
        activityDm.density =originDensity
        activityDm.scaledDensity = originScaleDensity
        activityDm.densityDpi = originDensityDpi
    }

    private fun getMetricsOnMiui(resources: Resources): DisplayMetrics? {
        // MIUI 对 Resources 做过拦截和处理，只有 MiuiResources 或 XResources 时才读取 mTmpMetrics，否则返回 null
        if ("MiuiResources" != resources.javaClass.simpleName && "XResources" != resources.javaClass.simpleName) {
            return null
        }

        return try {
            val field = Resources::class.java.getDeclaredField("mTmpMetrics")
            field.isAccessible = true
            field.get(resources) as DisplayMetrics
        } catch (ignored: Exception) {
            null
        }
    }

    private fun adaptMiui(activity: Activity, density: Float, scaledDensity: Float,
                          densityDpi: Int) {
        val applicationDmOnMiui = getMetricsOnMiui(resources)

        val activityDmOnMiui = getMetricsOnMiui(activity.resources)
        if (applicationDmOnMiui != null) {
            applicationDmOnMiui.density = density
            applicationDmOnMiui.scaledDensity = scaledDensity
            applicationDmOnMiui.densityDpi = densityDpi
        }
        if (activityDmOnMiui != null) {
            activityDmOnMiui.density = density
            activityDmOnMiui.scaledDensity = scaledDensity
            activityDmOnMiui.densityDpi = densityDpi
        }
    }
}
