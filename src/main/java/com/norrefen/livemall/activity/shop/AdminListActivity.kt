/*
 * Shows the shop's admins in a list capped at five, lets the user delete each row, and opens
 * AdminAddActivity to add one. subscribe fetches the list from AdminVm and replaces both the
 * adapter data and the count label. It runs once in onCreate and again when the add screen returns
 * RESULT_OK under RESULT_ADD. The adapter's data is the shared state: the add button reads its
 * size to apply the cap, and a confirmed delete shrinks it.
 */
package com.norrefen.livemall.activity.shop

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.shop.AdminAdapter
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.AdminVm
import org.jetbrains.anko.startActivityForResult

class AdminListActivity : BaseActivity() {

    companion object {
        /**
         * Used as the request code when opening AdminAddActivity and matched again in
         * onActivityResult.
         */
        private const val RESULT_ADD = 1000
    }

    private val vm by lazy { ViewModelProvider(this)[AdminVm::class.java] }
    private val adapter = AdminAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_admin_list)

        findViewById<TextView>(R.id.subject).text = "店铺管理员"

        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }

        findViewById<LinearLayout>(R.id.add).setOnClickListener {
            val count = adapter.data.size
            // Only a count of exactly 5 blocks the add; any other size opens the add screen.
            if (count == 5) {
                Toast.makeText(this, "管理员数量已满", Toast.LENGTH_SHORT).show()
            } else {
                startActivityForResult<AdminAddActivity>(RESULT_ADD)
            }
        }

        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        // The !! makes a missing divider drawable throw during onCreate rather than showing no
        // divider.
        findViewById<RecyclerView>(R.id.list).addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL).apply { setDrawable(getDrawable(R.drawable.ic_line_decoration)!!) })
        findViewById<RecyclerView>(R.id.list).adapter = adapter

        adapter.addChildClickViewIds(R.id.delete)
        // The row is removed and the count label updated only after the server confirms the
        // delete. The row's current position is looked up when the response arrives.
        adapter.setOnItemChildClickListener { _, _, position ->
            val item = adapter.data[position]
            // The server is told which admin to drop by the memberid of the row that was tapped.
            vm.deleteAdmin(item.memberid).observe(this, ApiObserver {
                adapter.remove(item)
                // The label is rebuilt from the adapter size after removal, so four rows left
                // shows "（4/5）".
                findViewById<TextView>(R.id.count).text = "店铺管理员（${adapter.data.size}/5）"
            })
        }

        subscribe()
    }

    override fun subscribe() {
        vm.getAdminList().observe(this, ApiObserver {
            adapter.setList(it)
            // The label uses the fetched size, so three admins shows "（3/5）"; the 5 is fixed text
            // that matches the cap checked on the add button.
            findViewById<TextView>(R.id.count).text = "店铺管理员（${it.size}/5）"
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled add or any other request code leaves the list as it is. A successful add
        // reloads the whole list from the server rather than inserting the new row locally.
        if (RESULT_ADD == requestCode && RESULT_OK == resultCode) {
            subscribe()
        }
    }
}
