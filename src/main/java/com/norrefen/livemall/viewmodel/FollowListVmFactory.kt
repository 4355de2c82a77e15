/*
 * Builds FollowListVm with its type, which the default no-argument factory cannot pass. A class
 * assignable to FollowListVm is made through its public single-Int constructor with type. Each
 * reflection failure is rethrown as RuntimeException, and any other class goes to the default
 * factory.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import java.lang.reflect.InvocationTargetException

class FollowListVmFactory(var type:Int) :ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (FollowListVm::class.java.isAssignableFrom(modelClass)) {
            return try {
                // A subclass with no public (Int) constructor fails here with
                // NoSuchMethodException.
                modelClass.getConstructor(Int::class.java)
                    .newInstance(type)
            } catch (e: NoSuchMethodException) {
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
