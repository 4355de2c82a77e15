package com.norrefen.livemall.activity.shop

import android.graphics.Color
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fills the activity's three linked picker lists and builds its options picker from them.
 */
class PickerInitializer(private val activity: ProductEditActivity2) {

    /**
     * Each call appends another copy of the data, so the lists grow if this runs more than once.
     */
    suspend fun initPicker() {
        // Only the list filling runs on IO. The picker is built after withContext returns, on the
        // caller's dispatcher.
        withContext(Dispatchers.IO) {
            //添加第一级数据源 省份
            activity.options1Items.apply {
                add(ProvinceEntity("北京", 0))
            }

            //添加第二级数据源 城市
            activity.options2Items.apply {
                // Second level is indexed like the first: entry 0 holds the cities of province 0.
                add(ArrayList<CityEntity>().apply {
                    add(CityEntity("北京", 101))
                })
            }

            //添加第三级数据源 县
            activity.options3Items.apply {
                // Third level holds one district list, at index 0, matching the single city above.
                add(ArrayList<DistictEntity>().apply {
                    listOf(
                            DistictEntity("东城区", 102),
                            DistictEntity("西城区", 103),
                            DistictEntity("朝阳区", 104),
                            DistictEntity("丰台区", 105),
                            DistictEntity("石景山区", 106),
                            DistictEntity("海淀区", 107),
                            DistictEntity("门头沟区", 108),
                            DistictEntity("房山区", 109),
                            DistictEntity("通州区", 110),
                            DistictEntity("顺义区", 111),
                            DistictEntity("昌平区", 112),
                            DistictEntity("大兴区", 113),
                            DistictEntity("怀柔区", 114),
                            DistictEntity("平谷区", 115),
                            DistictEntity("延庆区", 116),
                    ).forEach { district ->
                        add(district)
                    }
                })
            }
        }

        //创建选项选择器
        activity.pvOptions = OptionsPickerBuilder(activity, InitPickerOptionsSelectListener(this)
        )
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(16)
                .build()
        //绑定选项选择器数据源
        activity.pvOptions.setPicker(activity.options1Items, activity.options2Items, activity.options3Items)
    }
}
