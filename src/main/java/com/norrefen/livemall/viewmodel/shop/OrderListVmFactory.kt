/*
 * Builds OrderListVm with the type given to the factory, which the default no-argument creation
 * could not supply.
 */
package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import java.lang.reflect.InvocationTargetException

class OrderListVmFactory(var type: Int) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Subclasses of OrderListVm also match here, so they too need a public constructor taking
        // a primitive int.
        if (OrderListVm::class.java.isAssignableFrom(modelClass)) {
            try {
                return modelClass.getConstructor(Int::class.java).newInstance(type)
            } catch (e: NoSuchMethodException) {
                // All reflection failures are wrapped the same way, so the cause must be read from
                // the wrapped exception.
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
        // Any other class goes to NewInstanceFactory, which needs a no-argument constructor.
        return super.create(modelClass)
    }
}
