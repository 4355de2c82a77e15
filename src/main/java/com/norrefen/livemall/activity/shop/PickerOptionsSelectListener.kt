/*
 * Joins the three picked levels of an options picker into one string and puts it in the origin
 * EditText. A level adds text only when its list, and the sub-list under the chosen parent, is
 * non-empty; otherwise it adds "".
 */
package com.norrefen.livemall.activity.shop

import android.view.View
import android.widget.EditText
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.norrefen.livemall.R

internal class PickerOptionsSelectListener(private val activity: ProductEditActivity2) : OnOptionsSelectListener {

    /**
     * The three indexes are positions, with options2 taken within the chosen options1 entry and
     * options3 within the chosen pair.
     */
    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, view: View?) {
        //返回的分别是三个级别的选中位置
        val tx = ((if (activity.options1Items.isNotEmpty()) activity.options1Items[options1] else "")
                + (if (activity.options2Items.isNotEmpty() && activity.options2Items[options1].isNotEmpty()) activity.options2Items[options1][options2] else "")
                + (if (activity.options2Items.isNotEmpty() && activity.options3Items[options1].isNotEmpty()
                        && activity.options3Items[options1][options2].isNotEmpty()
                    ) activity.options3Items[options1][options2][options3] else ""))

        // No separator is added, so picks "A", "B", "C" at (0,0,0) give "ABC".
        activity.findViewById<EditText>(R.id.origin).setText(tx)
    }
}
