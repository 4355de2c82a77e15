/*
 * Creates VideoListVm with the category id given to the factory, since VideoListVm has no
 * no-argument constructor for the default factory to call.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import java.lang.reflect.InvocationTargetException

class VideoListVmFactory(var categoryId: Int) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Only VideoListVm and its subclasses take this path; other classes use the inherited
        // no-argument creation.
        if (VideoListVm::class.java.isAssignableFrom(modelClass)) {
            try {
                // Looks up a public constructor taking a primitive int and passes categoryId to
                // it.
                return modelClass.getConstructor(Int::class.java).newInstance(categoryId)
            } catch (e: NoSuchMethodException) {
                // Any reflection failure, including an exception from the constructor itself,
                // becomes an unchecked exception naming the class.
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
