package com.norrefen.livemall.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object CommonUtils {

    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** Hands the downloaded APK at [path] to the system installer, as a content URI of the app's FileProvider. */
    @JvmStatic
    fun installApk(context: Context, path: String) {
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path)), "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    /** Registers [receiver] for this app's own broadcasts: not exported where the system has the flag. */
    @JvmStatic
    fun registerAppReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else context.registerReceiver(receiver, filter)
    }

    @JvmStatic
    fun toHexString(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    @JvmName("hexOf")
    fun ByteArray.toHexString() = toHexString(this)
}
