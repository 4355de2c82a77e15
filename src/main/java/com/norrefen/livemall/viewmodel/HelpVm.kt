/*
 * Exposes the help-center requests: top categories, then a category's entries by id, then one
 * entry's detail by id.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import com.norrefen.livemall.net.RetrofitHelper

class HelpVm:ViewModel() {

    fun getParentCategory()=RetrofitHelper.service.getHelpTop()

    fun getChildCategory(categoryid:Int)=RetrofitHelper.service.getHelpList(categoryid)

    fun getDetail(helpid:Int)=RetrofitHelper.service.getHelpDetail(helpid)
}
