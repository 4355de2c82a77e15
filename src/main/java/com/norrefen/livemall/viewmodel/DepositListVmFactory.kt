/*
 * Builds DepositListVm instances (or subclasses) by calling, through reflection, a constructor
 * that takes a single primitive int and passing it the stored status. Any other ViewModel class
 * falls back to NewInstanceFactory's no-argument creation.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import java.lang.reflect.InvocationTargetException

class DepositListVmFactory(var status: Int) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (DepositListVm::class.java.isAssignableFrom(modelClass)) {
            return try {
                // Needs a public constructor whose only parameter is a primitive int. Otherwise
                // NoSuchMethodException is raised and rethrown below as RuntimeException.
                modelClass.getConstructor(Int::class.javaPrimitiveType).newInstance(status)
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
