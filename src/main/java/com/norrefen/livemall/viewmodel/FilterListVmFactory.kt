/*
 * Builds FilterListVm with its parent category id, which the default no-argument factory cannot
 * pass. A class assignable to FilterListVm is made through its public single-Int constructor with
 * pid. Reflection failures are wrapped in RuntimeException, and any other class goes to the
 * default factory.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import java.lang.reflect.InvocationTargetException

class FilterListVmFactory(var pid:Int) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (FilterListVm::class.java.isAssignableFrom(modelClass)) {
            return try {
                // A subclass with no public (Int) constructor ends here with
                // NoSuchMethodException.
                modelClass.getConstructor(Int::class.java)
                    .newInstance(pid)
            } catch (e: NoSuchMethodException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
        return super.create(modelClass)
    }
}
