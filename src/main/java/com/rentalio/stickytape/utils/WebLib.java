package com.rentalio.stickytape.utils;

import com.google.gson.JsonParser;
import com.rentalio.stickytape.utils.imgur.ImgurObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Plain HTTP(S) requests over java.net. The Imgur upload address and client id are the system
 * properties imgur.url and imgur.clientId.
 */
public final class WebLib {

    private WebLib() {
    }

    /**
     * Sends a GET and returns the response body; followRedirects decides whether redirects are
     * followed.
     */
    public static InputStream loadHttps(URL url, boolean followRedirects) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(followRedirects);
        return connection.getInputStream();
    }

    /**
     * Sends a GET with name=value added to the query and returns the response body.
     */
    public static String sendGetRequest(URL url, String name, String value) throws IOException {
        URL withQuery = new URL(url + (url.getQuery() == null ? "?" : "&") + formEncode(name, value));
        return read((HttpURLConnection) withQuery.openConnection());
    }

    /**
     * Sends name=value as a form-encoded POST body and returns the response body.
     */
    public static String sendPostRequest(URL url, String name, String value) throws IOException {
        return read(post(url, formEncode(name, value), null));
    }

    /**
     * Posts the image, base64-encoded, to the Imgur image-upload API. A refused upload gives an
     * ImgurObject whose isSuccess() is false.
     */
    public static ImgurObject uploadFileToImgur(File file) {
        try {
            String image = Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
            URL url = new URL(System.getProperty("imgur.url", "https://api.imgur.com/3/image"));
            HttpURLConnection connection = post(url, formEncode("image", image), "Client-ID " + System.getProperty("imgur.clientId", ""));
            InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new ImgurObject(JsonParser.parseString(new String(body.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String formEncode(String name, String value) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static HttpURLConnection post(URL url, String body, String authorization) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (authorization != null)
            connection.setRequestProperty("Authorization", authorization);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
