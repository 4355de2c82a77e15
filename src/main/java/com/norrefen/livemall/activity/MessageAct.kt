/*
 * Lists messages from one sender. The Message passed in the intent under "message" gives the title
 * and the sendid, which the view model uses to load the rows. Tapping a row renders that row's
 * HTML content in one shared HtmlTextView shown inside a MessageDialog. Refresh and load more are
 * turned off, so the list is loaded only once, in subscribe.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.MessageAdapter
import com.norrefen.livemall.entity.Message
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.MessageVm
import com.norrefen.livemall.widget.MessageDialog
import kotlinx.android.synthetic.main.fg_message.*
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

class MessageAct : ScopedActivity() {

    private val adapter = MessageAdapter()

    private val vm: MessageVm by lazy {
        ViewModelProvider(this).get(MessageVm::class.java)
    }

    /**
     * One view is reused by every dialog. Its height is 70% of the screen height, so a 1600 px
     * screen gives 1120 px.
     */
    private val content: HtmlTextView by lazy {
        HtmlTextView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (resources.displayMetrics.heightPixels * 0.7).toInt()
            )
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
    }

    /**
     * The getter reads the intent extra again on every access.
     */
    private val msg: Message
        get() = intent.getParcelableExtra("message")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fg_message)

        // Type 2 gets a fixed system-message title; any other type shows the sender's site name.
        subject.text = if (msg.type == 2) "系统消息" else msg.site_name
        back.setOnClickListener {
            finish()
        }
        list.layoutManager = LinearLayoutManager(this)
        list.addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
                .apply {
                    getDrawable(R.drawable.ic_line_decoration)?.let {
                        setDrawable(it)
                    }
                }
        )
        list.adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty)
        // The empty layout is shown when the loaded list has no rows.
        adapter.isUseEmpty = true
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            if (item is Message) {
                // Null content becomes an empty string, and the image getter loads images into
                // this same view.
                content.setHtml(item.content?:"", HtmlHttpImageGetter(content))
                // The dialog is shown between cancelAdapt and applyAdapt calls on the application
                // for this activity.
                myApplication.cancelAdapt(this@MessageAct)
                MessageDialog(this@MessageAct).show(
                    item.site_name ?: "系统消息",
                    content
                )
                myApplication.applyAdapt(this@MessageAct)
            }
        }
        refresh.setEnableRefresh(false)
        refresh.setEnableLoadMore(false)

        subscribe()
    }

    override fun subscribe() {
        // Each response replaces the adapter's rows through setList.
        vm.getMessageDetail(msg.sendid).observe(this, ApiObserver(
            onResponse = {
                adapter.setList(it)
            }
        ))
    }
}
