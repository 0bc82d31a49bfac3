// Stand-in for Imgur's image-upload API (POST /3/image), for running WebLib.uploadFileToImgur
// on this machine. JDK only: java stubs/ImgurStub.java PORT (0 picks a free port). It listens on
// 127.0.0.1, prints its upload address, keeps the images in memory and serves each at its link.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImgurStub {

    private static final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private static final Map<String, String> types = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/3/image", exchange -> upload(exchange, base));
        server.createContext("/i/", ImgurStub::serve);
        server.start();
        System.out.println("ImgurStub listening on " + base + "/3/image");
    }

    private static void upload(HttpExchange exchange, String base) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            refuse(exchange, 405, "Method not allowed");
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Only a Client-ID header passes here. Imgur also accepts an OAuth Bearer token for
        // uploads, which this code refuses with 403.
        if (authorization == null || !authorization.matches("Client-ID \\S+")) {
            refuse(exchange, 403, "Authentication required");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2)
                form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
        }
        byte[] bytes;
        try {
            // Only base64 text in a URL-encoded form field named image is read. Imgur also takes a
            // raw file or an image URL in that field, and those are not handled here.
            bytes = Base64.getMimeDecoder().decode(form.getOrDefault("image", ""));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (bytes.length == 0 || !readers.hasNext()) {
                refuse(exchange, 400, "No image data was sent to the upload api");
                return;
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            String type = reader.getOriginatingProvider().getMIMETypes()[0];
            String id = token(7);
            images.put(id, bytes);
            types.put(id, type);
            // The title and description are always null whatever the form sends. The link has no
            // file extension, unlike Imgur's image links.
            send(exchange, 200, "{\"data\":{\"id\":\"" + id + "\",\"title\":null,\"description\":null,"
                    + "\"datetime\":" + System.currentTimeMillis() / 1000 + ",\"type\":\"" + type + "\",\"animated\":false,"
                    + "\"width\":" + reader.getWidth(0) + ",\"height\":" + reader.getHeight(0) + ",\"size\":" + bytes.length + ","
                    + "\"views\":0,\"deletehash\":\"" + token(15) + "\",\"name\":\"\",\"link\":\"" + base + "/i/" + id + "\"},"
                    + "\"success\":true,\"status\":200}", "application/json");
        } catch (IOException e) {
            refuse(exchange, 400, "Image format not supported");
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/i/".length());
        if (images.containsKey(id))
            send(exchange, 200, images.get(id), types.get(id));
        else
            send(exchange, 404, "Not found", "text/plain");
    }

    private static void refuse(HttpExchange exchange, int status, String error) throws IOException {
        send(exchange, status, "{\"data\":{\"error\":\"" + error + "\",\"request\":\"/3/image\",\"method\":\""
                + exchange.getRequestMethod() + "\"},\"success\":false,\"status\":" + status + "}", "application/json");
    }

    private static void send(HttpExchange exchange, int status, String body, String type) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String token(int length) {
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++)
            token.append(characters.charAt(random.nextInt(characters.length())));
        return token.toString();
    }
}
