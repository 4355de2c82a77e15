/*
 * Builds view models for a ViewModelProvider. LiveVm, or any subclass of it, gets the stored id
 * through its one-argument constructor, found by reflection. Every other class falls back to the
 * parent factory's no-argument creation.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

class LiveVmFactory(var id: Long) :  ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (LiveVm::class.java.isAssignableFrom(modelClass)) {
            try {
                // Long::class.java is the primitive long class, so only a constructor with a
                // non-null Long parameter matches. Each reflection failure below is rethrown as a
                // RuntimeException that names the class.
                return modelClass.getConstructor(Long::class.java).newInstance(id);
            } catch (e: NoSuchMethodException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e);
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e);
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e);
            } catch (e: InvocationTargetException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e);
            }
        }
       return super.create(modelClass);
    }
}
