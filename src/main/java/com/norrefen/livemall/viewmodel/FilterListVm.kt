/*
 * Drives two paged good lists for one parent id pid, plus that id's child labels and the material
 * list. The auction list follows the inherited page, and the buyout list follows page_. Each page
 * change sends a new request that reads the filter fields as they are at that moment. Each mapped
 * response clears that list's refreshing and loading flags and sets its hasMore flag.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap

import com.norrefen.livemall.net.ApiService.Companion.PAGESIZE
import com.norrefen.livemall.net.RetrofitHelper

class FilterListVm(pid:Int):ListVm(){
    val page_ = MutableLiveData<Int>()
    val refreshing_ = MutableLiveData<Boolean>()
    val moreLoading_ = MutableLiveData<Boolean>()
    val hasMore_ = MutableLiveData<Boolean>()
    // auction goods ("1"), paged by the shared page
    val auctionList=page.switchMap {
        RetrofitHelper.service.getFilterGoodList(categoryid,goodname,lowprice,topprice, pid,material,sorttype, sortway,"1",isauction,refund,isquality,postage,isdirect,isoem,it)
    }

    val auctionPage=auctionList.map {
        refreshing.value=false
        moreLoading.value=false
        // Paging goes on only after a successful, non-null, full page: with PAGESIZE at 20, a
        // reply of 20 items allows another load, and 19 ends paging.
        hasMore.value=(it.code==200&&it.data!=null&&it.data!!.size>=PAGESIZE)
        it
    }
    // buyout goods ("0"), paged by page_
    val buyoutList=page_.switchMap {
        RetrofitHelper.service.getFilterGoodList(categoryid,goodname, lowprice, topprice,pid, material,sorttype, sortway,"0",isauction,refund,isquality,postage,isdirect,isoem,it)
    }

    val buyoutPage=buyoutList.map {
        refreshing_.value=false
        moreLoading_.value=false
        hasMore_.value=(it.code==200&&it.data!=null&&it.data!!.size>=PAGESIZE)
        it
    }

    val labelList=liveData {
        emit( RetrofitHelper.service.getChildCategory(pid))
    }
    fun loadMore_(){
        // This skips when no page is left or a load is in flight, so repeated triggers can't ask
        // for the same page twice; a null page_ counts as startPage.
        if (hasMore_.value == true && moreLoading_.value != true) {
            page_.value = (page_.value ?: startPage) + 1
            moreLoading_.value = true
        }
    }
    fun refresh_(){
        page_.value=startPage
        refreshing_.value = true
    }

    val materialList=RetrofitHelper.service.getFilterMaterial()
    /**
     * These are read only when a request fires, so set them before changing a page value.
     */
    var categoryid:Int=0;
    var sorttype:Int=1;
    var sortway:String="up";
    var topprice:String="";
    var lowprice:String="";
    var material:String="";
    var label:String="";
    var goodname:String="";
    var isauction:String="";
    var refund:String="";
    var isquality:String="";
    var postage:String="";
    var isdirect:String="";
    var isoem:String="";

}
