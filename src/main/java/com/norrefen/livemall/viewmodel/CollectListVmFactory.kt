/*
 * Lets ViewModelProvider build a CollectListVm with its type argument, which the default factory
 * cannot do because it needs a no-argument constructor.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

class CollectListVmFactory(var type: Int) :
    ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {

        //返回CollectListVm
        if (CollectListVm::class.java.isAssignableFrom(modelClass)) {

            try {
                // Int::class.java is the primitive int class, so this finds the constructor taking
                // an Int. Any subclass that passes the check above must declare that same
                // constructor.
                return modelClass.getConstructor(Int::class.java).newInstance(type)
            } catch (e: NoSuchMethodException) {
                // Each reflection failure below is rethrown as a RuntimeException that wraps the
                // cause.
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }

        }

        // Any other class goes to NewInstanceFactory, which uses the class's no-argument
        // constructor.
        return super.create(modelClass)

    }

}
