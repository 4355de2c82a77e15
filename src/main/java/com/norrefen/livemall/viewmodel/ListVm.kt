package com.norrefen.livemall.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Base of the paged lists: subclasses switchMap [page] to their request and reset the flags when
 * the answer arrives. [hasMore] is set by the subclass from the size of the last page.
 */
open class ListVm : ViewModel() {
    val startPage = 1
    val page = MutableLiveData<Int>()
    val refreshing = MutableLiveData<Boolean>()
    val moreLoading = MutableLiveData<Boolean>()
    val hasMore = MutableLiveData<Boolean>()

    fun refresh() {
        page.value = startPage
        refreshing.value = true
    }

    /**
     * Does nothing unless the last page was full; an unset page counts as startPage.
     */
    fun loadMore() {
        if (hasMore.value == true && moreLoading.value != true) {
            page.value = (page.value ?: startPage) + 1
            moreLoading.value = true
        }
    }
}
