/*
 * Performs a blocking POST of a JSON body, and its outcome reaches PayResultHandler's handler as a
 * message rather than as a return value. Because of that, run() belongs on a worker thread, while
 * the answer is handled wherever that handler delivers it.
 */
package com.pay.hmpaytypelibrary.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a JSON body and hands the answer's text (what 0) or the exception (what 1) to the
 * handler of a PayResultHandler made for the target.
 */
public class HttpPostTask implements Runnable {
    private final String url;
    private final String body;
    private final PayResultHandler resultHandler;

    public HttpPostTask(String url, String body, Context context, ResultTarget target) {
        this.url = url;
        this.body = body;
        this.resultHandler = new PayResultHandler(context, target);
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connect and read timeouts are 15 s each, so an unresponsive host can take up to
            // about 30 s before message 1 is sent.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                // The body is encoded as UTF-8 to match the charset declared in the Content-Type
                // header.
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // getInputStream throws on HTTP error statuses, so those answers also go out as
            // message 1, not as text.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, n);
                }
            }
            // The bytes are decoded once at the end, so a UTF-8 character split across two
            // 4096-byte reads stays intact.
            resultHandler.handler.obtainMessage(0, answer.toString("UTF-8")).sendToTarget();
        } catch (Exception e) {
            resultHandler.handler.obtainMessage(1, e).sendToTarget();
        } finally {
            // Disconnect runs on success and failure alike; connection is null only when the URL
            // could not be opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
