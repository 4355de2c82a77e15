/*
 * Supplies the category id to ShopListVm, which has no no-argument constructor, and passes every
 * other class to NewInstanceFactory.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

class ShopListVmFactory(var categoryid: Int): ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return when {
            // Any subclass of ShopListVm also takes this path and needs its own public single-Int
            // constructor.
            ShopListVm::class.java.isAssignableFrom(modelClass) ->
                try {
                    // Int::class.java is primitive int, which matches the Kotlin Int parameter, so
                    // a constructor taking a boxed Integer would not be found.
                    modelClass.getConstructor(Int::class.java).newInstance(categoryid)
                } catch (e: NoSuchMethodException) {
                    // Each reflection failure becomes a RuntimeException that names the class and
                    // keeps the original exception as its cause.
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: InvocationTargetException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            else -> super.create(modelClass)
        }
    }
}
