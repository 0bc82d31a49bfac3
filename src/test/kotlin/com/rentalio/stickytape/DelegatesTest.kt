/*
 * Tests the property delegates and extension functions of the package. FileDelegate is checked to
 * give its default when the file is absent, to parse the JSON file again on every read and to
 * write it on every assignment, including a collection value that keeps saving later changes.
 * threadLocal is checked to keep a separate value per thread, each starting from its initializer.
 */
package com.rentalio.stickytape

import com.rentalio.stickytape.utils.SerializationLib
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.io.File
import kotlin.concurrent.thread

class DelegatesTest {

    @Test
    fun fileDelegate() {
        // The file is deleted first so the first read finds no file and must give the default map.
        val file = File("delegate.json").apply { delete() }
        var map: Map<String, String> by FileDelegate(file, Map::class.java as Class<Map<String, String>>, mapOf("default" to "1"))
        assertEquals(mapOf("default" to "1"), map)
        file.writeText("""{"a": "b"}""")
        assertEquals(mapOf("a" to "b"), map)
        // every read parses the file again
        file.writeText("""{"c": "d"}""")
        assertEquals(mapOf("c" to "d"), map)
        map = mapOf("e" to "f")
        assertEquals(mapOf("e" to "f"), SerializationLib.getFromJsonWithClass(file, Map::class.java))

        // The same file is now read as a MutableCollection; after the assignment, adding "b" to
        // the value read back is expected to update the file by itself.
        var names: MutableCollection<String> by FileDelegate(file, MutableCollection::class.java as Class<MutableCollection<String>>, mutableListOf())
        names = mutableListOf("a")
        val read = names
        read.add("b")
        assertEquals(listOf("a", "b"), SerializationLib.getFromJsonWithClass(file, List::class.java))
        // the autosaving wrapper is stored as its inner collection
        names = read
        assertEquals(listOf("a", "b"), SerializationLib.getFromJsonWithClass(file, List::class.java))
        assertEquals(listOf("a", "b"), names.toList())
        file.delete()
    }

    private class Holder {
        /**
         * counter reads as 5 in any thread that has not set it; name has no initializer and reads
         * as null.
         */
        var counter: Int by threadLocal { 5 }
        var name: String? by threadLocal<String?>()
    }

    @Test
    fun threadLocalDelegate() {
        val holder = Holder()
        assertNull(holder.name)
        holder.counter = 7
        holder.name = "main"
        var seen: List<Any?> = listOf()
        // join waits for the other thread, so seen holds what that thread read: the initial 5 and
        // null, not the main thread's 7 and "main".
        thread { seen = listOf(holder.counter, holder.name) }.join()
        assertEquals(listOf(5, null), seen)
        assertEquals(7, holder.counter)
        assertEquals("main", holder.name)
    }

    @Test
    fun extensions() {
        // remove drops every occurrence, so both b's of "abcb" go and "ac" is left.
        assertEquals("ac", "abcb".remove("b"))
        assertEquals(listOf("a", "b", "c"), "a,b;c".multiSplit(",", ";"))
        assertEquals(6.0, listOf(2, 3).product())
        // product returns a Double, and an empty list gives 1.0, the empty product.
        assertEquals(1.0, listOf<Int>().product())
        assertEquals("6", 3.transform { (it * 2).toString() })
    }
}
