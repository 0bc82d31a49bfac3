/*
 * Backs a property with an HTTP endpoint: reads parse the downloaded body as JSON into clazz, and
 * writes send the value's JSON as paramName.
 */
package com.rentalio.stickytape

import com.rentalio.stickytape.utils.SerializationLib
import com.rentalio.stickytape.utils.WebLib
import org.apache.commons.io.IOUtils
import java.io.StringWriter
import java.net.URL
import kotlin.reflect.KProperty

class WebDelegate<T>(val url: URL, val requestMethod: String, val paramName: String, val clazz: Class<T>, val defaultValue: T) {
	
	operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
		
		val writer = StringWriter()
		// Download errors are not caught here; only parsing failures fall back to defaultValue.
		WebLib.loadHttps(url, true).use { IOUtils.copy(it, writer) }
		val theString = writer.toString()
		
		try {
			return SerializationLib.getFromJsonWithClass(theString, clazz)
		} catch (e: Exception) {
			return defaultValue
		}
	}
	
	operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
		val json = SerializationLib.toJson(value)
		
		// The match ignores case, and any other method sends nothing.
		when (requestMethod.lowercase()) {
			"get"  -> WebLib.sendGetRequest(url, paramName, json)
			"post" -> WebLib.sendPostRequest(url, paramName, json)
		}
	}
	
}
