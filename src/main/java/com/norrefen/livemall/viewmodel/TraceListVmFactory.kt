/*
 * Builds TraceListVm instances that need a type argument, which the default no-argument factory
 * cannot supply. The type is stored once when the factory is built and handed to every TraceListVm
 * it creates.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import java.lang.reflect.InvocationTargetException

class TraceListVmFactory : ViewModelProvider.NewInstanceFactory {

    var type :Int = 0
    constructor(type: Int) : super(){
        this.type = type
    }
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Matches TraceListVm and its subclasses; any other class falls through to the inherited
        // no-argument creation.
        if (TraceListVm::class.java.isAssignableFrom(modelClass)) {
            try {
                // Int::class.java is the primitive int, so the target class needs a public
                // constructor taking a plain Int.
                return modelClass.getConstructor(Int::class.java).newInstance(type)
            } catch (e: NoSuchMethodException) {
                // Reflection failures, including an exception thrown inside the constructor, are
                // rethrown unchecked with the class name.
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
