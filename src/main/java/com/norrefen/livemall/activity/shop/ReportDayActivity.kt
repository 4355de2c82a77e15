/*
 * Shows a report for one day of live sessions: it reads a start and end time from the launching
 * intent, asks ReportVm for that day's session list, and draws three ChartView charts (chart1 for
 * price, chart2 for concurrent, chart3 for diff) plus three total labels. Each response from the
 * view model is stored in reportDay, and setPrices, setConcurrent and setDiff then fill each
 * chart's first page, work out its y-axis step and attach swipe handlers. The charts show seven
 * entries per page, and swipes move only that chart's page counter before its set…ChartDatas
 * method rebuilds that page from the stored reportDay. The allPage count is shared by all three
 * charts, and the chart views must exist, so subscribe runs only after setContentView.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.entity.shop.ReportDay
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.ReportVm
import com.norrefen.livemall.widget.ChartView
import kotlinx.android.synthetic.main.activity_report_day.*
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The View.OnClickListener implementation has an empty body, so clicks routed here do nothing; the
 * back button uses its own lambda instead.
 */
class ReportDayActivity : ScopedActivity(), View.OnClickListener {
    private val vm: ReportVm by lazy { ViewModelProvider(this).get(ReportVm::class.java) }
    /**
     * The title takes the first ten characters of this extra, so it must be at least ten
     * characters long or substring throws in onCreate.
     */
    private val timeStart by lazy { intent.getStringExtra("timeStart") }
    private val timeEnd by lazy { intent.getStringExtra("timeEnd") }

    /**
     * This is only set inside the observer, and every chart method dereferences it with !!, so
     * none of them may run before the first response arrives.
     */
    private var reportDay: ReportDay? = null
    val sf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    /**
     * This holds the number of seven-entry pages, rounded up. It is written identically by
     * setPrices, setConcurrent and setDiff, and it stays 0 when the list has seven entries or
     * fewer; in that case the swipe handlers return without using it.
     */
    var allPage: Int = 0
    /**
     * Page counters are 1-based and kept separately per chart, so swiping one chart does not move
     * the others.
     */
    var curPricePage = 1
    var curConcurrentPage = 1
    var curDiffPage = 1

    /**
     * The Max field holds the server maximum rounded up to a multiple of 4, and the Eary field
     * holds a quarter of it, which is the y-axis step.
     */
    var priceMax: Int = 0
    var priceEary: Int = 0
    /**
     * The Datas and XLabels lists run in parallel: index i of the labels is the time text for the
     * value at index i.
     */
    var priceDatas = arrayListOf<String>()
    var priceXLabels = arrayListOf<String>()

    var concurrentMax: Int = 0
    var concurrentEary: Int = 0
    var concurrentDatas = arrayListOf<String>()
    var concurrentXLabels = arrayListOf<String>()

    var diffMax: Int = 0
    var diffEary: Int = 0
    var diffDatas = arrayListOf<String>()
    var diffXLabels = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_day)
        // The title is the first ten characters of timeStart followed by a fixed suffix.
        findViewById<TextView>(R.id.subject).text = "${timeStart.substring(0, 10)}直播详情"
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        subscribe()
    }

    override fun subscribe() {
        super.subscribe()
        // Each emission replaces reportDay and redraws all three charts and totals, so the
        // observer may run more than once while the activity lives.
        vm.dayLiveNumList(
            timeStart,
            timeEnd
        )
            .observe(this, ApiObserver {
                this.reportDay = it
                // Only the price lists are cleared here; setPrices then appends the first page
                // into them.
                priceXLabels.clear()
                priceDatas.clear()
                setPrices()
                setConcurrent()
                setDiff()
                // The total must be present in the response, because the !! here throws inside the
                // observer otherwise.
                tv_rd_title1.text = "合计金额:${it.total!!.priceTotal}"
                tv_rd_title2.text = "合计人数:${it.total!!.concurrentTotal}"
                tv_rd_title3.text = "合计时长:${it.total!!.diffTotal}秒"
            })
    }

    /**
     * This rebuilds chart1 for curPricePage using a window of seven list indices. For example,
     * with 10 entries and page 2, start = 7 and end = 13 is clipped to 9, so indices 7..9 give
     * three points. It reuses priceEary from setPrices, so setPrices must have run first. Any
     * exception, such as a null field or a too-short create_time, is printed and leaves the chart
     * as it was.
     */
    private fun setPriceChartDatas() {
        try {
            priceXLabels.clear()
            priceDatas.clear()
            var start = (curPricePage - 1) * 7
            var end = curPricePage * 7 - 1
            // This clips the window to the last valid index so the final, partial page does not
            // read past the list.
            if (reportDay!!.liveList!!.size - 1 <= end) {
                end = reportDay!!.liveList!!.size - 1
            }
            println("start->$start-end->$end->$curPricePage")
            for (i in start..end) {
                // The x label is create_time from character 11 to the end, so each create_time
                // must be at least 11 characters long.
                priceXLabels.add(
                    reportDay!!.liveList!![i]!!.create_time!!.substring(
                        11,
                        reportDay!!.liveList!![i]!!.create_time!!.length
                    )
                )

                priceDatas.add(reportDay!!.liveList!![i]!!.price.toString())
            }
            if (priceXLabels.size > 0) {
                // The y-axis labels are an empty first entry, then one to four steps; for example,
                // priceEary 25 gives "", 25, 50, 75, 100.
                chart1.SetInfo(
                    priceXLabels, arrayOf(
                        "",
                        priceEary.toString(),
                        (priceEary * 2).toString(),
                        (priceEary * 3).toString(),
                        (priceEary * 4).toString()
                    ), priceDatas,
                    ""
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This works like setPriceChartDatas, but it reads each entry's concurrent value, pages by
     * curConcurrentPage and draws chart2 with concurrentEary.
     */
    private fun setConcurrentChartDatas() {
        try {
            concurrentXLabels.clear()
            concurrentDatas.clear()
            var start = (curConcurrentPage - 1) * 7
            var end = curConcurrentPage * 7 - 1
            if (reportDay!!.liveList!!.size - 1 <= end) {
                end = reportDay!!.liveList!!.size - 1
            }
            println("start->$start-end->$end->$curConcurrentPage")
            for (i in start..end) {
                concurrentXLabels.add(
                    reportDay!!.liveList!![i]!!.create_time!!.substring(
                        11,
                        reportDay!!.liveList!![i]!!.create_time!!.length
                    )
                )

                concurrentDatas.add(reportDay!!.liveList!![i]!!.concurrent.toString())
            }
            if (concurrentXLabels.size > 0) {
                chart2.SetInfo(
                    concurrentXLabels, arrayOf(
                        "",
                        concurrentEary.toString(),
                        (concurrentEary * 2).toString(),
                        (concurrentEary * 3).toString(),
                        (concurrentEary * 4).toString()
                    ), concurrentDatas,
                    ""
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This works like setPriceChartDatas, but it reads each entry's diff value, pages by
     * curDiffPage and draws chart3 with diffEary.
     */
    private fun setDiffChartDatas() {
        try {
            diffXLabels.clear()
            diffDatas.clear()
            var start = (curDiffPage - 1) * 7
            var end = curDiffPage * 7 - 1
            if (reportDay!!.liveList!!.size - 1 <= end) {
                end = reportDay!!.liveList!!.size - 1
            }
            println("start->$start-end->$end->$curDiffPage")
            for (i in start..end) {
                diffXLabels.add(
                    reportDay!!.liveList!![i]!!.create_time!!.substring(
                        11,
                        reportDay!!.liveList!![i]!!.create_time!!.length
                    )
                )

                diffDatas.add(reportDay!!.liveList!![i]!!.diff.toString())
            }
            if (diffXLabels.size > 0) {
                chart3.SetInfo(
                    diffXLabels, arrayOf(
                        "",
                        diffEary.toString(),
                        (diffEary * 2).toString(),
                        (diffEary * 3).toString(),
                        (diffEary * 4).toString()
                    ), diffDatas,
                    ""
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This draws the first page of chart1, either indices 0..6 or the whole list when it has seven
     * entries or fewer, and then installs the swipe paging. allPage is the ceiling of size / 7:
     * for 17 entries, 17 / 7 = 2 with remainder 3, so allPage = 3.
     */
    private fun setPrices() {
        if (reportDay!!.liveList!!.size > 7) {
            allPage = reportDay!!.liveList!!.size / 7
            if (reportDay!!.liveList!!.size % 7 != 0) allPage += 1
            for (i in 0..6) {
                priceXLabels.add(
                    reportDay!!.liveList!![i]!!.create_time!!.substring(
                        11,
                        reportDay!!.liveList!![i]!!.create_time!!.length
                    )
                )

                priceDatas.add(reportDay!!.liveList!![i]!!.price.toString())
            }
        } else {
            for (i in 0..reportDay!!.liveList!!.size - 1) {
                priceXLabels.add(
                    reportDay!!.liveList!![i]!!.create_time!!.substring(
                        11,
                        reportDay!!.liveList!![i]!!.create_time!!.length
                    )
                )

                priceDatas.add(reportDay!!.liveList!![i]!!.price.toString())
            }
        }
        // Round the maximum up to a multiple of 4 so the y axis gets four equal steps
        priceMax = reportDay!!.total!!.priceMax
        // Worked example: a priceMax of 10 is stepped up to 12, so priceEary = 3 and the axis
        // reads 3, 6, 9, 12.
        while (priceMax % 4 != 0) {
            priceMax++
        }
        priceEary = priceMax / 4
        // A maximum of 0 gives a step of 0, so the step is forced to 1 and the axis labels read 1
        // to 4 instead of all zeros.
        if (priceEary == 0) priceEary = 1
        // With an empty list, SetInfo is skipped, so chart1 keeps whatever it showed before.
        if (priceXLabels.size > 0) {
            chart1.SetInfo(
                priceXLabels, arrayOf(
                    "",
                    priceEary.toString(),
                    (priceEary * 2).toString(),
                    (priceEary * 3).toString(),
                    (priceEary * 4).toString()
                ), priceDatas,
                ""
            )
        }
        // A left swipe moves to the next page and a right swipe to the previous one. Each handler
        // changes the counter first and undoes the change if it falls outside 1..allPage. For
        // example, with allPage 3 on page 3, a left swipe makes the counter 4, which is reverted
        // to 3 without a redraw. Both handlers do nothing when the list has seven entries or
        // fewer.
        chart1.setSlideCall(object : ChartView.SlideCall {
            override fun slideLeft() {
                if (reportDay!!.liveList!!.size > 7) {
                    curPricePage++
                    println("curPage->$curPricePage")
                    if (curPricePage <= allPage) {
                        setPriceChartDatas()
                    } else {
                        curPricePage--
                    }
                }
            }

            override fun slideRight() {
                if (reportDay!!.liveList!!.size > 7) {
                    curPricePage--
                    println("curPage->$curPricePage")
                    if (curPricePage >= 1) {
                        setPriceChartDatas()
                    } else {
                        curPricePage++
                    }
                }
            }
        })
    }

    /**
     * This repeats setPrices for the concurrent field and chart2. It recomputes allPage from the
     * same list, so the value does not change.
     */
    private fun setConcurrent() {
        if (reportDay!!.liveList!!.size > 7) {
            allPage = reportDay!!.liveList!!.size / 7
            if (reportDay!!.liveList!!.size % 7 != 0) allPage += 1
            for (i in 0..6) {
                concurrentXLabels.add(
                    reportDay!!.liveList!![i]!!.create_time!!.substring(
                        11,
                        reportDay!!.liveList!![i]!!.create_time!!.length
                    )
                )

                concurrentDatas.add(reportDay!!.liveList!![i]!!.concurrent.toString())
            }
        } else {
            for (i in 0..reportDay!!.liveList!!.size - 1) {
                concurrentXLabels.add(
                    reportDay!!.liveList!![i]!!.create_time!!.substring(
                        11,
                        reportDay!!.liveList!![i]!!.create_time!!.length
                    )
                )

                concurrentDatas.add(reportDay!!.liveList!![i]!!.concurrent.toString())
            }
        }
        // Rounding works the same way as for price: a concurrentMax of 7 becomes 8, giving a step
        // of 2 and axis labels 2, 4, 6, 8.
        concurrentMax = reportDay!!.total!!.concurrentMax
        while (concurrentMax % 4 != 0) {
            concurrentMax++
        }
        concurrentEary = concurrentMax / 4
        if (concurrentEary == 0) concurrentEary = 1
        if (concurrentXLabels.size > 0) {
            chart2.SetInfo(
                concurrentXLabels, arrayOf(
                    "",
                    concurrentEary.toString(),
                    (concurrentEary * 2).toString(),
                    (concurrentEary * 3).toString(),
                    (concurrentEary * 4).toString()
                ), concurrentDatas,
                ""
            )
        }
        // The bounds checks use the shared allPage, which is valid here because all three charts
        // page the same list.
        chart2.setSlideCall(object : ChartView.SlideCall {
            override fun slideLeft() {
                if (reportDay!!.liveList!!.size > 7) {
                    curConcurrentPage++
                    println("curPage->$curConcurrentPage")
                    if (curConcurrentPage <= allPage) {
                        setConcurrentChartDatas()
                    } else {
                        curConcurrentPage--
                    }
                }
            }

            override fun slideRight() {
                if (reportDay!!.liveList!!.size > 7) {
                    curConcurrentPage--
                    println("curPage->$curConcurrentPage")
                    if (curConcurrentPage >= 1) {
                        setConcurrentChartDatas()
                    } else {
                        curConcurrentPage++
                    }
                }
            }
        })
    }

    /**
     * This repeats setPrices for the diff field and chart3. The subscribe callback labels the diff
     * total in seconds.
     */
    private fun setDiff() {
        if (reportDay!!.liveList!!.size > 7) {
            allPage = reportDay!!.liveList!!.size / 7
            if (reportDay!!.liveList!!.size % 7 != 0) allPage += 1
            for (i in 0..6) {
                diffXLabels.add(
                    reportDay!!.liveList!![i]!!.create_time!!.substring(
                        11,
                        reportDay!!.liveList!![i]!!.create_time!!.length
                    )
                )

                diffDatas.add(reportDay!!.liveList!![i]!!.diff.toString())
            }
        } else {
            for (i in 0..reportDay!!.liveList!!.size - 1) {
                diffXLabels.add(
                    reportDay!!.liveList!![i]!!.create_time!!.substring(
                        11,
                        reportDay!!.liveList!![i]!!.create_time!!.length
                    )
                )

                diffDatas.add(reportDay!!.liveList!![i]!!.diff.toString())
            }
        }
        // Rounding works the same way as for price: a diffMax of 30 becomes 32, giving a step of
        // 8.
        diffMax = reportDay!!.total!!.diffMax
        while (diffMax % 4 != 0) {
            diffMax++
        }
        diffEary = diffMax / 4
        if (diffEary == 0) diffEary = 1
        if (diffXLabels.size > 0) {
            chart3.SetInfo(
                diffXLabels, arrayOf(
                    "",
                    diffEary.toString(),
                    (diffEary * 2).toString(),
                    (diffEary * 3).toString(),
                    (diffEary * 4).toString()
                ), diffDatas,
                ""
            )
        }
        // Swiping chart3 changes only curDiffPage; the other charts' pages stay where they were.
        chart3.setSlideCall(object : ChartView.SlideCall {
            override fun slideLeft() {
                if (reportDay!!.liveList!!.size > 7) {
                    curDiffPage++
                    println("curPage->$curDiffPage")
                    if (curDiffPage <= allPage) {
                        setDiffChartDatas()
                    } else {
                        curDiffPage--
                    }
                }
            }

            override fun slideRight() {
                if (reportDay!!.liveList!!.size > 7) {
                    curDiffPage--
                    println("curPage->$curDiffPage")
                    if (curDiffPage >= 1) {
                        setDiffChartDatas()
                    } else {
                        curDiffPage++
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View) {}
}
