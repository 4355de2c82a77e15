/*
 * Builds JointListVm or a subclass through its public one-Int constructor with categoryId; other
 * ViewModel classes fall back to NewInstanceFactory's no-argument creation.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class JointListVmFactory(var categoryId: Int) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (JointListVm::class.java.isAssignableFrom(modelClass)) {
            return modelClass.getConstructor(Int::class.java).newInstance(categoryId)
        }
        return super.create(modelClass)
    }
}
