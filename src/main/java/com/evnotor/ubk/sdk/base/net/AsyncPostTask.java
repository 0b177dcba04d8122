/*
 * Sends an ApiRequest as a JSON body by HTTP POST on whatever thread runs it, and reports the
 * outcome through the optional callback. A 200 status gives the response text, any other status
 * gives that code, and a URL, method or I/O failure gives -1. The body is sent with a fixed
 * length, and the response is read line by line.
 */
package com.evnotor.ubk.sdk.base.net;

import com.evnotor.ubk.sdk.core.bean.ApiRequest;
import com.evnotor.ubk.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

class AsyncPostTask implements Runnable {

    final HttpClient client;
    final String url;
    final ApiRequest data;
    final ResponseCallback callback;

    AsyncPostTask(HttpClient httpClient, String url, ApiRequest data, ResponseCallback callback) {
        this.client = httpClient;
        this.url = url;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void run() {

        HttpURLConnection urlConnection = null;
        OutputStream out = null;
        BufferedReader reader = null;

        try {

            URL destUrl = new URL(url);
            urlConnection = (HttpURLConnection) destUrl.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            // Any whitespace in HttpClient.jsonContentType is removed before it is used as the
            // header value.
            urlConnection.setRequestProperty("Content-Type", HttpClient.jsonContentType.replaceAll("\\s", ""));

            LogUtil.info("HttpUtils", "asyn http  req:" + url + " data:" + data.toJsonString());

            byte[] postData = data.toJsonString().getBytes();
            // Fixed-length streaming needs the exact byte count, so the length is taken from the
            // encoded bytes, not from the string's character count.
            urlConnection.setFixedLengthStreamingMode(postData.length);
            urlConnection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            out = urlConnection.getOutputStream();
            out.write(postData);
            out.flush();
            // This sends the request if it has not been sent yet, and blocks until the status line
            // arrives.
            int httpCode = urlConnection.getResponseCode();

            // Any status other than 200, including other 2xx codes, is passed to onError and the
            // body is left unread.
            if (httpCode != HttpURLConnection.HTTP_OK) {
                if (callback != null) {
                    callback.onError(httpCode);
                }
                return;
            }
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));

            String line = "";
            String receiveData = "";
            while ((line = reader.readLine()) != null) {
                // Every line gets a newline appended, so a non-empty body always ends with "\n";
                // an empty body gives "".
                receiveData += line + "\n";
            }
            LogUtil.info("HttpUtils", "asyn http  resp:" + receiveData);
            if (callback != null) {
                callback.onSuccess(receiveData);
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
            // All three failures report -1, which is never an HTTP status, so callers can tell a
            // transport failure from a server rejection.
            if (callback != null) {
                callback.onError(-1);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(-1);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(-1);
            }
        } finally {
            // This runs on every path, including the early return on a non-200 status; if closing
            // out throws, reader is not closed.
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

    }


}
