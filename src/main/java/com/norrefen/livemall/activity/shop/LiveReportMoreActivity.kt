/*
 * Shows a list of report rows for a chosen date range, with four tabs that pick last week, last
 * month, this month or the last 30 days. Each tab handler recolors the tabs, writes the range as
 * text into timeStart and timeEnd, and calls loadReport. loadReport asks ReportVm for page 1 of
 * that range and replaces the adapter's list with the parsed reply. onCreate builds the views and
 * tab listeners and then calls subscribe, which wires the refresh indicators, rebinds the
 * last-week tab to onClick and fires it once, so the screen opens on last week's data.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.shop.ReportTimeAdapter
import com.norrefen.livemall.entity.shop.Report
import com.norrefen.livemall.entity.shop.ReportTime
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.util.StringUtil
import com.norrefen.livemall.viewmodel.shop.ReportVm
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class LiveReportMoreActivity : ScopedActivity(), View.OnClickListener {

    /**
     * Created on first use, so the view model is only looked up once subscribe or loadReport needs
     * it.
     */
    private val vm by lazy { ViewModelProvider(this).get(ReportVm::class.java) }
    private val adapter = ReportTimeAdapter()
    /**
     * Date-only pattern shared by the this-month and last-30-days tabs, both to print today's date
     * and to parse it back.
     */
    val sf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    var max = ""
    /**
     * Read from the launching intent on every access rather than cached.
     */
    private val title2: String?
        get() = intent.getStringExtra("title")
    var timeStart = ""
    var timeEnd = ""
    var total: Report? = null
    var total2: ReportTime?=null
    /**
     * Read from the launching intent on every access, with 0 when the extra is absent.
     */
    private val type: Int
        get() = intent.getIntExtra("type", 0)
    var curPage = 1
    var allPage = 0
    var datas = ArrayList<String>()
    var xLabels = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_more)
        val subject = findViewById<TextView>(R.id.subject)
        subject.text = title2

        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@LiveReportMoreActivity)
            addItemDecoration(
                DividerItemDecoration(
                    this@LiveReportMoreActivity,
                    LinearLayoutManager.VERTICAL
                )
                    .apply {
                        setDrawable(
                            getDrawable(
                                R.drawable.ic_line_decoration2
                            )!!
                        )
                    })
            adapter = this@LiveReportMoreActivity.adapter
            // Makes the adapter show the empty layout whenever the list has no rows, for example
            // after a reply with an empty "list" array.
            this@LiveReportMoreActivity.adapter.setEmptyView(R.layout.layout_empty)
            isNestedScrollingEnabled=false
        }

            // These sections stay hidden for the whole life of the screen, since nothing here
            // shows them again.
            findViewById<LinearLayout>(R.id.title_list).visibility=View.GONE

            findViewById<LinearLayout>(R.id.title_list3).visibility=View.GONE
        findViewById<LinearLayout>(R.id.ll_pay).visibility=View.GONE


        findViewById<TextView>(R.id.tv_last_week).setOnClickListener {

            findViewById<TextView>(R.id.tv_last_week).setTextColor(resources.getColor(R.color.tab_sel))
            findViewById<TextView>(R.id.tv_last_month)
                .setTextColor(resources.getColor(R.color.tab_normal))
            findViewById<TextView>(R.id.tv_this_month)
                .setTextColor(resources.getColor(R.color.tab_normal))
            findViewById<TextView>(R.id.tv_nearby).setTextColor(resources.getColor(R.color.tab_normal))

            // The week bounds are used exactly as StringUtil returns them, with no time-of-day
            // suffix added, unlike the other three tabs.
            timeStart = StringUtil.getLastMonday()
            timeEnd =
                StringUtil.getLastSunday()
            println("开始时间->$timeStart-结束时间->$timeEnd")
        }

        findViewById<TextView>(R.id.tv_last_month).setOnClickListener {

            findViewById<TextView>(R.id.tv_last_week).setTextColor(resources.getColor(R.color.tab_normal))
            findViewById<TextView>(R.id.tv_last_month)
                .setTextColor(resources.getColor(R.color.tab_sel))
            findViewById<TextView>(R.id.tv_this_month)
                .setTextColor(resources.getColor(R.color.tab_normal))
            findViewById<TextView>(R.id.tv_nearby).setTextColor(resources.getColor(R.color.tab_normal))

            // The suffixes make the range cover whole days, from the first second of the first day
            // to the last second of the last day.
            timeStart =
                StringUtil.getLastMonthOFFirstDay() + " 00:00:00"
            timeEnd =
                StringUtil.getLastMonthOFLastDay() + " 23:59:59"
            println("开始时间->$timeStart-结束时间->$timeEnd")
            loadReport()
        }

        findViewById<TextView>(R.id.tv_this_month).setOnClickListener {

            findViewById<TextView>(R.id.tv_last_week).setTextColor(resources.getColor(R.color.tab_normal))
            findViewById<TextView>(R.id.tv_last_month).setTextColor(resources.getColor(R.color.tab_normal))
            findViewById<TextView>(R.id.tv_this_month).setTextColor(resources.getColor(R.color.tab_sel))
            findViewById<TextView>(R.id.tv_nearby).setTextColor(resources.getColor(R.color.tab_normal))

            timeStart =
                StringUtil.getThisMonthOFFirstDay() + " 00:00:00"
            // The end is today's date, so "this month" runs from the 1st through the end of today
            // rather than to the month's last day.
            timeEnd = sf.format(Date()) + " 23:59:59"
            println("开始时间->$timeStart-结束时间->$timeEnd")
            loadReport()
        }

        findViewById<TextView>(R.id.tv_nearby).setOnClickListener {
            findViewById<TextView>(R.id.tv_last_week).setTextColor(resources.getColor(R.color.tab_normal))
            findViewById<TextView>(R.id.tv_last_month).setTextColor(resources.getColor(R.color.tab_normal))
            findViewById<TextView>(R.id.tv_this_month).setTextColor(resources.getColor(R.color.tab_normal))
            findViewById<TextView>(R.id.tv_nearby).setTextColor(resources.getColor(R.color.tab_sel))
            val format =
                sf.format(Date())
            // Formatting and parsing back drops the current time of day, leaving midnight today as
            // the base for the date arithmetic.
            val start =
                sf.parse(format) //定义起始日期

            val d = GregorianCalendar()
            d.time = start
            // Going back 30 calendar days and keeping today as the end makes a span of 31 days,
            // counting both ends.
            d.add(Calendar.DATE, -30)
            val first =
                sf.format(d.time)
            timeStart = "$first 00:00:00"
            timeEnd = "$format 23:59:59"

            println("开始时间->$timeStart-结束时间->$timeEnd")
            loadReport()
        }


        subscribe()
    }

    override fun subscribe() {
        super.subscribe()

        // The refresh and load-more spinners are stopped only when the view model reports false,
        // and a true value leaves them running.
        vm.refreshing.observe(this, Observer {
            if (!it) findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        })
        vm.moreLoading.observe(this, Observer {
            if (!it) findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
        })
        vm.hasMore.observe(this, Observer {
            // Load-more is turned on or off to match whether the view model says more pages exist.
            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(it)
        })
        findViewById<TextView>(R.id.tv_last_week).setTextColor(resources.getColor(R.color.tab_sel))
        findViewById<TextView>(R.id.tv_last_month).setTextColor(resources.getColor(R.color.tab_normal))
        findViewById<TextView>(R.id.tv_this_month).setTextColor(resources.getColor(R.color.tab_normal))
        findViewById<TextView>(R.id.tv_nearby).setTextColor(resources.getColor(R.color.tab_normal))

        // Sets the same adapter again on the list that onCreate already bound it to.
        findViewById<RecyclerView>(R.id.list).adapter = adapter
        println("开始时间->${StringUtil.getLastMonday()}-结束时间" +
                "->${StringUtil.getLastSunday()}")
        // This replaces the lambda set on tv_last_week in onCreate, so tapping that tab goes
        // through onClick and requests data. The other three tabs request data from their own
        // listeners.
        findViewById<TextView>(R.id.tv_last_week).setOnClickListener(this)


        // Starts the first load by running the last-week branch of onClick, and any exception is
        // printed so that onCreate still finishes.
        try {
            onClick(findViewById<TextView>(R.id.tv_last_week))
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun onClick(v: View?) {
        // Compares by identity with the view looked up by id, so only the last-week tab gets
        // through and any other view, or null, does nothing.
        if (v == findViewById<TextView>(R.id.tv_last_week))
        {
            findViewById<TextView>(R.id.tv_last_week).setTextColor(resources.getColor(R.color.tab_sel))
            findViewById<TextView>(R.id.tv_last_month).setTextColor(resources.getColor(R.color.tab_normal))
            findViewById<TextView>(R.id.tv_this_month).setTextColor(resources.getColor(R.color.tab_normal))
            findViewById<TextView>(R.id.tv_nearby).setTextColor(resources.getColor(R.color.tab_normal))
            timeStart = StringUtil.getLastMonday()
            timeEnd = StringUtil.getLastSunday()
            println("开始时间->$timeStart-结束时间->$timeEnd")

            loadReport()

        }
    }

    private fun loadReport() {
        // Always asks for page 1, and each call registers another observer on the LiveData that
        // getAuditLiveList returns, tied to this activity's lifecycle.
        vm.getAuditLiveList(1,timeStart,timeEnd).observe(this, Observer<ApiResponse<Any?>> {
            try {
                // A reply with no data is skipped, which leaves the rows already shown in place.
                if (it.data == null) return@Observer
                println("getAuditLiveList->$it")
                // The reply is read as a JSON object with a "total" field and a "list" array, and
                // a missing field throws and ends up in the catch below.
                val json = JSONObject(it.data.toString())
                total2=Gson().fromJson(json.getString("total"), ReportTime::class.java);
                // The whole list is replaced, so switching tabs shows only the new range's rows
                // and never adds to the old ones.
                adapter.setList(Gson().fromJson(json.getString("list"), object :
                    TypeToken<ArrayList<ReportTime?>?>() {}.type))
                println("getAuditLiveList->${adapter.data.size}")
                // Shows the row count in a toast after every successful load.
                ToastUtil.toastShortMessage("getAuditLiveList->${ adapter.data.size}")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

    }



}
