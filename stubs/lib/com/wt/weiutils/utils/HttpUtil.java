// Stand-in for com.wt.weiutils.utils.HttpUtil (the weiutils library's HTTP helper), written from its callers.
// Requests go through HttpURLConnection, so the JVM's http.proxyHost/http.proxyPort steer them.
package com.wt.weiutils.utils;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtil {
    /** what sent when the server can't be reached (connect failure, timeout, unknown host) */
    private static final int UNREACHABLE = 404;
    /** what sent when the request fails otherwise (non-2xx status, other I/O error) */
    private static final int FAILED = 405;

    private static final HttpUtil INSTANCE = new HttpUtil();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtil");
        t.setDaemon(true);
        return t;
    });

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    /** POSTs body as application/json; the fourth argument is unused by every caller (always ""). */
    public void postJson(String url, String body, int what, String unused, Handler handler) {
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        pool.execute(() -> request(url, "application/json; charset=UTF-8", bytes, what, handler));
    }

    /** multipart/form-data upload of one file, as the part named "file". */
    public void postImageOneNoProgress(String url, String filePath, int what, Handler handler) {
        pool.execute(() -> {
            String boundary = "----weiutils" + System.nanoTime();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                File file = new File(filePath);
                String head = "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: image/*\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.UTF_8));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                send(handler, FAILED, String.valueOf(e));
                return;
            }
            request(url, "multipart/form-data; boundary=" + boundary, out.toByteArray(), what, handler);
        });
    }

    private void request(String url, String contentType, byte[] body, int what, Handler handler) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body);
            }
            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                send(handler, FAILED, "HTTP " + status);
                return;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                copy(in, reply);
            }
            send(handler, what, new String(reply.toByteArray(), StandardCharsets.UTF_8));
        } catch (ConnectException | SocketTimeoutException | UnknownHostException | NoRouteToHostException e) {
            send(handler, UNREACHABLE, String.valueOf(e));
        } catch (IOException | RuntimeException e) {
            send(handler, FAILED, String.valueOf(e));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    private static void send(Handler handler, int what, String obj) {
        if (handler != null) handler.sendMessage(Message.obtain(handler, what, obj));
    }
}
