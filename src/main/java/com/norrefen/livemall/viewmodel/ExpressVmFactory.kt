/*
 * Lets ViewModelProvider build an ExpressVm from an id and a type. Any other class falls back to
 * the default no-argument factory.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

class ExpressVmFactory(var id: Long, var type: Int) :
    ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {

        if (ExpressVm::class.java.isAssignableFrom(modelClass)) {

            try {
                // Both primitive classes must appear in this order to match ExpressVm(id: Long,
                // type: Int), and newInstance passes id and then type.
                return modelClass.getConstructor(Long::class.java, Int::class.java)
                    .newInstance(id, type)
            } catch (e: NoSuchMethodException) {
                // This catch and the ones below rethrow each reflection failure as a
                // RuntimeException that keeps the cause.
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }

        }

        // Any class that is not an ExpressVm is created by NewInstanceFactory through its
        // no-argument constructor.
        return super.create(modelClass)

    }
}
