/*
 * Builds ShopGoodVm with its type and merchid arguments, which the default no-argument factory
 * cannot supply, and leaves every other view model class to that default.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

class ShopGoodVmFactory(var type: Int,
                        var merchid: Long): ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return when {
            // Subclasses also match here, so each of them must declare a public (Int, Long)
            // constructor, or else NoSuchMethodException is wrapped and thrown.
            ShopGoodVm::class.java.isAssignableFrom(modelClass) ->
                try {
                    // Int::class.java and Long::class.java are primitive int and long, which match
                    // the Kotlin constructor, and the arguments go in type-then-merchid order.
                    modelClass.getConstructor(Int::class.java, Long::class.java).newInstance(type, merchid)
                } catch (e: NoSuchMethodException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: InvocationTargetException) {
                    // InvocationTargetException means the constructor itself threw, and like every
                    // other reflection failure it is rethrown with the cause kept.
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            else -> super.create(modelClass)
        }
    }
}
