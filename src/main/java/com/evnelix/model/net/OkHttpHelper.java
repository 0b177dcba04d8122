package com.evnelix.model.net;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.control.init.AppConfig;
import com.evnelix.control.init.ApplicationBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 的 GET / 表单 POST / multipart POST，带上与 HttpHelper.applyDefaultHeaders 相同的请求头。
 */
public final class OkHttpHelper {

	/**
	 * One shared client, so connections and threads are pooled across calls.
	 */
	private static OkHttpClient client;

	private static synchronized OkHttpClient getClient() {
		if (client == null) {
			// The timeout is read once, when the client is first built; later changes to
			// AppConfig.timeoutMillis are not picked up.
			client = new OkHttpClient.Builder()
					.connectTimeout(AppConfig.timeoutMillis, TimeUnit.MILLISECONDS)
					.readTimeout(AppConfig.timeoutMillis, TimeUnit.MILLISECONDS)
					.writeTimeout(AppConfig.timeoutMillis, TimeUnit.MILLISECONDS)
					.build();
		}
		return client;
	}

	// User-Agent = X-API-UA，另加已保存的 userid 与 token
	private static Request.Builder newRequest(String url) {
		String ua = HttpHelper.getUserAgent();
		SharePreferenceHelp help = SharePreferenceHelp.getInstance(ApplicationBase.instance);
		// header() replaces any earlier value, so each header is sent once.
		return new Request.Builder().url(url)
				.header("User-Agent", ua)
				.header("X-API-UA", ua)
				.header("X-API-USERID", valueOf(help.getStringValue("userid")))
				.header("X-API-TOKEN", valueOf(help.getStringValue("token")));
	}

	private static String valueOf(Object value) {
		// OkHttp rejects null header and form values, so null is sent as "".
		return value == null ? "" : String.valueOf(value);
	}

	public static Response get(String url) throws IOException {
		// execute blocks, so it must not run on the main thread; the caller must close the
		// Response.
		return getClient().newCall(newRequest(url).get().build()).execute();
	}

	public static Response post(String url, HttpHelper.PostParams params) throws IOException {
		FormBody.Builder form = new FormBody.Builder();
		for (HttpHelper.PostParam param : params.getParams()) {
			form.add(param.key, valueOf(param.value));
		}
		return getClient().newCall(newRequest(url).post(form.build()).build()).execute();
	}

	// isFile 的参数按文件路径上传，其余作为普通字段
	public static Response postMultipart(String url, ArrayList<HttpHelper.PostParam> params) throws IOException {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (HttpHelper.PostParam param : params) {
			if (param.isFile) {
				// The file is read while the request is sent, so a missing file fails inside
				// execute with an IOException.
				File file = new File(valueOf(param.value));
				body.addFormDataPart(param.key, file.getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), file));
			} else {
				body.addFormDataPart(param.key, valueOf(param.value));
			}
		}
		return getClient().newCall(newRequest(url).post(body.build()).build()).execute();
	}
}
