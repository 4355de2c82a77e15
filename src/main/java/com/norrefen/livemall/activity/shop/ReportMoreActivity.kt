/*
 * Shows a report screen with a list of daily rows and a chart that shows those rows seven at a
 * time. The intent extras source, type and title pick the adapter, header row and summary row. The
 * period tabs and the two type buttons set timeStart, timeEnd and type. They then call
 * getAuditLiveList when source is 1, or getMerLiveReportList otherwise. Both loaders parse the
 * JSON keys max, total and list, fill an adapter and put the first page into the shared xLabels
 * and datas buffers for ChartView. Chart swipes move curPage, and setChartDatas or
 * setChartTimeDatas redraws that page.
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
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.shop.ReportAdapter
import com.norrefen.livemall.adapter.shop.ReportTimeAdapter
import com.norrefen.livemall.entity.shop.Report
import com.norrefen.livemall.entity.shop.ReportTime
import com.norrefen.livemall.util.StringUtil
import com.norrefen.livemall.viewmodel.shop.ReportVm
import com.norrefen.livemall.widget.ChartView
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Acts as the click listener only for the last-week tab; the other tabs and buttons use lambdas
 * that repeat the same select-then-load steps.
 */
class ReportMoreActivity : ScopedActivity(), View.OnClickListener {


    /**
     * Created on first access, which happens in subscribe once onCreate has set up the views, so
     * every request and observer shares one ReportVm.
     */
    private val vm: ReportVm by lazy {
        ViewModelProvider(this).get(ReportVm::class.java)
    }

    val reportAdapter = ReportAdapter()

    val reportTimeAdapter = ReportTimeAdapter()

    /**
     * Summary row parsed from the "total" key when the rows are Report objects, giving the price
     * and num shown in tv_money and tv_num.
     */
    var total: Report? = null

    /**
     * Summary row for the ReportTime branch of getAuditLiveList, where only its times value is
     * displayed.
     */
    var total2: ReportTime? = null

    /**
     * Date-only pattern; callers append a time of day to build the full range bounds.
     */
    val sf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    var max = ""

    /**
     * Range bounds sent with every request; the month and 30-day tabs add " 00:00:00" and "
     * 23:59:59", while last week takes the StringUtil values unchanged.
     */
    var timeStart = ""
    var timeEnd = ""
    /**
     * Starts from the "type" extra (default 0); the two buttons overwrite it with 2 or 3, and the
     * loaders branch on it.
     */
    var type = 0
    /**
     * Selected period tab, 1 to 4; the starting value 0 matches no tab, so the first simulated tap
     * always loads.
     */
    var curTab = 0

    /**
     * One-based chart page of seven rows; allPage is set only when a response has more than seven
     * rows.
     */
    var curPage = 1
    var allPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_more)
        // Read before any layout choice below, because adapter, header and summary visibility all
        // depend on it.
        type = intent.getIntExtra("type", 0)
        findViewById<TextView>(R.id.subject).text = subjectTitle()
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.list).addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
                setDrawable(getDrawable(R.drawable.ic_line_decoration2)!!)
            }
        )

        // Source 0 always lists Report rows; otherwise type 2 lists Report rows and any other type
        // lists ReportTime rows, which matches the data getAuditLiveList fills for each type.
        if (source == 0) {
            findViewById<RecyclerView>(R.id.list).adapter = reportAdapter
            reportAdapter.setEmptyView(R.layout.layout_empty)
        } else {
            findViewById<LinearLayout>(R.id.ll_pay).visibility = View.GONE
            if (type != 2) {
                findViewById<RecyclerView>(R.id.list).adapter = reportTimeAdapter
                reportTimeAdapter.setEmptyView(R.layout.layout_empty)
            } else {
                findViewById<RecyclerView>(R.id.list).adapter = reportAdapter
                reportAdapter.setEmptyView(R.layout.layout_empty)
            }
        }
        // Turned off, presumably because the list scrolls inside an outer container with the
        // chart; it only affects nested scrolling.
        findViewById<RecyclerView>(R.id.list).isNestedScrollingEnabled = false
        if (source == 0) {
            findViewById<LinearLayout>(R.id.ll_pay).visibility = if (type == 2) View.VISIBLE else View.GONE
        }
        // Exactly one of the three header rows stays visible: title_list for source 0, title_list2
        // for type 1, title_list3 otherwise.
        if (source == 0) {
            findViewById<LinearLayout>(R.id.title_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.title_list2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.title_list3).visibility = View.GONE
        } else
            if (type == 1) {
                findViewById<LinearLayout>(R.id.title_list).visibility = View.GONE
                findViewById<LinearLayout>(R.id.title_list2).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.title_list3).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.title_list).visibility = View.GONE
                findViewById<LinearLayout>(R.id.title_list2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.title_list3).visibility = View.VISIBLE
            }
        findViewById<TextView>(R.id.tv_last_week).setOnClickListener(this)
        // Last month runs from the first day to the last day of the previous month, taken from
        // StringUtil and widened to whole days.
        findViewById<TextView>(R.id.tv_last_month).setOnClickListener {
            // Tapping the tab that is already selected does nothing, so no duplicate request is
            // made; a new tab resets curPage so the chart starts at its first page.
            if (curTab != 2) {
                curPage = 1
                curTab = 2
                findViewById<TextView>(R.id.tv_last_week).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_last_month).setTextColor(resources.getColor(R.color.tab_sel))
                findViewById<TextView>(R.id.tv_this_month).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_nearby).setTextColor(resources.getColor(R.color.tab_normal))
                timeStart = StringUtil.getLastMonthOFFirstDay() + " 00:00:00"
                timeEnd = StringUtil.getLastMonthOFLastDay() + " 23:59:59"
                println("开始时间->" + timeStart + "-结束时间->" + timeEnd)
                if (source == 1) {
                    getAuditLiveList()
                } else {
                    getMerLiveReportList()
                }
            }
        }
        // This month runs from its first day up to today, with today formatted by sf.
        findViewById<TextView>(R.id.tv_this_month).setOnClickListener {
            if (curTab != 3) {
                curTab = 3
                curPage = 1
                findViewById<TextView>(R.id.tv_last_week).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_last_month).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_this_month).setTextColor(resources.getColor(R.color.tab_sel))
                findViewById<TextView>(R.id.tv_nearby).setTextColor(resources.getColor(R.color.tab_normal))
                timeStart = StringUtil.getThisMonthOFFirstDay() + " 00:00:00"
                // Ends today at 23:59:59, so records from later today are still included.
                timeEnd = sf.format(Date()) + " 23:59:59"
                println("开始时间->" + timeStart + "-结束时间->" + timeEnd)
                if (source == 1) {
                    getAuditLiveList()
                } else {
                    getMerLiveReportList()
                }
            }
        }
        // Covers the 30 days before today plus today, so the range spans 31 calendar days.
        findViewById<TextView>(R.id.tv_nearby).setOnClickListener {
            if (curTab != 4) {
                curTab = 4
                curPage = 1
                findViewById<TextView>(R.id.tv_last_week).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_last_month).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_this_month).setTextColor(resources.getColor(R.color.tab_normal))
                findViewById<TextView>(R.id.tv_nearby).setTextColor(resources.getColor(R.color.tab_sel))
                val nowDate = Date()
                val sendDate = sf.format(nowDate)
                //获取30天前日期
                val new: Date? = sf.parse(sendDate) //转换成时间格式
                val cd: Calendar = GregorianCalendar()
                cd.time = new
                cd.add(Calendar.DATE, -30) //时间减去的天数
                val d: Date = cd.time
                val firstDay = sf.format(d)

                timeStart = firstDay + " 00:00:00"
                timeEnd = sendDate + " 23:59:59"
                println("开始时间->" + timeStart + "-结束时间->" + timeEnd)
                if (source == 1) {
                    getAuditLiveList()
                } else {
                    getMerLiveReportList()
                }
            }
        }
        // Switches to type 2 and reloads for the current period; curPage and curTab are kept as
        // they are.
        findViewById<TextView>(R.id.tv_yfk).setOnClickListener {
            type = 2
            findViewById<TextView>(R.id.tv_yfk).setTextColor(resources.getColor(R.color.tab_sel))
            findViewById<TextView>(R.id.tv_yfk).setBackground(getDrawable(R.drawable.ic_order_button_orange))
            findViewById<TextView>(R.id.tv_ytk).setTextColor(resources.getColor(R.color.secondaryText))
            findViewById<TextView>(R.id.tv_ytk).setBackground(getDrawable(R.drawable.ic_order_button_gray))
            if (source == 1) {
                getAuditLiveList()
            } else {
                getMerLiveReportList()
            }
        }
        // Same as the button above but with type 3; in getMerLiveReportList this only changes the
        // wording of tv_days.
        findViewById<TextView>(R.id.tv_ytk).setOnClickListener {
            type = 3
            findViewById<TextView>(R.id.tv_ytk).setTextColor(resources.getColor(R.color.tab_sel))
            findViewById<TextView>(R.id.tv_ytk).setBackground(getDrawable(R.drawable.ic_order_button_orange))
            findViewById<TextView>(R.id.tv_yfk).setTextColor(resources.getColor(R.color.secondaryText))
            findViewById<TextView>(R.id.tv_yfk).setBackground(getDrawable(R.drawable.ic_order_button_gray))
            if (source == 1) {
                getAuditLiveList()
            } else {
                getMerLiveReportList()
            }
        }
        // Must run last, because subscribe fires the first load, and that load reads the views and
        // the listener state set above.
        subscribe()
    }

    /**
     * Links the SmartRefreshLayout to the view-model flags and then starts the first load with the
     * last-week range.
     */
    override fun subscribe() {
        super.subscribe()
        // Each flag reacts only when it turns false, ending the spinner for the pull that started
        // it.
        vm.refreshing.observe(this, Observer {
            if (!it)
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh(
                )
        })
        vm.moreLoading.observe(this, Observer {
            if (!it)
                findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
        })
        // Load-more stays available only while the view model reports further data.
        vm.hasMore.observe(this, Observer {
            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(it)
        })

        // Simulates a tap on the last-week tab; because curTab is still 0, this sets the range and
        // requests data.
        try {
            onClick(findViewById<TextView>(R.id.tv_last_week))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Matches the clicked view by equality with a fresh lookup; no branch handles any other view.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.tv_last_week) -> {
                if (curTab != 1) {
                    curPage = 1
                    curTab = 1
                    findViewById<TextView>(R.id.tv_last_week).setTextColor(resources.getColor(R.color.tab_sel))
                    findViewById<TextView>(R.id.tv_last_month).setTextColor(resources.getColor(R.color.tab_normal))
                    findViewById<TextView>(R.id.tv_this_month).setTextColor(resources.getColor(R.color.tab_normal))
                    findViewById<TextView>(R.id.tv_nearby).setTextColor(resources.getColor(R.color.tab_normal))

                    // The last-week bounds come straight from StringUtil, with no time-of-day
                    // suffix added here.
                    timeStart = StringUtil.getLastMonday()
                    timeEnd = StringUtil.getLastSunday()
                    println("开始时间->" + timeStart + "-结束时间->" + timeEnd)
                    if (source == 1) {
                        getAuditLiveList()
                    } else {
                        getMerLiveReportList()
                    }
                }
            }
        }
    }


    /**
     * Loads the data for any source other than 1. It parses a Report summary and Report rows, sets
     * the summary texts and draws the first chart page.
     */
    private fun getMerLiveReportList() {
        // The chart buffers are emptied before the request. The observer empties and fills them
        // again from the response.
        xLabels.clear()
        datas.clear()
        // Each call adds a new observer to the LiveData that vm returns, and that observer redraws
        // the list and chart when data arrives.
        vm.getMerLiveReportList(type, timeStart, timeEnd).observe(this, Observer {

            // A response without data leaves the list, the summary and the chart unchanged.
            if (it.data == null)
                return@Observer
            // Cleared again because the observer may run more than once, and rows from an earlier
            // emission must not build up.
            xLabels.clear()
            datas.clear()
            // The payload is turned to text and parsed again, so it must serialise to a JSON
            // object with string keys max, total and list.
            val json = JSONObject(it.data.toString())
            max = json.getString("max")
            total = Gson().fromJson<Report>(json.getString("total"), Report::class.java)
            findViewById<TextView>(R.id.tv_money).text = "已收款金额：" + total!!.price
            findViewById<TextView>(R.id.tv_num).text = "笔数：" + total!!.num
            // setList replaces all rows; reportAdapter.data then serves as the source for every
            // chart page.
            reportAdapter.setList(
                Gson().fromJson<ArrayList<Report>>(
                    json.getString("list"),
                    object : TypeToken<ArrayList<Report>>() {}.type
                )
            )
            // With no rows the date span is left blank; otherwise it shows the row count and the
            // first and last dateName, with type 3 choosing the refund wording.
            if (reportAdapter.data.isEmpty())
                findViewById<TextView>(R.id.tv_days).text = ""
            else if (type == 3)
                findViewById<TextView>(R.id.tv_days).text =
                    "最近${reportAdapter.data.size}天已退款金额(" + reportAdapter.data[0].dateName + "-" + reportAdapter.data[reportAdapter.data.size - 1].dateName + ")"
            else
                findViewById<TextView>(R.id.tv_days).text =
                    "最近${reportAdapter.data.size}天已收款金额(" + reportAdapter.data[0].dateName + "-" + reportAdapter.data[reportAdapter.data.size - 1].dateName + ")"

            // Splits rows into pages of seven, rounding up: 17 rows give 17 / 7 = 2 and a
            // remainder of 3, so allPage is 3.
            if (reportAdapter.data.size > 7) {
                allPage = reportAdapter.data.size / 7
                if (reportAdapter.data.size % 7 != 0)
                    allPage++
                for (i in 0..6) {
                    xLabels.add(reportAdapter.data[i].dateName!!)
                    datas.add(reportAdapter.data[i].price!!)
                }
            } else {
                // For an empty list the range 0..-1 is empty, so the chart gets empty buffers.
                for (i in 0..(reportAdapter.data.size - 1)) {
                    xLabels.add(reportAdapter.data[i].dateName!!)
                    datas.add(reportAdapter.data[i].price!!)
                }
            }
            // The y-axis labels are fixed and do not depend on max or on the data.
            findViewById<ChartView>(R.id.chart).SetInfo(
                xLabels,
                arrayOf("", "100", "200", "300", "400"),
                datas, ""
            )
            // Paging by swipe is set up here only for source 0; the audit loader sets up its own
            // handlers.
            if (source == 0)
                findViewById<ChartView>(R.id.chart).setSlideCall(object:ChartView.SlideCall{
                    // Moves to the next page; if that passes allPage the increment is undone, so
                    // curPage stays between 1 and allPage.
                    override fun slideLeft() {
                        if (reportAdapter.data.size <= 7) {
                            return
                        }
                        curPage++
                        println("slideLeft curPage->" + curPage + "-allPage-" + allPage + "-curTab-" + curTab)
                        if (curPage <= allPage) {
                            setChartDatas()
                        } else {
                            curPage--
                        }
                    }

                    // Moves to the previous page and undoes the change if it would drop below 1.
                    override fun slideRight() {
                        if (reportAdapter.data.size <= 7) {
                            return
                        }
                        curPage--
                        println("slideRight curPage->" + curPage + "-allPage-" + allPage + "-curTab-" + curTab)
                        if (curPage >= 1) {
                            setChartDatas()
                        } else {
                            curPage++
                        }
                    }

                })

        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    //xlabel是时间，datas是对应的值
    var xLabels = ArrayList<String>()
    /**
     * Price strings for the shown page, matched by index with xLabels; both are rebuilt on each
     * redraw.
     */
    var datas = ArrayList<String>()

    /**
     * Redraws the Report chart for curPage. Rows run from (curPage-1)*7 to curPage*7-1, and the
     * end is cut back to the last row.
     */
    fun setChartDatas() {
        try {
            xLabels.clear()
            datas.clear()
            var start = (curPage - 1) * 7
            var end = curPage * 7 - 1
            // The last page may hold fewer than seven rows: with 17 rows, page 3 gives start 14
            // and end 20, which is cut to 16, so three points are drawn.
            if (reportAdapter.data.size - 1 <= end) {
                end = reportAdapter.data.size - 1
            }
            println("start->" + start + "-end->" + end + "->" + curPage)
            for (i in start..end) {
                xLabels.add(reportAdapter.data[i].dateName!!)
                datas.add(reportAdapter.data[i].price!!)
            }
            findViewById<ChartView>(R.id.chart).SetInfo(
                xLabels,
                arrayOf("", "100", "200", "300", "400"),
                datas, ""
            )
        } catch (e:Exception){
            e.printStackTrace()
            println("setChartDatas->" + e.message)
        }

    }

    /**
     * Same paging as setChartDatas, but over ReportTime rows, turning each times value into hours
     * before it is drawn.
     */
    fun setChartTimeDatas() {
        try {
            xLabels.clear()
            datas.clear()
            var start = (curPage - 1) * 7
            var end = curPage * 7 - 1
            if (reportTimeAdapter.data.size - 1 <= end) {
                end = reportTimeAdapter.data.size - 1
            }
            println("start->" + start + "-end->" + end)
            for (i in start..end) {
                xLabels.add(reportTimeAdapter.data[i].dateName!!)
                // Seconds become hours rounded to two decimals: 5400 gives 1.5, and 4000 gives
                // 1.111 × 100 = 111.1, rounded to 111, then divided by 100 to give 1.11.
                datas.add(
                    ((Math.round(
                        reportTimeAdapter.data[i].times.toString()
                            .toFloat() / 3600 * 100
                    ) / 100f).toFloat()).toString()
                )
            }
            // Only logs each label/value pair of the page; the chart does not use this loop.
            for (if1 in 0..datas.size - 1) {
                println("times->" + if1 + "-" + xLabels[if1] + "-" + datas[if1])
            }
            findViewById<ChartView>(R.id.chart).SetInfo(
                xLabels,
                arrayOf("", "6", "12", "18", "24"),
                datas, ""
            )
        } catch (e:Exception){
            e.printStackTrace()
            println("setChartTimeDatas->" + e.message)
        }

    }

    /**
     * Loads the data for source 1. For type 2 it uses Report prices like the other loader; for any
     * other type it uses ReportTime durations converted to hours.
     */
    private fun getAuditLiveList() {
        xLabels.clear()
        datas.clear()
        vm.getAuditLiveList(type, timeStart, timeEnd).observe(this, Observer {

            // The whole handler is wrapped so that parse errors or indexing into an empty list are
            // printed and the rest of that update is skipped.
            try {
                if (it.data == null)
                    return@Observer
                xLabels.clear()
                datas.clear()
                // The replacement only changes the logged text; the parsing below reads it.data,
                // which is left unchanged.
                println("getAuditLiveList->" + it.toString().replace("long=","long=0.0"))
                val json = JSONObject(it.data.toString())
                max = json.getString("max")
                // Types other than 2 show duration rows in reportTimeAdapter; this matches the
                // adapter chosen in onCreate for source 1.
                if (type != 2) {
                    total2 =
                        Gson().fromJson<ReportTime>(json.getString("total"), ReportTime::class.java)
                    reportTimeAdapter.setList(
                        Gson().fromJson<ArrayList<ReportTime>>(
                            json.getString("list"),
                            object : TypeToken<ArrayList<ReportTime>>() {}.type
                        )
                    )
                    max = json.getString("max")
                    findViewById<TextView>(R.id.tv_money).text =
                        "直播时长：" + total2!!.times
                    // The count line is hidden for durations, since only the total times value is
                    // shown.
                    findViewById<TextView>(R.id.tv_num).visibility = View.GONE
                    // Reads the first and last row directly, so an empty list throws here and the
                    // catch below skips drawing the chart.
                    findViewById<TextView>(R.id.tv_days).text =
                        "最近" + reportTimeAdapter.data.size.toString() + "天直播时长(" + reportTimeAdapter.data[0].dateName + "-" + reportTimeAdapter.data[reportTimeAdapter.data.size - 1].dateName + ")"


                    // Paging works the same way as the Report branch, with allPage rounded up from
                    // the row count divided by seven.
                    if (reportTimeAdapter.data.size > 7) {
                        allPage = reportTimeAdapter.data.size / 7
                        if (reportTimeAdapter.data.size % 7 != 0)
                            allPage++
                        for (i in 0..6) {
                            xLabels.add(reportTimeAdapter.data[i].dateName!!)
                            datas.add(
                                ((Math.round(
                                    reportTimeAdapter.data[i].times.toString()
                                        .toFloat() / 3600 * 100
                                ) / 100f).toFloat()).toString()
                            )
                        }
                    } else {
                        for (i in 0..(reportTimeAdapter.data.size - 1)) {
                            xLabels.add(reportTimeAdapter.data[i].dateName!!)
                            datas.add(
                                ((Math.round(
                                    reportTimeAdapter.data[i].times.toString()
                                        .toFloat() / 3600 * 100
                                ) / 100f).toFloat()).toString()
                            )
                        }
                    }
                    findViewById<ChartView>(R.id.chart).SetInfo(
                        xLabels,
                        arrayOf("", "6", "12", "18", "24"),
                        datas, ""
                    )

                    // The swipe handlers page through reportTimeAdapter with the same bounds
                    // checks as the Report handlers, then redraw with setChartTimeDatas.
                    findViewById<ChartView>(R.id.chart).setSlideCall(object: ChartView.SlideCall{
                        override fun slideLeft() {
                            if (reportTimeAdapter.data.size <= 7) {
                                return
                            }
                            curPage++
                            println("curPage->" + curPage)
                            if (curPage <= allPage) {
                                setChartTimeDatas()
                            } else {
                                curPage--
                            }
                        }

                        override fun slideRight() {
                            if (reportTimeAdapter.data.size <= 7) {
                                return
                            }
                            curPage--
                            println("curPage->" + curPage)
                            if (curPage >= 1) {
                                setChartTimeDatas()
                            } else {
                                curPage++
                            }
                        }

                    })
                } else {
                    // Type 2 uses the Report shape, so the summary shows a paid amount and a
                    // count, and the chart plots prices.
                    total =
                        Gson().fromJson<Report>(json.getString("total"), Report::class.java)
                    reportAdapter.setList(
                        Gson().fromJson<ArrayList<Report>>(
                            json.getString("list"),
                            object : TypeToken<ArrayList<Report>>() {}.type
                        )
                    )
                    findViewById<TextView>(R.id.tv_money).text =
                        "付款金额：" + total!!.price
                    findViewById<TextView>(R.id.tv_num).text = "笔数：" + total!!.num
                    // As in the duration branch, this reads data[0] with no empty check, so an
                    // empty list ends the update in the catch.
                    findViewById<TextView>(R.id.tv_days).text =
                        "最近" + reportAdapter.data.size + "天付款金额(" + reportAdapter.data[0].dateName + "-" + reportAdapter.data[reportAdapter.data.size - 1].dateName + ")"


                    if (reportAdapter.data.size > 7) {
                        allPage = reportAdapter.data.size / 7
                        if (reportAdapter.data.size % 7 != 0)
                            allPage++
                        for (i in 0..6) {
                            xLabels.add(reportAdapter.data[i].dateName!!)
                            datas.add(reportAdapter.data[i].price!!)
                        }
                    } else {
                        for (i in 0..(reportAdapter.data.size - 1)) {
                            xLabels.add(reportAdapter.data[i].dateName!!)
                            datas.add(reportAdapter.data[i].price!!)
                        }
                    }
                    findViewById<ChartView>(R.id.chart).SetInfo(
                        xLabels,
                        arrayOf("", "100", "200", "300", "400"),
                        datas, ""
                    )

                    // These handlers replace the duration handlers set when an earlier load had a
                    // different type, so swipes always page the list that was filled last.
                    findViewById<ChartView>(R.id.chart).setSlideCall(object: ChartView.SlideCall{
                        override fun slideLeft() {
                            if (reportAdapter.data.size <= 7) {
                                return
                            }
                            curPage++
                            println("curPage->" + curPage)
                            if (curPage <= allPage) {
                                setChartDatas()
                            } else {
                                curPage--
                            }
                        }

                        override fun slideRight() {
                            if (reportAdapter.data.size <= 7) {
                                return
                            }
                            curPage--
                            println("curPage->" + curPage)
                            if (curPage >= 1) {
                                setChartDatas()
                            } else {
                                curPage++
                            }
                        }

                    })
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        })
    }

    /**
     * The screen title comes from the "title" extra and may be null when the extra is missing.
     */
    private fun subjectTitle(): String? {
        return intent.getStringExtra("title")
    }

    /**
     * Read from the intent on every access, default 0; onCreate compares it with 0, while the
     * loaders and tabs compare it with 1.
     */
    val source: Int
        get() = intent.getIntExtra("source", 0)
}
