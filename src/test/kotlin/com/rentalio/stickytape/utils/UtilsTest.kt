/*
 * Tests the utility libraries one area per method: string tokenizing, collection builders and the
 * autosaving collection, JSON serialization and path lookup, ImgurObject parsing, drawing and
 * scaling through GraphicsLib and ImageBuilder, thread and timer helpers, DebugLib level filtering
 * and ReflectionLib field access. Tests that write files use the working directory and delete the
 * files at the end. The drawing checks compare exact pixel colours at given coordinates, so they
 * depend on the image sizes and positions used.
 */
package com.rentalio.stickytape.utils

import com.google.gson.JsonParser
import com.rentalio.stickytape.StickyLib
import com.rentalio.stickytape.toStickyPair
import com.rentalio.stickytape.utils.collections.CollectionsLib
import com.rentalio.stickytape.utils.collections.Pair
import com.rentalio.stickytape.utils.imgur.ImgurObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.awt.Color
import java.awt.Dimension
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.ArrayDeque
import java.util.Stack
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

class UtilsTest {

    /**
     * Counts every pixel whose RGB equals the colour exactly, column by column; shaded edge pixels
     * in other colours are not counted.
     */
    private fun colouredPixels(image: BufferedImage, colour: Color) =
            (0 until image.width).sumOf { x -> (0 until image.height).count { y -> image.getRGB(x, y) == colour.rgb } }

    @Test
    fun strings() {
        assertEquals("ac", StringLib.remove("abcb", "b"))
        assertEquals(listOf("a", "b", "c", "d"), StringLib.multiSplit("a,b;c,d", ",", ";"))
        assertTrue(StringLib.isDouble("-2.5e3"))
        assertFalse(StringLib.isDouble("2x"))
        // A lambda, so each retokenize call gets its own new mutable list.
        val operators = { mutableListOf("+", "-", "*", "(", ")", "max") }
        // Numbers, including the decimal 3.5, stay whole tokens, and each listed operator becomes
        // a token of its own.
        assertEquals(listOf("12", "+", "3.5", "*", "(", "4", "-", "1", ")"), StringLib.retokenize("12+3.5*(4-1)", operators()))
        // a comma right after a digit ends the number and is dropped
        assertEquals(listOf("max", "(", "1", "2", ")"), StringLib.retokenize("max(1,2)", operators()))
        // With both "<" and "<=" listed, the longer "<=" is kept as one token rather than split
        // into "<" and "=".
        assertEquals(listOf("a", "<=", "b"), StringLib.retokenize("a<=b", mutableListOf("<", "<=")))
        assertEquals(listOf("sin", "(", "3", ")", "+", "cos", "(", "12", ")"), StringLib.retokenizeRev("sin(3)+cos(12)", operators()))
        // With no operators, the change between letters and digits splits "ab12cd" into three
        // tokens.
        assertEquals(listOf("ab", "12", "cd"), StringLib.retokenizeRev("ab12cd", mutableListOf()))
    }

    @Test
    fun collections() {
        // Duplicates are dropped, so 1, 2, 2 gives a set of two.
        assertEquals(setOf(1, 2), CollectionsLib.setOf(1, 2, 2))
        // stackOf pushes in order, so pop gives the last element, 3; queueOf keeps order, so poll
        // gives the first, 1.
        assertEquals(3, CollectionsLib.stackOf(1, 2, 3).pop())
        assertEquals(1, CollectionsLib.queueOf(1, 2, 3).poll())
        assertEquals(listOf("a", "b"), CollectionsLib.listOf("a", "b"))
        assertTrue(CollectionsLib.stackOf<Int>() is Stack<Int> && CollectionsLib.queueOf<Int>() is ArrayDeque<Int>)
        // mapOf accepts both the library Pair and a Kotlin pair turned into one by toStickyPair.
        assertEquals(mapOf("a" to 1, "b" to 2), CollectionsLib.mapOf(Pair("a", 1), ("b" to 2).toStickyPair()))
        // With alternating keys and values, a repeated key keeps its last value, so "b" maps to 3,
        // not 2.
        assertEquals(mapOf("a" to 1, "b" to 3), CollectionsLib.mapOf<String, Int>("a", 1, "b", 2, "b", 3))
        // An odd argument count leaves a key without a value, and the call throws.
        assertThrows<RuntimeException> { CollectionsLib.mapOf<String, Int>("a", 1, "b") }
    }

    @Test
    fun autosavingCollection() {
        // Deleted first so the collection starts without saved contents.
        val file = File("autosaving.json").apply { delete() }
        // Reads the file again on each call, so each assertion sees what was last written.
        val saved = { SerializationLib.getFromJsonWithClass(file, List::class.java) }
        val names = CollectionsLib.getAutosavingCollection(ArrayList<String>(), file)
        // Each change is written to the file at once, with no separate save call.
        names.add("a")
        assertEquals(listOf("a"), saved())
        names.addAll(listOf("b", "c"))
        names.remove("a")
        assertEquals(listOf("b", "c"), saved())
        names.retainAll(listOf("c"))
        assertEquals(listOf("c"), saved())
        // A new autosaving collection on the same file starts with the saved ["c"], not with the
        // empty list passed in.
        assertEquals(listOf("c"), CollectionsLib.getAutosavingCollection(ArrayList<String>(), file).toList())
        file.delete()
    }

    @Test
    fun serialization() {
        // null serializes to the text null, and maps are pretty-printed with a two-space indent.
        assertEquals("null", SerializationLib.toJson(null))
        assertEquals("{\n  \"a\": 1\n}", SerializationLib.toJson(mapOf("a" to 1)))
        // Parsing is lenient: the unquoted key and the single-quoted value are accepted.
        assertEquals(mapOf("a" to "b"), SerializationLib.getFromJsonWithClass("{a: 'b'}", Map::class.java))
        SerializationLib.writeFile(listOf(1, 2), "serialized.json")
        // Gson reads numbers into an untyped List as Double, so 1 and 2 come back as 1.0 and 2.0.
        assertEquals(listOf(1.0, 2.0), SerializationLib.getFromJsonWithClass(File("serialized.json"), List::class.java))
        File("serialized.json").delete()
    }

    @Test
    fun jsonPaths() {
        // Paths are slash-separated keys into nested objects; "a/b" is the key b inside the object
        // a.
        val json = JsonLib.parse("""{"a": {"b": 1, "s": "str", "l": [1, "x", 2.5], "o": [{"k": 1}, 2]}, "t": true, "d": 2.5}""")
        assertEquals(1, json.getInt("a/b"))
        assertEquals(1L, json.getLong("a/b"))
        assertEquals(2.5, json.getDouble("d"))
        // The double 2.5 read as an Int gives 2.
        assertEquals(2, json.getInt("d"))
        assertEquals("str", json.getString("a/s"))
        // getChar gives the first character of the string "str".
        assertEquals('s', json.getChar("a/s"))
        assertTrue(json.getBoolean("t"))
        // From [1, "x", 2.5] getIntList takes the numbers, 2.5 becoming 2, and skips the string;
        // getStringList keeps only "x", and getObjectList keeps only the one object.
        assertEquals(listOf(1, 2), json.getIntList("a/l"))
        assertEquals(listOf("x"), json.getStringList("a/l"))
        assertEquals(1, json.getObjectList("a/o").size)
        // The object a has four keys: b, s, l and o.
        assertEquals(4, json.getObject("a")!!.size())
        // a missing path or another type gives the default
        assertNull(json.getString("missing"))
        assertNull(json.getObject("a/missing"))
        // every part of the path counts: no value is read past a missing part or a primitive
        assertEquals(0.0, json.getDouble("missing/d"))
        assertEquals(0.0, json.getDouble("d/x"))
        // A string at the path read as an Int gives 0, and a number read as a Boolean gives false.
        assertEquals(0, json.getInt("a/s"))
        assertFalse(json.getBoolean("a/b"))
        assertNull(json.getArray("a/b"))
        assertEquals(listOf<String>(), json.getStringList("nothing"))
        assertEquals(0, json.getInt(null, "a/b"))
        // A top-level array is not an object, so parse gives null.
        assertNull(JsonLib.parse("[1, 2]"))
    }

    @Test
    fun imgurObjectFromAResponse() {
        val response = JsonParser.parseString("""{"data": {"id": "abc", "title": "t", "datetime": 1700000000, "type": "image/png",
            "animated": false, "width": 64, "height": 48, "views": 3, "tags": ["x", "y"], "deletehash": "del", "name": "n",
            "link": "https://i.imgur.com/abc.png", "account_id": 7}, "success": true, "status": 200}""")
        val imgur = ImgurObject(response)
        // isSuccess comes from the top-level success field; the other fields come from the data
        // object.
        assertTrue(imgur.isSuccess)
        assertEquals("abc", imgur.id)
        // The datetime number is read as a Long.
        assertEquals(1700000000L, imgur.dateTime)
        assertEquals("image/png", imgur.imageType)
        assertEquals(64 to 48, imgur.width to imgur.height)
        assertEquals(listOf("x", "y"), imgur.tags.toList())
        assertEquals("del", imgur.deleteHash)
        assertEquals("https://i.imgur.com/abc.png", imgur.link.toString())
        // The account_id number is read as a Long too.
        assertEquals(7L, imgur.accountID)
        // A response without a data object gives null fields rather than an exception.
        val failed = ImgurObject(JsonParser.parseString("""{"success": false, "status": 400}"""))
        assertFalse(failed.isSuccess)
        assertNull(failed.id)
        assertNull(failed.tags)
    }

    @Test
    fun drawing() {
        // A new TYPE_INT_RGB image is all black, which the black checks below rely on.
        val image = BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB)
        // the second point of drawRect is the size
        GraphicsLib.drawRect(image, Color.RED, Vec2d(5.0, 5.0), Vec2d(10.0, 10.0))
        // The rectangle at (5, 5) with size 10 reaches (15, 15), while (16, 16) just past it stays
        // black.
        assertEquals(Color.RED.rgb, image.getRGB(15, 15))
        assertEquals(Color.BLACK.rgb, image.getRGB(16, 16))
        GraphicsLib.drawLine(image, Color.GREEN, 1f, Vec2d(30.0, 0.0), Vec2d(30.0, 59.0))
        // A 1-pixel vertical line from y 0 to y 59 colours exactly the 60 pixels of column 30.
        assertEquals(60, colouredPixels(image, Color.GREEN))
        GraphicsLib.drawText(image, "Hi", "SansSerif", 20, Color.WHITE, 40, 30)
        // Glyph pixels depend on the font, so the text is only checked to appear somewhere.
        assertTrue(colouredPixels(image, Color.WHITE) > 0)
        GraphicsLib.drawTextWithOutline(image, "Hi", "SansSerif", 20, Color.WHITE, Color.BLUE, 40, 55)
        // The outline colour must appear too, around the glyphs drawn near the bottom edge.
        assertTrue(colouredPixels(image, Color.BLUE) > 0)
    }

    @Test
    fun scaling() {
        val image = BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB)
        // scaleImage into a 400×400 box keeps the 4:3 shape and gives 400×300;
        // scaleImageWithAspectRatio into a larger 1000×1000 box returns the original 800×600, so
        // it does not enlarge.
        assertEquals(400 to 300, GraphicsLib.scaleImage(image, 400, 400).let { it.width to it.height })
        assertEquals(800 to 600, GraphicsLib.scaleImageWithAspectRatio(image, 1000, 1000).let { it.width to it.height })
        // 1920×1080 in 1280×1280 is limited by width, 1280/1920 = 2/3, giving 1280×720; 600×1200
        // in 400×400 is limited by height, 400/1200 = 1/3, giving 200×400.
        assertEquals(Dimension(1280, 720), GraphicsLib.scaleDimensionWithAspectRatio(Dimension(1920, 1080), Dimension(1280, 1280)))
        assertEquals(Dimension(200, 400), GraphicsLib.scaleDimensionWithAspectRatio(Dimension(600, 1200), Dimension(400, 400)))
    }

    @Test
    fun imageBuilderAndFiles() {
        val builder = GraphicsLib.ImageBuilder(BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB))
                .scaleWithAspectRatio(100, 100)
                .drawRect(Color.RED, Vec2d(1.0, 1.0), Vec2d(5.0, 5.0))
                .drawLine(Color.GREEN, 1f, Vec2d(0.0, 40.0), Vec2d(99.0, 40.0))
                .drawText("x", "SansSerif", 12, Color.WHITE, Dimension(60, 30))
        // 200×100 fitted into 100×100 halves both sides, giving 100×50, before the shapes are
        // drawn.
        assertEquals(100 to 50, builder.image.width to builder.image.height)
        // builder.file is read back as an image, so it holds the image with the drawing applied.
        val read = ImageIO.read(builder.file)
        assertEquals(Color.RED.rgb, read.getRGB(1, 1))
        assertEquals(Color.GREEN.rgb, read.getRGB(50, 40))
        // scale with 50×50 keeps the 2:1 shape of the 100×50 image, giving 50×25;
        // convertImageToFile returns a nullable file, which !! requires here.
        val png = FileLib.convertImageToFile(builder.scale(Dimension(50, 50)).image, "converted.png")!!
        assertEquals(50 to 25, ImageIO.read(png).let { it.width to it.height })
        png.delete()
    }

    @Test
    fun threads() {
        // One count per started thread; await fails the test if either never runs.
        val ran = CountDownLatch(2)
        ThreadLib.addThread { ran.countDown() }
        // addDaemonThread takes a Runnable here and a Thread below, and returns a daemon thread in
        // both cases.
        assertTrue(ThreadLib.addDaemonThread(Runnable { ran.countDown() }).isDaemon)
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        val looping = ThreadLib.addDaemonThread(Thread { while (true) Thread.sleep(10) })
        assertTrue(looping.isDaemon)
        // The loop never ends by itself, so the thread not being alive after join shows that
        // stopAll ended it.
        ThreadLib.stopAll()
        looping.join(5000)
        assertFalse(looping.isAlive)

        val finished = ThreadLib.addThread { }
        finished.join()
        // tick is expected to remove finished threads from the static threads list, which is read
        // by reflection to check it.
        ThreadLib.tick()
        val threads = ReflectionLib.getStaticField<List<*>>(ThreadLib::class.java, "threads")
        assertFalse(finished in threads)
    }

    @Test
    fun timer() {
        val progress = CopyOnWriteArrayList<Float>()
        val done = CountDownLatch(4)
        var timerThread: Thread? = null
        // With a count of 4 the callback is expected to receive i/4 for i from 1 to 4, on the
        // timer's own thread, which is kept for the join below.
        val process = TimerLib.addProcess(1, 4, { progress += it; timerThread = Thread.currentThread(); done.countDown() })
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // The short sleep gives any further call time to show up in progress before the list is
        // compared.
        Thread.sleep(50)
        assertEquals(listOf(0.25f, 0.5f, 0.75f, 1.0f), progress)
        // the run after the last tick cancelled the task and ended its timer thread
        assertFalse(process.cancel())
        timerThread!!.join(5000)
        assertFalse(timerThread!!.isAlive)
    }

    @Test
    fun debugAndReflection() {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        System.setOut(PrintStream(buffer, true))
        try {
            // At threshold INFO an INFO message is not printed but an ERROR one is, formatted as
            // name, level in brackets and text.
            val log = DebugLib("Test", DebugLib.VerbosityLevelEnum.INFO)
            log.println("hidden", DebugLib.VerbosityLevelEnum.INFO)
            log.println("shown", DebugLib.VerbosityLevelEnum.ERROR)
        } finally {
            System.setOut(out)
        }
        assertEquals("Test (ERROR): shown", buffer.toString().trim())

        // Static fields can be found from a Class or from a fully-qualified class name.
        assertEquals("1.0", ReflectionLib.getStaticField<String>(StickyLib::class.java, "VERSION"))
        assertEquals("1.0", ReflectionLib.getStaticField<String>("com.rentalio.stickytape.StickyLib", "VERSION"))
        // Instance fields are read from the given object: Dimension(3, 4) has width 3 and height
        // 4.
        assertEquals(3, ReflectionLib.getDynamicField<Int, Dimension>(Dimension::class.java, "width", Dimension(3, 4)))
        assertEquals(4, ReflectionLib.getDynamicField<Int, Dimension>("java.awt.Dimension", "height", Dimension(3, 4)))
        assertEquals("Test", ReflectionLib.getDynamicField<String, DebugLib>(DebugLib::class.java, "name", DebugLib("Test", DebugLib.VerbosityLevelEnum.INFO)))
        // A field that does not exist throws NoSuchFieldException.
        assertThrows<NoSuchFieldException> { ReflectionLib.getStaticField<Any>(StickyLib::class.java, "missing") }
    }
}
