/*
 * Wraps one shared OkHttpClient, built lazily under a lock, whose cookie jar is backed by a
 * CookieManager that is also installed as the process's default cookie handler. Each request
 * method builds a Request from the URL and an optional header map. It then either enqueues it, so
 * that deliver sorts the reply into the callback's outcomes, or, for post, runs it on the calling
 * thread and returns the Response. Uploads wrap their multipart body so that written bytes become
 * percentages, and downloads stream the reply body into a file.
 */
package com.hyphenate.kefusdk.chat;

import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.HDErrorCode;
import com.hyphenate.kefusdk.okhttp.progress.listener.ProgressListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * The SDK's HTTP client. The session cookie that login sets is kept in the process's cookie
 * handler, so every later request, the blocking form login of HttpRequestManager included,
 * carries it; getCookies and setCookies carry it over to the next process. A 2xx reply goes to
 * onSuccess with its body; a 401, or an error reply whose "errorCode" means a failed
 * authentication, to onAuthenticationException; any other failure to onError with the HTTP
 * status (-1 for the network) and a message.
 */
class OkHttpClientManager {
    /**
     * This media type is used for every JSON body sent by the post and put methods.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClientManager instance;

    private final OkHttpClient client;
    /**
     * A null store means the default in-memory one, so cookies last only for the process unless
     * getCookies' text is saved. ACCEPT_ALL keeps cookies from any server that sets them.
     */
    private final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    private OkHttpClientManager() {
        // Replaces whatever default handler was set before; this runs once, since the constructor
        // only runs when getInstance first builds the instance.
        CookieHandler.setDefault(cookieManager);
        client = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(cookieManager)).build();
    }

    /**
     * Synchronized so that two first calls cannot build two clients with separate cookie stores.
     */
    static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    /**
     * A form field of a multipart upload.
     */
    static class Param {
        String key;
        String value;

        Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * The cookies kept, a Set-Cookie line each with its domain and path.
     */
    String getCookies() {
        StringBuilder cookies = new StringBuilder();
        // Example: a cookie s with value 1, domain d and path / becomes "s=1; domain=d; path=/"
        // followed by a newline. A cookie with no domain or path prints the text "null" for it.
        for (HttpCookie cookie : cookieManager.getCookieStore().getCookies()) {
            cookies.append(cookie.getName()).append('=').append(cookie.getValue()).append("; domain=")
                    .append(cookie.getDomain()).append("; path=").append(cookie.getPath()).append('\n');
        }
        return cookies.toString();
    }

    /**
     * Keeps the cookies that getCookies gave.
     */
    void setCookies(String cookies) {
        // "".split gives one empty line, which the check below skips, so an empty string adds no
        // cookie.
        for (String line : cookies.split("\n")) {
            if (!line.isEmpty()) {
                // HttpCookie.parse throws IllegalArgumentException on a line it cannot read, and
                // nothing here catches it. A null URI keeps the cookie under its own domain
                // attribute.
                cookieManager.getCookieStore().add(null, HttpCookie.parse(line).get(0));
            }
        }
    }

    void getAsync(String url, Map<String, String> headers, HDDataCallBack<String> cb) {
        enqueue(request(url, headers).get(), cb);
    }

    void postAsync(String url, Map<String, String> headers, Map<String, Object> body, HDDataCallBack<String> cb) {
        // A null body is sent as an empty string, not as "{}".
        postAsync(url, headers, body == null ? "" : new JSONObject(body).toString(), cb);
    }

    void postAsync(String url, Map<String, String> headers, String jsonBody, HDDataCallBack<String> cb) {
        enqueue(request(url, headers).post(RequestBody.create(JSON, jsonBody)), cb);
    }

    void putAsync(String url, Map<String, String> headers, String jsonBody, HDDataCallBack<String> cb) {
        enqueue(request(url, headers).put(RequestBody.create(JSON, jsonBody)), cb);
    }

    void deleteAsync(String url, Map<String, String> headers, HDDataCallBack<String> cb) {
        enqueue(request(url, headers).delete(), cb);
    }

    /**
     * Sends no extra headers; the session cookie in the reply is stored by the cookie jar, and
     * getCookies can read it from there.
     */
    void postLoginAsync(String url, Map<String, Object> body, HDDataCallBack<String> cb) {
        postAsync(url, null, body, cb);
    }

    void postAsync(String url, HDDataCallBack<String> cb, File file, String fileKey) throws IOException {
        postAsync(url, cb, new File[]{file}, new String[]{fileKey}, null);
    }

    /**
     * Multipart upload of the files, each under its key, with the form params; progress goes to
     * cb.onProgress in percent.
     */
    void postAsync(String url, final HDDataCallBack<String> cb, File[] files, String[] fileKeys, Param[] params) throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Files and keys are paired by index, so fileKeys must be at least as long as files. A
        // missing file throws before any request is enqueued.
        for (int i = 0; i < files.length; i++) {
            if (!files[i].exists()) {
                throw new FileNotFoundException(files[i].getPath());
            }
            builder.addFormDataPart(fileKeys[i], files[i].getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), files[i]));
        }
        if (params != null) {
            for (Param param : params) {
                builder.addFormDataPart(param.key, param.value);
            }
        }
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
                // The length check skips unknown (-1) or zero lengths and so avoids dividing by
                // zero. For example, 512 of 2048 bytes gives 512*100/2048 = 25.
                if (cb != null && contentLength > 0) {
                    cb.onProgress((int) (currentBytes * 100 / contentLength));
                }
            }
        };
        // Sends no headers, but the cookie jar still adds the session cookie.
        enqueue(request(url, null).post(new ProgressRequestBody(builder.build(), listener)), cb);
    }

    Response post(String url, Map<String, String> headers, Map<String, Object> body) throws IOException {
        return post(url, headers, new JSONObject(body).toString());
    }

    Response post(String url, Map<String, String> headers, String jsonBody) throws IOException {
        // Blocks the calling thread until the reply arrives; the caller owns the returned Response
        // and must close it.
        return client.newCall(request(url, headers).post(RequestBody.create(JSON, jsonBody)).build()).execute();
    }

    /**
     * Writes the reply's bytes to localPath and hands that path to onSuccess.
     */
    void downloadAsync(String url, final String localPath, final HDDataCallBack<String> cb) {
        client.newCall(request(url, null).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // Failed statuses go through deliver, so a download gets the same error and
                    // authentication handling as other requests.
                    deliver(response, cb);
                    return;
                }
                File file = new File(localPath);
                // Missing parent directories are created before writing.
                file.getParentFile().mkdirs();
                // try-with-resources closes the file sink even when writing fails.
                try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(response.body().source());
                } catch (IOException e) {
                    // The partial file is removed so that no truncated download is left at
                    // localPath.
                    file.delete();
                    cb.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
                    return;
                }
                cb.onSuccess(localPath);
            }
        });
    }

    private Request.Builder request(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            // Headers.of rejects null names or values by throwing, so every map entry must be set.
            builder.headers(Headers.of(headers));
        }
        return builder;
    }

    private void enqueue(Request.Builder request, final HDDataCallBack<String> cb) {
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null callback makes the request fire-and-forget, with failures ignored.
                if (cb != null) {
                    cb.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (cb != null) {
                    deliver(response, cb);
                }
            }
        });
    }

    private static void deliver(Response response, HDDataCallBack<String> cb) {
        String body;
        try {
            // string() reads the whole body into memory and closes it, so the response needs no
            // further closing.
            body = response.body().string();
        } catch (IOException e) {
            cb.onError(HDErrorCode.GENERAL_ERROR, e.getMessage());
            return;
        }
        if (response.isSuccessful()) {
            cb.onSuccess(body);
        } else if (response.code() == 401 || HDErrorCode.intenalServerError2LocalError(errorCode(body)) == HDErrorCode.USER_AUTHENTICATION_FAILED) {
            cb.onAuthenticationException();
        } else {
            // The raw error body becomes the message, and the HTTP status becomes the error code.
            cb.onError(response.code(), body);
        }
    }

    private static String errorCode(String body) {
        try {
            // Returns "" when the field is absent and null when the body is not a JSON object.
            return new JSONObject(body).optString("errorCode");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A request body that reports to a ProgressListener how much of it is written.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody body;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The total is read once; with an unknown length (-1), done is never true.
            final long total = contentLength();
            BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // Counts bytes as they pass on to the real sink, so progress follows what has
                    // actually been handed to the connection.
                    written += byteCount;
                    listener.onProgress(written, total, written == total);
                }
            });
            body.writeTo(progressSink);
            // Without this flush, the last buffered bytes would stay in progressSink, and neither
            // they nor the final done report would reach the real sink.
            progressSink.flush();
        }
    }
}
