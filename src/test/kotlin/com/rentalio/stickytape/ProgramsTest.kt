/*
 * Runs the two entry points with System.out captured and checks what they print and write.
 * StickyLib.main is expected to print a BufferedImage description and write a 1920×1920 graph of
 * 1/x, with black axes and curve on white, to test_graph.png. The top-level main is expected to
 * print the map read from Map_Test.md.
 */
package com.rentalio.stickytape

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.Color
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import javax.imageio.ImageIO

class ProgramsTest {

    /**
     * Swaps System.out for a buffer while run executes and restores it in finally even if run
     * throws; the text is returned trimmed.
     */
    private fun printed(run: () -> Unit): String {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        System.setOut(PrintStream(buffer, true))
        try {
            run()
        } finally {
            System.setOut(out)
        }
        return buffer.toString().trim()
    }

    @Test
    fun stickyLibWritesTheGraphOfOneOverX() {
        // Deleted first so the image read below can only have come from this run.
        File("test_graph.png").delete()
        assertEquals(true, printed { StickyLib.main(arrayOf()) }.startsWith("BufferedImage"))
        val image = ImageIO.read(File("test_graph.png"))
        assertEquals(1920, image.width)
        assertEquals(1920, image.height)
        assertEquals(Color.WHITE.rgb, image.getRGB(100, 100))
        // Column 960 is the middle of the 1920-pixel width, where the vertical axis is drawn.
        assertEquals(Color.BLACK.rgb, image.getRGB(960, 100), "vertical axis")
        // 1/540 lies just above the horizontal axis on row 960
        assertEquals(Color.BLACK.rgb, image.getRGB(1500, 959), "the curve")
        assertEquals(Color.WHITE.rgb, image.getRGB(1500, 950))
    }

    @Test
    fun libExtensionsPrintsTheMapFromMapTest() {
        val file = File("Map_Test.md")
        file.delete()
        // With no file the program prints an empty map.
        assertEquals("{}", printed { main(arrayOf()) })
        file.writeText("""{"first": "1", "second": "two"}""")
        try {
            assertEquals("{first=1, second=two}", printed { main(arrayOf()) })
        } finally {
            file.delete()
        }
    }
}
