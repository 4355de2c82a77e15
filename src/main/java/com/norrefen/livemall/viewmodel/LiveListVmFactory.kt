/*
 * Builds LiveListVm or a subclass through its public one-Int constructor with categoryId, as
 * JointListVmFactory does; other classes use NewInstanceFactory's no-argument creation.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LiveListVmFactory(var categoryId: Int) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (LiveListVm::class.java.isAssignableFrom(modelClass)) {
            return modelClass.getConstructor(Int::class.java).newInstance(categoryId)
        }
        return super.create(modelClass)
    }
}
