package com.hyphenate.kefusdk.manager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP requests for callers that must wait for the reply.
 */
public class HttpRequestManager {

    /**
     * Posts formParams form-encoded to url and returns the reply's body; a non-2xx reply throws.
     */
    public static byte[] sendPostRequestByForm(String url, String formParams) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(formParams.getBytes("utf-8"));
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new Exception("login failed, statusCode:" + code);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
            }
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
