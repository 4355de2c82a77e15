/*
 * Gives a ViewModelProvider MyJointVm instances that carry the status filter, created by
 * reflection through the one-int constructor. Other classes fall back to NewInstanceFactory's
 * no-argument creation.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

class MyJointVmFactory(var status: Int) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (MyJointVm::class.java.isAssignableFrom(modelClass)) {
            try {
                // Int::class.java is the primitive int class, which matches MyJointVm's non-null
                // Int parameter. Each reflection failure below is rethrown as a RuntimeException
                // that names the class.
                return modelClass.getConstructor(Int::class.java).newInstance(status);
            } catch (e: NoSuchMethodException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e);
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e);
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e);
            } catch (e: InvocationTargetException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e);
            }
        }
        return super.create(modelClass);
    }

}
