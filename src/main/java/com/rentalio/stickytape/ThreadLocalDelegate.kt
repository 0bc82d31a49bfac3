/*
 * Keeps a property's value per thread, so each thread reads only what it set.
 */
package com.rentalio.stickytape

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ThreadLocalDelegate<T>(initial: (() -> T)?) : ReadWriteProperty<Any, T> {
	/**
	 * With no initializer, a thread that never set the value reads null; otherwise the initializer
	 * runs on that thread's first read.
	 */
	private val local = if (initial == null) ThreadLocal<T>() else ThreadLocal.withInitial(initial)
	
	override fun getValue(thisRef: Any, property: KProperty<*>): T {
		return local.get()
	}
	
	override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
		local.set(value)
	}
	
}
