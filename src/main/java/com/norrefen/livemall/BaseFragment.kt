/*
 * Base fragment whose view is inflated, without attaching to the container, from the layout id
 * each subclass returns; it also offers an overridable no-op subscribe() hook.
 */
package com.norrefen.livemall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseFragment:Fragment(){

    /**
     * Throws if the fragment is not attached or its host activity is not a BaseActivity.
     */
    val myActivity:BaseActivity get() = requireActivity() as BaseActivity

    /**
     *获取fragment 的布局资源文件
     */
    @LayoutRes
    abstract fun getLayoutRes(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutRes(), container, false)
    }

    /**
     * 绑定口
     */
    open fun subscribe() {

    }

}
