/*
 * Converts objects to and from JSON text with Gson, reading from strings or files and writing to
 * files. Each call builds its own lenient, pretty-printing Gson, so calls share no state.
 * Serialization goes through ClassObject, which holds the value to encode. Deserialization needs a
 * target class, either passed in explicitly or taken from a reified type parameter.
 */
package com.rentalio.stickytape.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonNull
import java.io.File

object SerializationLib {

    private fun getFromClass(t: Any): ClassObject {
        return ClassObject(t)
    }

    class ClassObject(val obj: Any? = null) {

        /**
         * Pretty printing makes the output span several indented lines instead of one compact
         * line.
         */
        fun toJsonObject(): String {
            val gsonBuilder = GsonBuilder()
                    .setLenient()
                    .setPrettyPrinting()

            val gson = gsonBuilder.create()
            return gson.toJson(obj)
        }

        /**
         * Round-trips the held object through JSON text into type T, so fields are matched by name
         * rather than cast.
         */
        private inline fun <reified T>toClass(): T {
            val gson = Gson()
            val s = this.toJsonObject()
            return gson.fromJson(s, T::class.java)
        }
    }

    @JvmStatic private inline fun <reified T>getFromJson(string: String): T {
        val gsonBuilder = GsonBuilder()
                .setLenient()
                .setPrettyPrinting()

        val gson = gsonBuilder.create()

        return gson.fromJson(string, T::class.java)
    }

    @JvmName("getFromJsonWithClass")
    fun <T> getFromJsonWithClass(string: String, clazz: Class<T>): T {
        val gsonBuilder = GsonBuilder()
                .setLenient()
                .setPrettyPrinting()

        val gson = gsonBuilder.create()

        return gson.fromJson(string, clazz)
    }

    @JvmName("getFromJsonWithClass")
    fun <T> getFromJsonWithClass(string: File, clazz: Class<T>): T {
        val gsonBuilder = GsonBuilder()
                .setLenient()
                .setPrettyPrinting()

        val gson = gsonBuilder.create()

        return gson.fromJson(string.readText(), clazz)
    }

    fun writeFile(any: Any, fileName: String) {
        val obj = getFromClass(any).toJsonObject()
        val file = File(fileName)
        // createNewFile leaves an existing file in place, and writeText then replaces its whole
        // content.
        file.createNewFile()
        file.writeText(obj)
    }

    private inline fun <reified T: Any?>readFile(fileName: String): T? {
        val file = File(fileName)
        // A missing file yields null instead of an exception.
        if(!file.exists()) return null

        val text = file.readText()

        val gsonBuilder = GsonBuilder()
                .setLenient()
                .setPrettyPrinting()

        val gson = gsonBuilder.create()

        return gson.fromJson(text, T::class.java)
    }

    fun toJson(any: Any?): String {
        // Null input gives the JSON literal null.
        if(any == null) return JsonNull.INSTANCE.toString()
        return getFromClass(any).toJsonObject()
    }
}
