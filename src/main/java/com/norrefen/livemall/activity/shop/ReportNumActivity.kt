/*
 * Shows live-session counts for a chosen date range as a list of rows and a chart that displays up
 * to seven rows at a time. Each of the four range tabs (last week, last month, this month, last 30
 * days) highlights itself, resets paging, sets timeStart/timeEnd and asks ReportVm for data.
 * subscribe() triggers the last-week tab once at startup. Each response refills the adapter, draws
 * the chart's first page and scales its vertical axis to four steps. Horizontal slides on the
 * chart page through the adapter's rows in groups of seven.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.shop.ReportLiveAdapter
import com.norrefen.livemall.entity.shop.ReportLive
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.StringUtil
import com.norrefen.livemall.viewmodel.shop.ReportVm
import com.norrefen.livemall.widget.ChartView
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/*
直播场数
* */
class ReportNumActivity : ScopedActivity(), View.OnClickListener {
    private val reportAdapter = ReportLiveAdapter()
    private val vm by lazy { ViewModelProvider(this).get(ReportVm::class.java) }
    private var type = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_num)
        type = intent.getIntExtra("type", 0)
        val subject = findViewById<TextView>(R.id.subject)
        subject.text = "直播场数"
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            setDrawable(getDrawable(R.drawable.ic_line_decoration2)!!)
        })
        findViewById<RecyclerView>(R.id.list).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.list).adapter = reportAdapter
        reportAdapter.setEmptyView(R.layout.layout_empty)
        // Tapping a row opens ReportDayActivity with that row's time range. Both times are
        // force-unwrapped, so tapping a row whose startTime or endTime is null throws.
        reportAdapter.setOnItemClickListener { _, _, position ->
            startActivity<ReportDayActivity>("timeStart" to reportAdapter.data[position].startTime!!, "timeEnd" to reportAdapter.data[position].endTime!!)
        }
        findViewById<TextView>(R.id.tv_last_week).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_last_month).setOnClickListener {
            // The guard stops a second request when the tab is already selected. Resetting curPage
            // to 1 makes the chart start again at the first seven rows.
            if (curTab != 2) {
                curPage = 1
                curTab = 2
                findViewById<TextView>(R.id.tv_last_week).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_last_month).setTextColor(resources.getColor(R.color.tab_sel))
                findViewById<TextView>(R.id.tv_this_month).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_nearby).setTextColor(resources.getColor(R.color.tab_normal))
                // Appends day-start and day-end clock times to the date strings from StringUtil,
                // so the range covers whole days.
                timeStart = StringUtil.getLastMonthOFFirstDay() + " 00:00:00"
                timeEnd = StringUtil.getLastMonthOFLastDay() + " 23:59:59"
                println("开始时间->$timeStart-结束时间->$timeEnd")
                staticLiveNumList()
            }
        }
        findViewById<TextView>(R.id.tv_this_month).setOnClickListener {
            if (curTab != 3) {
                curTab = 3
                curPage = 1
                findViewById<TextView>(R.id.tv_last_week).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_last_month).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_this_month).setTextColor(resources.getColor(R.color.tab_sel))
                findViewById<TextView>(R.id.tv_nearby).setTextColor(resources.getColor(R.color.tab_normal))
                timeStart = StringUtil.getThisMonthOFFirstDay() + " 00:00:00"
                // The range ends at today's date, formatted with sf as yyyy-MM-dd.
                timeEnd = sf.format(Date()) + " 23:59:59"
                println("开始时间->$timeStart-结束时间->$timeEnd")
                staticLiveNumList()
            }
        }
        findViewById<TextView>(R.id.tv_nearby).setOnClickListener {
            if (curTab != 4) {
                curTab = 4
                curPage = 1
                findViewById<TextView>(R.id.tv_last_week).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_last_month).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_this_month).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_nearby).setTextColor(resources.getColor(R.color.tab_sel))
                val now: Date = Date()
                val todayD: String = sf.format(now)
                // Formatting and then re-parsing today removes the clock time, so the calendar
                // arithmetic starts from midnight.
                val tDate: Date = sf.parse(todayD)
                val c = GregorianCalendar()
                c.time = tDate
                // Going back 30 days and including today makes the range span 31 calendar days.
                c.add(Calendar.DATE, -30)
                val nextDate: Date = c.time
                val lastD: String = sf.format(nextDate)
                timeStart = lastD + " 00:00:00"
                timeEnd = todayD + " 23:59:59"
                println("开始时间->$timeStart-结束时间->$timeEnd")
                staticLiveNumList()
            }
        }
        // Must run after the listeners above are set, because subscribe() fires the last-week tab
        // through onClick.
        subscribe()
    }

    override fun subscribe() {
        super.subscribe()
        // The refreshing and moreLoading flags only ever close the refresh layout's indicators.
        // hasMore toggles load-more.
        vm.refreshing.observe(this, Observer {
            if (!it) findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        })
        vm.moreLoading.observe(this, Observer {
            if (!it) findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
        })
        vm.hasMore.observe(this, Observer {
            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(it)
        })
        try {
            // Loads last week by default. curTab starts at 0, so the tab guard lets this first
            // call through.
            onClick(findViewById<TextView>(R.id.tv_last_week))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        // Only the last-week view is routed through this listener. The other tabs use their own
        // lambdas.
        if (v == findViewById<TextView>(R.id.tv_last_week)) {
            if (curTab != 1) {
                curPage = 1
                curTab = 1
                findViewById<TextView>(R.id.tv_last_week).setTextColor(resources.getColor(R.color.tab_sel))
                findViewById<TextView>(R.id.tv_last_month).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_this_month).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_nearby).setTextColor(resources.getColor(R.color.tab_normal))
                // These StringUtil values are used as returned, with no time suffix appended here.
                timeStart = StringUtil.getLastMonday()
                timeEnd = StringUtil.getLastSunday()
                println("开始时间->$timeStart-结束时间->$timeEnd")
                staticLiveNumList()
            }
        }
    }

    /**
     * Selected range tab: 0 none yet, 1 last week, 2 last month, 3 this month, 4 last 30 days.
     */
    var curTab = 0
    private fun staticLiveNumList() {
        // Each tab change requests a fresh LiveData from the view model and observes it.
        vm.staticLiveNumList(timeStart, timeEnd).observe(this@ReportNumActivity, ApiObserver {
            try {
                reportAdapter.setList(it.liveList)
                xLabels.clear()
                datas.clear()
                // allPage is the row count divided by 7, rounded up. For example, 17 rows gives 2
                // full pages plus 1, so 3 pages. With 7 or fewer rows allPage is left unchanged,
                // but the slide handlers ignore it then.
                if (reportAdapter.data.size > 7) {
                    allPage = reportAdapter.data.size / 7
                    if (reportAdapter.data.size % 7 != 0) {
                        allPage = allPage + 1
                    }
                    // The first page always shows rows 0 to 6.
                    for (i in 0..6) {
                        xLabels.add(reportAdapter.data[i].dateName!!)
                        datas.add(reportAdapter.data[i].liveNum.toString())
                    }
                } else {
                    // With an empty list the range is 0..-1, so nothing is added and the chart
                    // gets empty lists.
                    for (i in 0..reportAdapter.data.size - 1) {
                        xLabels.add(reportAdapter.data[i].dateName!!)
                        datas.add(reportAdapter.data[i].liveNum.toString())
                    }
                }
                //把最大值补到4的倍数，纵轴分四格
                var liveNumMax = it.total!!.liveNumMax
                // For example, a max of 10 rounds up to 12, giving a step (eary) of 3 and axis
                // labels "", 3, 6, 9, 12. A null total throws here and is caught below.
                while (liveNumMax % 4 != 0) {
                    liveNumMax++
                }
                eary = liveNumMax / 4
                // A max of 0 would give a zero step. Forcing 1 keeps the axis labels at 1 to 4.
                if (eary == 0) eary = 1
                // The first label is blank and sits at the origin. The other four are the
                // multiples of eary.
                findViewById<ChartView>(R.id.chart).SetInfo(xLabels, arrayOf("", eary.toString(), (eary * 2).toString(), (eary * 3).toString(), (eary * 4).toString()), datas, "")
                // The slide callback is set again on every response.
                findViewById<ChartView>(R.id.chart).setSlideCall(object : ChartView.SlideCall {
                    // Moves one page forward. For example, with allPage 3 and curPage 3, the page
                    // becomes 4, fails the check and is set back to 3, so the chart stays put.
                    override fun slideLeft() {
                        if (reportAdapter.data.size > 7) {
                            curPage = curPage + 1
                            println("curPage->$curPage")
                            if (curPage <= allPage) {
                                setChartDatas()
                            } else curPage = curPage - 1
                        }
                    }

                    // Moves one page back. Stepping below page 1 is undone the same way.
                    override fun slideRight() {
                        if (reportAdapter.data.size > 7) {
                            curPage = curPage - 1
                            println("curPage->$curPage")
                            if (curPage >= 1) {
                                setChartDatas()
                            } else curPage = curPage + 1
                        }
                    }
                })
            } catch (e: Exception) {
                // Any failure while filling the list or chart is only printed. The adapter may
                // already hold the new rows.
                e.printStackTrace()
            }
        })
    }

    /**
     * Recomputed only when a response has more than seven rows.
     */
    var allPage = 0;
    var curPage = 1;
    /**
     * Date-only format used for the this-month end date and the last-30-days range.
     */
    val sf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    var timeStart = ""
    var timeEnd = ""
    /**
     * Value per vertical grid step. setChartDatas reuses it, so every page of one response uses
     * the same scale.
     */
    var eary = 0;
    var max = 0
    var datas = ArrayList<String>()
    var xLabels = ArrayList<String>()
    private fun setChartDatas() {
        try {
            xLabels.clear()
            datas.clear()
            // Page p covers rows (p-1)*7 to p*7-1, with the end clamped to the last row. For
            // example, with 17 rows page 3 is rows 14 to 16.
            val start = (curPage - 1) * 7
            var end = curPage * 7 - 1
            if (end >= reportAdapter.data.size - 1) {
                end = reportAdapter.data.size - 1
            }
            println("start->$start-end->$end->$curPage")
            for (i in start..end) {
                xLabels.add(reportAdapter.data[i].dateName!!)
                datas.add(reportAdapter.data[i].liveNum.toString())
            }
            // The axis labels are rebuilt from the stored eary, so only the x labels and values
            // change between pages.
            findViewById<ChartView>(R.id.chart).SetInfo(xLabels, arrayOf("", eary.toString(), (eary * 2).toString(), (eary * 3).toString(), (eary * 4).toString()), datas, "")
        } catch (e: Exception) {
            e.printStackTrace()
            println("setChartDatas->${e.message}")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
