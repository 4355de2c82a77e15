/*
 * Supplies a ViewModelProvider with MerchVm instances bound to merchId, created by reflection
 * through the one-Long constructor. Any other class goes to NewInstanceFactory, which needs a
 * public no-argument constructor.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

class MerchVmFactory(var merchId: Long) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts subclasses of MerchVm. A subclass must declare its own
        // Long constructor, or creation fails here with a RuntimeException.
        if (MerchVm::class.java.isAssignableFrom(modelClass)) {
            try {
                return modelClass.getConstructor(Long::class.java).newInstance(merchId);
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
