package com.hyphenate.kefusdk.manager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okio.BufferedSource;
import okio.Okio;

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
            // Closing the stream here finishes the request body before getResponseCode reads the
            // reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(formParams.getBytes("utf-8"));
            }
            int code = connection.getResponseCode();
            // Integer division keeps only 2xx. For example, 204 / 100 = 2 passes, while 302 / 100
            // = 3 and -1 (no valid status line) / 100 = 0 both throw.
            if (code / 100 != 2) {
                throw new Exception("login failed, statusCode:" + code);
            }
            try (BufferedSource in = Okio.buffer(Okio.source(connection.getInputStream()))) {
                return in.readByteArray();
            }
        } finally {
            // Runs on success and on every throw, so the connection is released either way.
            connection.disconnect();
        }
    }
}
