/*
 * Creates ChippedListVm, or any subclass, through its public constructor taking a primitive int,
 * handing it status; other classes go to NewInstanceFactory's no-argument creation. Each
 * reflection failure, whether no such constructor, no access, an abstract class or an exception
 * from the constructor itself, surfaces as a RuntimeException carrying the cause.
 */
package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

class ChippedListVmFactory(var status: Int) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>) =
        if (ChippedListVm::class.java.isAssignableFrom(modelClass)) {
            try {
                modelClass.getConstructor(Int::class.java).newInstance(status)
            } catch (e: NoSuchMethodException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        } else super.create(modelClass)
}
