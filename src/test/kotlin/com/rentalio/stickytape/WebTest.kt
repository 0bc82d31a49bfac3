/*
 * Tests WebLib and WebDelegate against an HttpServer on a loopback port, and the Imgur upload
 * against a separate local server process. The served and received fields are shared between the
 * handlers and the tests: a test sets served before reading /data and reads received after sending
 * to /sink. With one test instance per class the server is created and started once, when the
 * instance is built, and stopped after all tests.
 */
package com.rentalio.stickytape

import com.rentalio.stickytape.utils.GraphicsLib
import com.rentalio.stickytape.utils.Vec2d
import com.rentalio.stickytape.utils.WebLib
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import javax.imageio.ImageIO

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class WebTest {

    /** The outside host: serves [served] at /data, redirects /moved there, records what reaches /sink. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Read by the /data handler on every request, so a test can change the response between two
     * reads.
     */
    private var served = ""
    /**
     * Each entry joins method, raw query and body with spaces; a request without a query shows
     * null, and an empty body leaves a trailing space.
     */
    private val received = mutableListOf<String>()
    /**
     * Port 0 let the system pick a free port, so the real one is read back from the bound address.
     */
    private val base = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/data") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(served.toByteArray()) } }
        // A 302 whose body is "moved": a client that follows redirects ends at /data, one that
        // does not gets this body.
        server.createContext("/moved") { it.responseHeaders.add("Location", "/data"); it.sendResponseHeaders(302, 0); it.responseBody.use { out -> out.write("moved".toByteArray()) } }
        server.createContext("/sink") {
            received += "${it.requestMethod} ${it.requestURI.rawQuery} ${it.requestBody.readBytes().decodeToString()}"
            // Length -1 sends the headers with no response body.
            it.sendResponseHeaders(200, -1)
            it.close()
        }
        // HttpURLConnection throws IOException from getInputStream for a status of 400 or more,
        // which the two assertThrows below rely on.
        server.createContext("/broken") { it.sendResponseHeaders(500, -1); it.close() }
        server.start()
    }

    @AfterAll
    fun stop() = server.stop(0)

    /**
     * Undoes form encoding, turning '+' into a space and %-escapes such as %0A back into
     * characters, so JSON bodies can be compared as written.
     */
    private fun decoded(request: String) = URLDecoder.decode(request, Charsets.UTF_8)

    @Test
    fun webLibRequests() {
        served = "body"
        assertEquals("body", WebLib.loadHttps(URL("$base/moved"), true).readBytes().decodeToString())
        assertEquals("moved", WebLib.loadHttps(URL("$base/moved"), false).readBytes().decodeToString())
        received.clear()
        // The URL already has the query a=1, so the parameter is appended after '&'; the space is
        // encoded as '+' and the '&' in the value as %26.
        WebLib.sendGetRequest(URL("$base/sink?a=1"), "q", "x y&z")
        WebLib.sendPostRequest(URL("$base/sink"), "q", "x y&z")
        assertEquals(listOf("GET a=1&q=x+y%26z ", "POST null q=x+y%26z"), received)
        assertThrows<IOException> { WebLib.sendGetRequest(URL("$base/broken"), "q", "1") }
        assertThrows<IOException> { WebLib.sendPostRequest(URL("$base/broken"), "q", "1") }
    }

    @Test
    fun webDelegateReadsAndWrites() {
        // The method is given in lower case; reads fetch /data and parse the body as JSON into the
        // map.
        var value: Map<String, String> by WebDelegate(URL("$base/data"), "get", "value", Map::class.java as Class<Map<String, String>>, mapOf("default" to "1"))
        served = """{"a": "b"}"""
        assertEquals(mapOf("a" to "b"), value)
        served = "{not json"
        // An unparseable body gives the default map rather than an exception.
        assertEquals(mapOf("default" to "1"), value)

        received.clear()
        var viaGet: List<Int> by WebDelegate(URL("$base/sink"), "GET", "numbers", List::class.java as Class<List<Int>>, listOf())
        var viaPost: List<Int> by WebDelegate(URL("$base/sink"), "post", "numbers", List::class.java as Class<List<Int>>, listOf())
        var viaPut: List<Int> by WebDelegate(URL("$base/sink"), "put", "numbers", List::class.java as Class<List<Int>>, listOf())
        viaGet = listOf(1, 2)
        viaPost = listOf(3)
        viaPut = listOf(4)
        // Only two requests reach /sink, so the assignment through the put delegate is expected to
        // leave no entry in received.
        assertEquals(2, received.size)
        // The GET delegate sends the value as pretty-printed JSON in the query with an empty body;
        // the POST one sends it in the body with no query.
        assertEquals("GET numbers=[\n  1,\n  2\n] ", decoded(received[0]))
        assertEquals("POST null numbers=[\n  3\n]", decoded(received[1]))
    }

    @Test
    fun imgurUploadThroughTheStandIn() {
        // The same java binary that runs these tests launches the source file directly, with the
        // argument 0.
        val java = ProcessHandle.current().info().command().get()
        // The file is resolved against the basedir system property; errors are merged into
        // standard output so a single reader sees both.
        val stub = ProcessBuilder(java, File(System.getProperty("basedir"), "stubs/ImgurStub.java").path, "0").redirectErrorStream(true).start()
        try {
            // The first output line ends with " on " and the upload address, which becomes
            // imgur.url.
            val address = stub.inputStream.bufferedReader().readLine().substringAfter(" on ")
            // WebLib reads both properties on every upload, so setting them here sends
            // uploadFileToImgur to this process; finally clears them again.
            System.setProperty("imgur.url", address)
            System.setProperty("imgur.clientId", "test-client")
            val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
            // uploadToImgur is expected to upload the drawn image as PNG and return the parsed
            // response.
            val upload = GraphicsLib.ImageBuilder(image).drawRect(Color.RED, Vec2d(4.0, 4.0), Vec2d(20.0, 10.0)).uploadToImgur()
            assertTrue(upload.isSuccess)
            assertEquals(64, upload.width)
            assertEquals(48, upload.height)
            assertEquals("image/png", upload.imageType)
            assertTrue(upload.id.isNotEmpty())
            // The returned link is read back as an image to check that the red rectangle at (4, 4)
            // came through.
            val back = ImageIO.read(upload.link)
            assertEquals(Color.RED.rgb, back.getRGB(4, 4))

            val text = File("not-an-image.txt").apply { writeText("hello") }
            // WebLib reads the error stream for a status of 400 or more, so a rejected text file
            // gives an ImgurObject with isSuccess false instead of an exception.
            assertFalse(WebLib.uploadFileToImgur(text).isSuccess)
            text.delete()
        } finally {
            System.clearProperty("imgur.url")
            System.clearProperty("imgur.clientId")
            stub.destroy()
        }
    }
}
