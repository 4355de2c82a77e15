package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

/**
 * Lets OrderListVm, which has no no-arg constructor, receive its status type when the
 * ViewModelProvider creates it.
 */
class OrderListVmFactory(var type: Int) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (OrderListVm::class.java.isAssignableFrom(modelClass)) {
            try {
                // Int::class.java is the primitive int, so a matching constructor must take a
                // non-null Int.
                return modelClass.getConstructor(Int::class.java).newInstance(type)
            } catch (e: NoSuchMethodException) {
                // All four reflection failures are wrapped the same way, keeping the original
                // exception as the cause.
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
        // Other classes fall back to NewInstanceFactory, which needs a no-arg constructor.
        return super.create(modelClass)
    }
}
