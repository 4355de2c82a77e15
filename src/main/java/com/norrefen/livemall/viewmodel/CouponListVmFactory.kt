/*
 * Builds CouponListVm instances with a given status by calling their single-Int constructor
 * through reflection, and leaves every other ViewModel class to the default no-argument creation.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

class CouponListVmFactory(var status :Int) : ViewModelProvider.NewInstanceFactory(){
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (CouponListVm::class.java.isAssignableFrom(modelClass)) {
            try {
                // Kotlin's Int parameter is a primitive int on the JVM, so the lookup needs
                // javaPrimitiveType; a subclass without an (int) constructor ends in
                // NoSuchMethodException.
                return modelClass.getConstructor(Int::class.javaPrimitiveType).newInstance(status);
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
