/*
 * Backs a delegated property with a JSON file: each read reparses the file into clazz, and each
 * write serializes the value and overwrites the whole file. On write, an instance of
 * CollectionsLib's CollectionWrapper is serialized through its delegate field instead of itself.
 */
package com.rentalio.stickytape

import com.rentalio.stickytape.utils.SerializationLib
import com.rentalio.stickytape.utils.collections.CollectionsLib
import java.io.File
import kotlin.reflect.KProperty

class FileDelegate<T>(val file: File, val clazz: Class<T>, val defaultValue: T) {
	
	operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
		try {
			val value = SerializationLib.getFromJsonWithClass(file.readText(), clazz)
			if (value is Collection<*>) {
				// collections are wrapped so they save themselves to the file
				return CollectionsLib.getAutosavingCollection(value, file) as? T ?: value
			}
			return value
		} catch(e: Exception) {
			// A missing, unreadable or unparsable file yields defaultValue, which is not written
			// back.
			return defaultValue
		}
	}
	
	operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
		val wrapperClass = Class.forName("com.rentalio.stickytape.utils.collections.CollectionsLib${'$'}CollectionWrapper")
		if (value?.javaClass == wrapperClass) {
			val json = SerializationLib.toJson(wrapperClass.getDeclaredField("delegate").apply { isAccessible = true }.get(value))
			file.writeText(json)
		} else {
			val json = SerializationLib.toJson(value)
			file.writeText(json)
		}
		
	}
}
