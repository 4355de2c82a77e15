/*
 * Builds the look of the picture selector library's screens: dark status, title and bottom bars,
 * colored title, cancel, preview and done text, custom arrow, back, checkbox and delete icons, and
 * a fixed label on the done button. All colors are resolved at call time, and each call returns a
 * new PictureParameterStyle, so a caller can change one style without affecting another.
 */
package com.norrefen.livemall.util

import android.content.Context
import android.graphics.Color

import androidx.core.content.ContextCompat

import com.luck.picture.lib.style.PictureParameterStyle
import com.norrefen.livemall.R

object PictureUtil {
    /**
     * context is used only to resolve color resources through ContextCompat, so any Context with
     * the app's resources works.
     */
    fun getStyle(context : Context) :PictureParameterStyle{
        // Fields not set below keep the values that PictureParameterStyle() gives them.
        val pictureParameterStyle = PictureParameterStyle()
        // 是否改变状态栏字体颜色(黑白切换)
        pictureParameterStyle.isChangeStatusBarFontColor = false
        // 是否开启右下角已完成(0/9)风格
        pictureParameterStyle.isOpenCompletedNumStyle = false
        // 是否开启类似QQ021相册勾选风格效果
        pictureParameterStyle.isOpenCheckNumStyle = false
        //状态栏背景色
        pictureParameterStyle.pictureStatusBarColor = Color.parseColor("#393a3e")
        //标题栏背景色
        pictureParameterStyle.pictureTitleBarBackgroundColor = Color.parseColor("#393a3e")
        // 图片列表点击 icon
        pictureParameterStyle.pictureTitleUpResId = R.drawable.picture_icon_arrow_up
        pictureParameterStyle.pictureTitleDownResId = R.drawable.picture_icon_arrow_down
        pictureParameterStyle.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval
        pictureParameterStyle.pictureLeftBackIcon = R.drawable.picture_icon_back
        // 标题文字颜色
        pictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(context, R.color.picture_color_white)
        //取消按钮文字颜色
        pictureParameterStyle.pictureCancelTextColor = ContextCompat.getColor(context, R.color.picture_color_white)

        // 图片列表勾选样式
        pictureParameterStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector
        // 底部背景色
        pictureParameterStyle.pictureBottomBgColor = Color.parseColor("#393a3e")

        // 已选数量圆点背景样式
        pictureParameterStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval
        // 预览文字颜色
        pictureParameterStyle.picturePreviewTextColor = ContextCompat.getColor(context, R.color.picture_color_fa632d)
        // 未选中预览文字颜色
        pictureParameterStyle.pictureUnPreviewTextColor = ContextCompat.getColor(context, R.color.picture_color_9b)
        // 已完成文字颜色
        pictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(context, R.color.picture_color_fa632d)
        //未完成文字颜色
        pictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(context, R.color.picture_color_9b)

        // 预览界面底部背景色
        pictureParameterStyle.picturePreviewBottomBgColor = ContextCompat.getColor(context, R.color.picture_color_grey_3e)
        // 外部预览界面 删除按钮样式
        pictureParameterStyle.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete
        //外部预览界面是否显示删除按钮
        pictureParameterStyle.pictureExternalPreviewGonePreviewDelete = true

        // 底部已完成按钮背景样式
        pictureParameterStyle.pictureUnCompleteBackgroundStyle = R.drawable.picture_send_button_default_bg
        pictureParameterStyle.pictureCompleteBackgroundStyle = R.drawable.picture_send_button_bg
        // A literal, so the done button reads 上传 whatever the device locale.
        pictureParameterStyle.pictureCompleteText = "上传"
        return pictureParameterStyle
    }
}
