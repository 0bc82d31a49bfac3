/*
 * Top-level helpers: the string extensions forward to StringLib, the math extensions give products
 * and reciprocal trig functions, and the private file and web factories pass the reified type's
 * Java class to FileDelegate and WebDelegate. Because map is file-backed, main reads and parses
 * Map_Test.md when it prints it.
 */
@file:JvmName("LibExtensionsKt")

package com.rentalio.stickytape

import com.rentalio.stickytape.utils.StringLib
import com.rentalio.stickytape.utils.collections.Pair
import java.io.File
import java.net.URL

fun String.remove(remover: String) = StringLib.remove(this, remover)
fun String.multiSplit(vararg splitters: String) = StringLib.multiSplit(this, *splitters)

/**
 * The fold starts at 1.0, so an empty iterable gives 1.0; for example, [2, 3] gives 6.0.
 */
fun <T : Number> Iterable<T>.product() = this.fold(1.0, { x, y -> x * y.toDouble() })

fun <K, V> K.transform(transformation: (K) -> V): V = transformation(this)
fun <K, V> kotlin.Pair<K, V>.toStickyPair() = Pair(this.first, this.second)

fun Math.cot(a: Double) = 1 / Math.tan(a)
fun Math.sec(a: Double) = 1 / Math.cos(a)
fun Math.csc(a: Double) = 1 / Math.sin(a)

fun <T> threadLocal() = ThreadLocalDelegate<T>(null)
fun <T> threadLocal(initial: () -> T) = ThreadLocalDelegate(initial)

var map: Map<String, String> by file("Map_Test.md") { mapOf() }

private inline fun <reified T> file(file: File, defaultValue: () -> T): FileDelegate<T> = FileDelegate(file, T::class.java, defaultValue())
private inline fun <reified T> file(file: String, defaultValue: () -> T): FileDelegate<T> = FileDelegate(File(file), T::class.java, defaultValue())

fun main(args: Array<String>) {
	println(map)
}

private inline fun <reified T> web(url: URL, paramName: String, defaultValue: T, requestMethod: String = "get") =
	WebDelegate(url, requestMethod, paramName, T::class.java, defaultValue)
