package org.xutils;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils3's HTTP manager (x.http()): each get/post runs through HttpURLConnection
 * on a pool thread, and the callback gets the reply on the main thread: the body as a String, or
 * the saved File when RequestParams.setSaveFilePath was given. A status other than 2xx arrives as
 * onError(HttpException with that status); onFinished always comes last.
 */
public final class HttpManager {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final String BOUNDARY = "----xUtilsStandInBoundary7d4a6d158c9";

    HttpManager() {
    }

    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return request("GET", params, callback);
    }

    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return request("POST", params, callback);
    }

    private <T> Callback.Cancelable request(final String method, final RequestParams params,
            final Callback.CommonCallback<T> callback) {
        final Task<T> task = new Task<T>(callback);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object result = execute(method, params, task);
                    task.deliver(result, null);
                } catch (Throwable ex) {
                    task.deliver(null, ex);
                }
            }
        });
        return task;
    }

    private static Object execute(String method, RequestParams params, Task<?> task) throws IOException {
        String url = params.getUri();
        String charset = params.getCharset();
        boolean post = "POST".equals(method);
        if (!post && !params.getBodyParams().isEmpty()) {
            StringBuilder query = new StringBuilder(url);
            query.append(url.indexOf('?') < 0 ? '?' : '&').append(formBody(params));
            url = query.toString();
        }
        // One attempt only here; xUtils3 retries a failed request up to the params' maximum retry
        // count.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(params.getConnectTimeout());
            conn.setReadTimeout(params.getConnectTimeout());
            conn.setUseCaches(false);
            for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                conn.setDoOutput(true);
                if (params.isMultipart()) {
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    OutputStream out = conn.getOutputStream();
                    writeMultipart(out, params);
                    out.close();
                } else {
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=" + charset);
                    OutputStream out = conn.getOutputStream();
                    out.write(formBody(params).getBytes(charset));
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (task.isCancelled()) {
                return null;
            }
            if (code < 200 || code >= 300) {
                InputStream err = conn.getErrorStream();
                String body = err == null ? "" : new String(readAll(err), charset);
                throw new HttpException(code, conn.getResponseMessage(), body);
            }
            InputStream in = conn.getInputStream();
            if (params.getSaveFilePath() != null) {
                File file = new File(params.getSaveFilePath());
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                OutputStream out = new FileOutputStream(file);
                copy(in, out);
                out.close();
                in.close();
                return file;
            }
            String body = new String(readAll(in), charset);
            in.close();
            return body;
        } finally {
            conn.disconnect();
        }
    }

    private static String formBody(RequestParams params) throws IOException {
        String charset = params.getCharset();
        StringBuilder body = new StringBuilder();
        for (Object[] param : params.getBodyParams()) {
            if (body.length() > 0) {
                body.append('&');
            }
            Object value = param[1] instanceof File ? ((File) param[1]).getAbsolutePath() : param[1];
            body.append(URLEncoder.encode((String) param[0], charset)).append('=')
                    .append(URLEncoder.encode(String.valueOf(value), charset));
        }
        return body.toString();
    }

    private static void writeMultipart(OutputStream out, RequestParams params) throws IOException {
        String charset = params.getCharset();
        for (Object[] param : params.getBodyParams()) {
            StringBuilder head = new StringBuilder();
            head.append("--").append(BOUNDARY).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(param[0]).append('"');
            if (param[1] instanceof File) {
                File file = (File) param[1];
                head.append("; filename=\"").append(file.getName()).append("\"\r\n");
                head.append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(charset));
                InputStream in = new FileInputStream(file);
                copy(in, out);
                in.close();
            } else {
                head.append("\r\n\r\n").append(param[1]);
                out.write(head.toString().getBytes(charset));
            }
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes(charset));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * The handle returned to the caller; it hands the outcome to the callback on the main thread.
     */
    static final class Task<T> implements Callback.Cancelable {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        private final Callback.CommonCallback<T> callback;
        private volatile boolean cancelled = false;

        Task(Callback.CommonCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void cancel() {
            // Only sets the flag here: the request runs on until its status arrives, then its
            // reply is dropped. xUtils3 also stops the running request.
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        void deliver(final Object result, final Throwable error) {
            MAIN.post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    if (callback == null) {
                        return;
                    }
                    try {
                        if (cancelled) {
                            callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                        } else if (error != null) {
                            callback.onError(error, false);
                        } else {
                            try {
                                callback.onSuccess((T) result);
                            } catch (Throwable ex) {
                                callback.onError(ex, true);
                            }
                        }
                    } finally {
                        callback.onFinished();
                    }
                }
            });
        }
    }
}
