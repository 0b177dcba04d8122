package com.evnelix.more.view.bridge;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebViewClient that joins the page's JavaScript and the app: the page calls
 * WebViewJavascriptBridge.callHandler(name, data) / send(data) to reach a handler registered here
 * (or the default one), and the app calls callHandler(name, data, callback) to reach a handler the
 * page registered with WebViewJavascriptBridge.registerHandler(name, function(data, responseCallback)).
 * The page's bridge object is put in after each page has loaded; "wvjbscheme" links are the
 * bridge's own and are not loaded.
 */
public class WebViewBridge extends WebViewClient {

	/** A handler for a message from the page; data is the message's JSON value. */
	public interface BridgeHandler {
		void handle(Object data);
	}

	/** Told the page handler's answer to a callHandler. */
	public interface ResponseCallback {
		void handle(Object data);
	}

	/**
	 * The global name the injected script calls. BRIDGE_JS builds its calls from this constant, so
	 * the two stay in step.
	 */
	private static final String NATIVE_NAME = "_WebViewBridgeNative";

	/**
	 * onPageFinished can run more than once for one page. The early return keeps a repeated
	 * injection from wiping the handlers and pending callbacks already registered.
	 */
	private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
			+ "var handlers={},callbacks={},uid=0;"
			+ "function post(m,cb){if(cb){var id='js_cb_'+(uid++);callbacks[id]=cb;m.callbackId=id;}"
			+ NATIVE_NAME + ".onMessage(JSON.stringify(m));}"
			+ "window.WebViewJavascriptBridge={"
			+ "init:function(h){handlers._default=h;},"
			+ "send:function(d,cb){post({data:d},cb);},"
			+ "registerHandler:function(n,h){handlers[n]=h;},"
			+ "callHandler:function(n,d,cb){post({handlerName:n,data:d},cb);},"
			+ "_handleMessageFromNative:function(s){var m=JSON.parse(s);"
			+ "if(m.responseId){var c=callbacks[m.responseId];if(c){delete callbacks[m.responseId];c(m.responseData);}return;}"
			+ "var h=m.handlerName?handlers[m.handlerName]:handlers._default;"
			+ "var r=function(d){if(m.callbackId)post({responseId:m.callbackId,responseData:d});};"
			+ "if(h)h(m.data,r);}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

	private final WebView webView;
	private final BridgeHandler defaultHandler;
	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	/**
	 * An entry stays until the page answers. A page handler that never calls its responseCallback
	 * leaves its entry here.
	 */
	private final Map<String, ResponseCallback> responseCallbacks = new HashMap<String, ResponseCallback>();
	/**
	 * JavascriptInterface calls arrive on a WebView background thread. Posting them to the main
	 * looper keeps the maps and the handlers on one thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private long uniqueId = 0;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public WebViewBridge(WebView webView, BridgeHandler defaultHandler) {
		this.webView = webView;
		this.defaultHandler = defaultHandler;
		// The bridge script cannot run without JavaScript.
		webView.getSettings().setJavaScriptEnabled(true);
		// Becomes visible to pages from the next page load on.
		webView.addJavascriptInterface(new NativeReceiver(), NATIVE_NAME);
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		handlers.put(handlerName, handler);
	}

	public void callHandler(String handlerName, Object data, ResponseCallback responseCallback) {
		JSONObject message = new JSONObject();
		try {
			message.put("handlerName", handlerName);
			if (data != null) {
				// When data is null the key is left out, so the page handler receives undefined.
				message.put("data", data);
			}
			if (responseCallback != null) {
				// The "java_cb_" prefix keeps these ids apart from the page's "js_cb_" ones. The
				// first id is "java_cb_1".
				String callbackId = "java_cb_" + (++uniqueId);
				responseCallbacks.put(callbackId, responseCallback);
				message.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Only reaches the page after onPageFinished has injected BRIDGE_JS. quote() makes a JS
		// string literal, which _handleMessageFromNative turns back into an object with
		// JSON.parse.
		webView.loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative("
				+ JSONObject.quote(message.toString()) + ");");
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Injected after load and ends by firing WebViewJavascriptBridgeReady. Page scripts that
		// need the bridge must wait for that event.
		view.loadUrl("javascript:" + BRIDGE_JS);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Consumed so the WebView never tries to open the bridge's own scheme.
		if (url != null && url.startsWith("wvjbscheme")) {
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	/** A message from the page, handled on the main thread. */
	private void dispatch(String messageJson) {
		try {
			JSONObject message = new JSONObject(messageJson);
			// A null fallback tells an absent key apart from an empty string.
			String responseId = message.optString("responseId", null);
			if (responseId != null) {
				// remove, not get, so each callback answers once.
				ResponseCallback callback = responseCallbacks.remove(responseId);
				if (callback != null) {
					callback.handle(message.opt("responseData"));
				}
				return;
			}
			String handlerName = message.optString("handlerName", null);
			// No handlerName means the page used send(). An unknown name is dropped.
			BridgeHandler handler = handlerName == null ? defaultHandler : handlers.get(handlerName);
			if (handler != null) {
				handler.handle(message.opt("data"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private final class NativeReceiver {
		@JavascriptInterface
		public void onMessage(final String messageJson) {
			// Move to the main thread, because dispatch touches the maps and handlers may touch
			// views.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatch(messageJson);
				}
			});
		}
	}
}
