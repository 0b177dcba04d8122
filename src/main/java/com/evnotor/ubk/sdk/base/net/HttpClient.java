/*
 * Sends JSON POST requests over HttpURLConnection and downloads images as Bitmaps, all through one
 * shared instance. postSync and postAsync both take an ApiRequest serialized by its toJsonString.
 * The sync path blocks and returns the response body. The async path hands the work to a single
 * background thread, so queued posts run one after another in submit order. downloadBitmap is
 * separate from the post path and reports failures by throwing rather than by returning an empty
 * string.
 */
package com.evnotor.ubk.sdk.base.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evnotor.ubk.sdk.core.bean.ApiRequest;
import com.evnotor.ubk.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpClient {

    /**
     * Created eagerly at class load; the private constructor makes this the only instance.
     */
    private static HttpClient instance = new HttpClient();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * Becomes "application/json;charset=utf-8" once doPostSync strips its whitespace.
     */
    public static final String jsonContentType = String.format("application/json; charset=%s", "utf-8");


    public String postSync(String address, ApiRequest requestBody) {
        return doPostSync(address, requestBody);
    }


    public void postAsync(String address, ApiRequest requestBody, ResponseCallback callback) {

        doPostAsync(address, requestBody, callback);
    }


    /**
     * Returns the body only for HTTP 200, with a newline appended after every line, so a one-line
     * reply "ok" yields "ok\n". Other status codes, and caught IO, protocol or URL errors, all
     * yield the empty string. A null request is not among the caught exceptions and throws out of
     * the call.
     */
    private String doPostSync(String url, ApiRequest data) {

        HttpURLConnection urlConnection = null;
        OutputStream out = null;
        BufferedReader reader = null;
        String result = "";
        try {

            URL destUrl = new URL(url);
            urlConnection = (HttpURLConnection) destUrl.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", jsonContentType.replaceAll("\\s", ""));

            LogUtil.info("HttpUtils", "sync http  req:" + url + " data:" + data.toJsonString());

            // The body is encoded once, so the fixed streaming length and the Content-Length
            // header both match the bytes written.
            byte[] postData = data.toJsonString().getBytes();
            urlConnection.setFixedLengthStreamingMode(postData.length);
            urlConnection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            out = urlConnection.getOutputStream();
            out.write(postData);
            out.flush();

            int httpCode = urlConnection.getResponseCode();

            if (httpCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));

                String line = "";
                while ((line = reader.readLine()) != null) {
                    result += line + "\n";
                }
            }
            LogUtil.info("HttpUtils", "sync http  resp:" + result);

        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    /**
     * One worker thread, so async posts never run concurrently with each other.
     */
    Executor executor = Executors.newSingleThreadExecutor();

    private void doPostAsync(String url, ApiRequest data, ResponseCallback callback) {
        executor.execute(new AsyncPostTask(this, url, data, callback));
    }

    /**
     * Uses the connection's default method and decodes the stream. BitmapFactory returns null when
     * the data is not a decodable image, and network errors propagate as IOException.
     */
    public Bitmap downloadBitmap(String url) throws IOException {

        LogUtil.info("HttpUtils", "download bitmap:" + url);

        Bitmap btmp = null;
        URL imgUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
        conn.setDoInput(true);
        conn.connect();
        InputStream is = conn.getInputStream();
        btmp = BitmapFactory.decodeStream(is);
        is.close();

        return btmp;
    }
}
