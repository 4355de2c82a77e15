/*
 * Lets ViewModelProvider build JointDetailVm, whose constructor needs the joint order id. Any
 * other class falls back to the default no-argument creation.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds JointDetailVm for one joint order id (JointAct).
 */
class JointDetailVmFactory(var orderid: Long) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (JointDetailVm::class.java.isAssignableFrom(modelClass)) {
            // Reflects on a constructor that takes a primitive long. JointDetailVm must keep such
            // a constructor, or this throws NoSuchMethodException.
            return modelClass.getConstructor(Long::class.java).newInstance(orderid)
        }
        return super.create(modelClass)
    }
}
