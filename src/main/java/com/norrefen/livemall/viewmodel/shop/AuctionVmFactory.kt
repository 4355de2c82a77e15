/*
 * Builds AuctionVm, or a subclass of it, by calling its public constructor that takes a primitive
 * int and passing type; any other class falls through to NewInstanceFactory's no-argument
 * creation. A missing constructor, an access failure, an abstract class or an exception thrown
 * inside the constructor is rethrown as RuntimeException with the cause attached.
 */
package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

class AuctionVmFactory(var type: Int) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>) =
        if (AuctionVm::class.java.isAssignableFrom(modelClass)) {
            try {
                modelClass.getConstructor(Int::class.java).newInstance(type)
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
