/*
 * Sends a mode's code and name to a server in one form-encoded POST and reads the text body back
 * as the new id. Not reaching the server is an IOException. A reply other than 200 is a failed
 * ShareResult, and a 200 reply is an OK result that holds the trimmed body.
 */
package com.Welrerio.LEDBluetoothV2.share;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Uploads a custom mode to the share server: an HTTP POST of the form fields code and name, to
 * which the server answers with the new mode's id as plain text. The server's address is the
 * system property share.url.
 */
public class ModeShareClient {
    public static final String DEFAULT_URL = "http://faqs.example/webble/share";

    /** Throws IOException when the server can't be reached. */
    public static ShareResult<String> upload(String code, String name) throws IOException {
        // The property is read on each call, so it can change between uploads.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("share.url", DEFAULT_URL)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Both values are percent-encoded, so an & or = inside a name can't split the form.
            String form = "code=" + URLEncoder.encode(code, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, other 2xx codes included, counts as failure, and then the body
            // is never read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new ShareResult<>("share server answered " + connection.getResponseCode());
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[512];
                // Bytes are gathered whole before decoding, so a UTF-8 character split over two
                // reads still decodes right.
                for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
            }
            // trim drops a trailing newline or spaces around the id.
            return new ShareResult<>(ShareResult.OK, answer.toString("UTF-8").trim(), null);
        } finally {
            // Runs on every path, including the failure return and thrown exceptions.
            connection.disconnect();
        }
    }
}
