/*
 * Lets ViewModelProvider build an EvaluateVm with its order id. Other classes go to the default
 * factory.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

class EvaluateVmFactory(var orderid: Long) :
    ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {

        if (EvaluateVm::class.java.isAssignableFrom(modelClass)) {

            try {
                // Long::class.java is the primitive long class, so this matches the
                // EvaluateVm(Long) constructor. Any subclass that passes the check must declare
                // that constructor.
                return modelClass.getConstructor(Long::class.java).newInstance(orderid)
            } catch (e: NoSuchMethodException) {
                // This catch and the ones below wrap each reflection failure in a RuntimeException
                // with the cause attached.
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }

        }

        // Any class that is not an EvaluateVm falls back to NewInstanceFactory and its no-argument
        // construction.
        return super.create(modelClass)

    }
}
