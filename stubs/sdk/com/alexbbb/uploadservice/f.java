// Stand-in for the upload request class of com.alexbbb.uploadservice (android-upload-service; the app calls it
// under its obfuscated names): f(context, uploadId, url), b(path, paramName) adds a file, a(name, value) a header,
// c(name, value) a form parameter, a(userAgent) the user agent, c() checks the request before UploadService.a.
package com.alexbbb.uploadservice;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class f {
    final Context context;
    final String uploadId;
    final String url;
    final Map<String, String> files = new LinkedHashMap<String, String>();
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    final Map<String, String> parameters = new LinkedHashMap<String, String>();
    String userAgent;

    public f(Context context, String uploadId, String url) {
        this.context = UploadService.appContext(context);
        this.uploadId = uploadId;
        this.url = url;
    }

    public void b(String path, String parameterName) throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        files.put(path, parameterName);
    }

    public void a(String name, String value) {
        headers.put(name, value);
    }

    public void c(String name, String value) {
        parameters.put(name, value);
    }

    public void a(String userAgent) {
        this.userAgent = userAgent;
    }

    public void c() throws IllegalArgumentException, MalformedURLException {
        if (uploadId == null || uploadId.length() == 0) {
            throw new IllegalArgumentException("empty upload id");
        }
        new URL(url);
        if (files.isEmpty()) {
            throw new IllegalArgumentException("no file to upload");
        }
    }
}
