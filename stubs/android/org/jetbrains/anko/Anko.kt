// Stand-in for JetBrains Anko (commons): the helpers the app calls; not the real library.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(AnkoInternals.createIntent(this, T::class.java, params), requestCode)

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params)

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.longToast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_LONG).apply { show() }

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T

inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T

/**
 * Reading this property compiles here and throws UnsupportedOperationException at run time,
 * whereas Anko marks its getter deprecated at error level so that a read does not compile.
 */
var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource has no getter")
    set(value) = setImageResource(value)

val Activity.contentView: View?
    get() = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)

/** Collects the alert's settings and shows them as an android.app.AlertDialog. */
class AlertBuilder<out D : DialogInterface>(val ctx: Context, message: CharSequence, title: CharSequence?) {
    private val builder = AlertDialog.Builder(ctx).setMessage(message).setTitle(title)

    // Unlike Anko, whose getter for isCancelable is deprecated at error level, this stub keeps the
    // last value set and returns it when read.
    var isCancelable: Boolean = true
        set(value) {
            field = value
            builder.setCancelable(value)
        }

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    @Suppress("UNCHECKED_CAST")
    fun show(): D = builder.show() as D
}

fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<DialogInterface> = AlertBuilder<DialogInterface>(this, message, title).apply { init?.invoke(this) }
