/*
 * Lets a ViewModelProvider build RecordListVm, which needs a type argument, by passing the stored
 * type to its Int constructor through reflection. Any other class falls back to the default no-arg
 * creation.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import java.lang.reflect.InvocationTargetException

class RecordListVmFactory(var type: Int): ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (RecordListVm::class.java.isAssignableFrom(modelClass))  {
            try {
                // Int::class.java is the primitive int, which matches the Kotlin constructor's Int
                // parameter. A subclass without such a constructor causes a NoSuchMethodException,
                // which is rethrown with the class name.
                val constructor = modelClass.getConstructor(Int::class.java)
                return constructor.newInstance(type) as T
            } catch (e : NoSuchMethodException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e : InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e : InvocationTargetException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
        return super.create(modelClass)
    }
}
