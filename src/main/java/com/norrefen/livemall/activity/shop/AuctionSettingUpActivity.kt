/*
 * Collects auction listing settings for the product ids passed in the "idssel" extra and submits
 * them. Three lazily built pickers write their choices into shared fields (upType, curSelIndex,
 * beginTime) and into the visible text views. The publish handler checks that those text views are
 * filled, builds start and end strings in "yyyy-MM-dd HH:00:00" form, and calls vm.updGoodStateJP.
 * Start is the current hour or the picked hour, depending on upType, and end is start plus the
 * chosen number of hours. A 200 code closes the screen; any other code shows the server message.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.viewmodel.shop.ProductListVm
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class AuctionSettingUpActivity : ScopedActivity() {

    /**
     * Read from the launching intent on every access and null when the extra is absent; publish
     * dereferences it with !!, so a null here ends in an exception at submit.
     */
    val idssel: String?
        get() {
            return intent.getStringExtra("idssel")
        }

    internal val vm: ProductListVm by lazy {
        return@lazy ViewModelProvider(this).get(ProductListVm::class.java)
    }

    /**
     * Holds the type picker's index, so 0 means immediate and 1 means scheduled, matching the
     * order of types.
     */
    var upType:Int=0;//立即上架 or 定时上架
    var types: List<String>? = null;

    /**
     * timeDurationShow and timeDurationValue are parallel lists: the same curSelIndex picks the
     * label shown and the hours added to the start.
     */
    var timeDurationShow:List<String>? = null;
    var timeDurationValue:List<Int>? = null;
    /**
     * Set only by the time picker and already padded to seconds, for example "yyyy-MM-dd
     * 09:00:00".
     */
    var beginTime:String="";
    private var endTime:String="";
    var curSelIndex:Int=0;
    /**
     * Hour precision: formatting through it drops minutes and seconds, which is why every caller
     * appends ":00:00".
     */
    val sf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH",Locale.CHINA)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auction_set_up)

        println("idssel->" + idssel)
        timeDurationValue= listOf(6,12,24,48,72);
        timeDurationShow= listOf("6小时","12小时","24小时","48小时","72小时");


        findViewById<TextView>(R.id.subject).setText("竞拍设置")
        findViewById<TextView>(R.id.operate).setText("发布")
        findViewById<TextView>(R.id.operate).visibility = View.VISIBLE

        findViewById<FrameLayout>(R.id.back).setOnClickListener(View.OnClickListener { finish();  })


        types = listOf("立即上架", "定时上架")

        //弹出选择上架类型
        findViewById<TextView>(R.id.tv_up_type).setOnClickListener(View.OnClickListener {
            // The options are set on every open, and the current upType is preselected so
            // reopening shows the last choice.
            pvType.setPicker(types)
            pvType.setSelectOptions(upType);
            pvType.show(it)
        })
        //选择时长
        findViewById<TextView>(R.id.tv_up_duration).setOnClickListener(View.OnClickListener {
            pvTimeDuration.setPicker(timeDurationShow);
            println("curSelIndex-1->"+curSelIndex)
            pvTimeDuration.setSelectOptions(curSelIndex)
            pvTimeDuration.show()
        })

        //选择上架时间
        findViewById<TextView>(R.id.tv_time_set).setOnClickListener(View.OnClickListener {

            // Checks the type label rather than upType, because upType defaults to 0 before
            // anything is chosen.
            if (findViewById<TextView>(R.id.tv_up_type).text.isNullOrBlank()) {
                val toast = Toast.makeText(this, "请选择优上架方式", Toast.LENGTH_SHORT);
                toast.show();
                return@OnClickListener
            }
            pvTime.show(it)
        })

        findViewById<TextView>(R.id.operate).setOnClickListener(View.OnClickListener {

            if(findViewById<TextView>(R.id.tv_up_type).text.isNullOrBlank()){
                val toast = Toast.makeText(this, "请选择优上架方式", Toast.LENGTH_SHORT);
                toast.show();
                return@OnClickListener
            }
            // This label stays blank until the duration picker fires, so past this check
            // curSelIndex always comes from a user pick.
            if(findViewById<TextView>(R.id.tv_up_duration).text.isNullOrBlank()){
                val toast = Toast.makeText(this, "请选择竞拍时长", Toast.LENGTH_SHORT);
                toast.show();
                return@OnClickListener
            }
            var start:String=""
            var end:String=""


            //定时上架
            if(upType==1) {
                // The time row is visible only in scheduled mode, and an empty label means
                // beginTime is still blank.
                if(findViewById<TextView>(R.id.tv_time_set).text.isNullOrBlank()){
                    val toast = Toast.makeText(this, "请选择上架时间", Toast.LENGTH_SHORT);
                    toast.show();
                    return@OnClickListener
                }

                val now=Date();

                //获取开始时间，根据竞拍时长，转换成结束时间
                var d1: Date? =sf.parse(beginTime);
                //定义一个接受时间的calendar
                val calendar: Calendar = GregorianCalendar()
                calendar.setTime(d1)
                // sf.parse reads only the leading "yyyy-MM-dd HH" and ignores the ":00:00" suffix.
                // Calendar.add rolls over days, so a 22:00 start plus 6 hours gives 04:00 on the
                // next day.
                calendar.add(Calendar.HOUR,timeDurationValue!!.get(curSelIndex!!))

                val d3:Date = calendar.getTime();
                end=sf.format(d3) + ":00:00";

                start=beginTime;

                //如果上架时间小于当前时间
                if(SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA).format(now).compareTo(beginTime)>0)
                {
                    val toast = Toast.makeText(this, "上架时间不能小于当前时间", Toast.LENGTH_SHORT);
                    toast.show();
                    return@OnClickListener
                }
                println("开始时间->" + beginTime + "-结束时间->" + end)

            }
            else{
                // Truncates now to the hour, so 14:25 gives a start of 14:00:00, and a 24-hour
                // duration then gives 14:00:00 on the next day.
                val nowDate =Date();
                start=sf.format(nowDate) + ":00:00";

                //获取开始时间，根据竞拍时长，转换成结束时间
                var d1: Date? =sf.parse(start);
                //定义一个接受时间的calendar
                val calendar: Calendar = GregorianCalendar()
                //设置源时间
                calendar.setTime(d1)

                calendar.add(Calendar.HOUR,timeDurationValue!!.get(curSelIndex!!))

                val d3:Date = calendar.getTime();
                end=sf.format(d3) + ":00:00";
                println("开始时间->" + start + "-结束时间->" + end)
            }
            println("ids->" + idssel + "-start-" + start + "-end-" + end)

            // Each tap registers a new observer on the returned result, bound to this activity's
            // lifecycle.
            vm.updGoodStateJP(idssel!!,1,1,start,end).observe(this@AuctionSettingUpActivity, Observer<ApiResponse<Any>> { it ->

                if (it.code == 200) {
                    val toast = Toast.makeText(this, "上架成功", Toast.LENGTH_SHORT);
                    toast.show();
                    finish();
                } else {
                    // msg is forced non-null, so a failure response without a message throws here
                    // instead of showing a toast.
                    val toast = Toast.makeText(this, it.msg!!, Toast.LENGTH_SHORT);
                    toast.show();
                }
            })

        })
    }

    /**
     * Built on first use, after setContentView, because it looks up layout_asu_parent to host the
     * picker.
     */
    private val pvType: OptionsPickerView<Any> by lazy {
        //listener 是选择后的回调函数
        val p: OptionsPickerView<Any> =
            OptionsPickerBuilder(this@AuctionSettingUpActivity,
                object : OnOptionsSelectListener{
                    override fun onOptionsSelect(
                        p1: Int,
                        p2: Int,
                        p3: Int,
                        v: View?
                    ) {
                        //返回的分别是三个级别的选中位置
                        findViewById<TextView>(R.id.tv_up_type).text=types!![p1]
                        upType=p1;
                        // Index 0 (immediate) hides the scheduled-time row and its divider, and
                        // index 1 shows them; beginTime is left as it was.
                        if(p1==0){
                            findViewById<View>(R.id.v_time_set).visibility = View.GONE

                            findViewById<LinearLayout>(R.id.ll_time_set).visibility = View.GONE
                        }
                        else{
                            findViewById<View>(R.id.v_time_set).visibility = View.VISIBLE

                            findViewById<LinearLayout>(R.id.ll_time_set).visibility = View.VISIBLE
                        }
                    }
                })
                .setDecorView(findViewById<View>(R.id.layout_asu_parent) as RelativeLayout)
                .build()
        p
    }

    private val pvTimeDuration: OptionsPickerView<Any> by lazy {
        //listener 是选择后的回调函数
        val p: OptionsPickerView<Any> =
            OptionsPickerBuilder(this@AuctionSettingUpActivity,
                object : OnOptionsSelectListener{
                    override fun onOptionsSelect(
                        p1: Int,
                        p2: Int,
                        p3: Int,
                        v: View?
                    ) {
                        //返回的分别是三个级别的选中位置
                        curSelIndex=p1;
                        println("curSelIndex-2->"+curSelIndex)
                        // Shows the label at the same index whose hours publish will add.
                        findViewById<TextView>(R.id.tv_up_duration).text=timeDurationShow!![curSelIndex]
                    }
                })
                .setDecorView(findViewById<View>(R.id.layout_asu_parent) as RelativeLayout)
                .build()
        p
    }

    private val pvTime: TimePickerView by lazy {
        /*
        时间选择器 (带选中时间)
        精确到小时
         */
        //控制时间范围

        val startDate: Calendar = Calendar.getInstance();
        // Selectable range runs from the moment the picker is first built to 60 days later; it is
        // fixed at that first build.
        val endDate: Calendar = Calendar.getInstance();
        endDate.add(Calendar.DATE, 60);

        //time 是用户选择后的时间
        val p:TimePickerView= TimePickerBuilder(this@AuctionSettingUpActivity,
            object : OnTimeSelectListener {
                override fun onTimeSelect(
                    time: Date?,
                    v: View?
                ) {
                    // Minutes and seconds are not selectable, so sf truncates the picked time to
                    // the hour before the suffix is appended.
                    beginTime=sf.format(time)+":00:00";

                    findViewById<TextView>(R.id.tv_time_set).text = beginTime
                }
            })
            .setRangDate(startDate,endDate)
            .setType(booleanArrayOf(true,true,true, true, false, false))
            .build()
        p
    }


}
