/*
 * Supplies ImpressionVm with its merchant id by reflection, since the default factory only calls
 * no-argument constructors.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

class ImpressionVmFactory(var merchid: Long) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Matches ImpressionVm or a subclass; any other class is handed to NewInstanceFactory.
        if (ImpressionVm::class.java.isAssignableFrom(modelClass)) {
            return try {
                // Looks up a constructor taking a primitive long, which is how ImpressionVm's Long
                // parameter appears to Java.
                modelClass.getConstructor(Long::class.java).newInstance(merchid)
            } catch (e: NoSuchMethodException) {
                // All four reflection failures are wrapped the same way with the class name.
                throw RuntimeException("Cannot create an instance of " + modelClass, e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of " + modelClass, e)
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of " + modelClass, e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException("Cannot create an instance of " + modelClass, e)
            }
        }
        return super.create(modelClass)
    }
}
