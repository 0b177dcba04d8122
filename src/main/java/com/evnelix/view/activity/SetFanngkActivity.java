/*
 * Runs a feedback screen: the send button rejects a blank description or an unavailable network,
 * then shows a square wait dialog and starts FanngkSettingTask with the typed text, reporting back
 * through onResult. onResult closes the dialog, reads the JSON reply's errno and content, and
 * either shows content and closes the screen or shows an error toast. eventCallback holds a
 * second, event-based send path that calls ServerApi.sendFeedback on its non-async pass and
 * updates the fields and toast on its async pass.
 */
package com.evnelix.view.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evnelix.R;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.more.task.FanngkSettingTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.view.BaseActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFanngkActivity extends BaseActivity implements TaskCallback {
	private Button backButton;
	private Button sendButton;
	EditText contactEdit;
	EditText descriptionEdit;
	WaitDialog loadingDialog10;

	/**
	 * Boxed flag, reset to false at the end of each async pass of eventCallback.
	 */
	Object sending = false;

	private EventCallback eventCallback = new EventCallback() {
		@Override
		public final void onEvent(EventArgs eventObject) {
			// The non-async pass makes the blocking request and hands its outcome to the async
			// pass through the dispatcher; sender set to true marks success, and args carry either
			// the raw reply or the server's message.
			if (!eventObject.async) {
				EventArgs backArgs = new EventArgs(false);

				HttpHelper.HttpResult callBackInfo = ServerApi.sendFeedback(
						contactEdit.getText().toString(),
						descriptionEdit.getText().toString());
				if (callBackInfo.success) {
					HttpHelper.ServerResponse expInfo = HttpHelper.ServerResponse.parse(callBackInfo.content);
					// A nonzero errorCode passes only the server message on, so the async pass
					// shows it without clearing the fields.
					if (expInfo.errorCode != 0) {
						backArgs.setArgs(expInfo.message);
					} else {
						backArgs.setSender(true);
						backArgs.setArgs(callBackInfo.content);
					}
				} else {
					backArgs.setArgs(callBackInfo.content);
				}
				eventObject.getDispatcher().queueUiEvent(backArgs);
				eventObject.getDispatcher().sendDispatchMessage();
			} else {
				try {
					if (eventObject.getSender().equals(true) && eventObject.getArgs() != null) {
						contactEdit.setText("");
						descriptionEdit.setText("");

						String msg = JsonHelper.optString(JsonHelper.parseObject((String) eventObject.getArgs()),
								"content", null);
						ToastUtil.getInstance().updateText(msg);
						// Blocks the calling thread for one second after the toast, then closes
						// the screen.
						SystemClock.sleep(1000);
						finish();
					} else if (eventObject.getSender() != null && eventObject.getArgs() != null) {
						String msg = JsonHelper.optString(JsonHelper.parseObject((String) eventObject.getArgs()),
								"content", null);
						// When the reply has no usable content, a fixed failure text is shown
						// instead.
						if (ConstellationUtils.isBlank(msg)) {
							msg = "反馈失败！";
						}
						ToastUtil.getInstance().updateText(msg);
					}

					sending = false;
				} catch (Exception e) {
					AppLogs.logException(e);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_fangkuei);

		backButton = (Button) findViewById(R.id.view_fangkuei_button_return);
		sendButton = (Button) findViewById(R.id.view_fangkuei_button_send);

		contactEdit = (EditText) findViewById(R.id.editText_contact);
		descriptionEdit = (EditText) findViewById(R.id.editText_description);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (ConstellationUtils.isBlank(descriptionEdit.getText().toString())) {
					ToastUtil.getInstance().updateText("请输入反馈内容");
					return;
				}
				if( !NetworkUtils.isNetworkAvailable()){
					ToastUtil.getInstance().updateText("网络异常，请检查网络");
					return;
				}
				EventTracker.trackEvent(50);
				loadingDialog10 = new WaitDialog(SetFanngkActivity.this);
				loadingDialog10.shrinkToSquare();
				loadingDialog10.show();

				// The task receives description first and contact second, the reverse of the order
				// sendFeedback takes them.
				new FanngkSettingTask(SetFanngkActivity.this).start(new String[] {
						descriptionEdit.getText().toString(),
						contactEdit.getText().toString() });
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public final void onResult(int taskID, Map<String, Object> data) {
		// The dialog is dismissed and dropped before the taskID check, so it closes for every
		// result.
		if (loadingDialog10 != null) {
			loadingDialog10.dismiss();
			loadingDialog10 = null;
		}
		// Only task 1 is handled. A reply without errno shows nothing, and errno 0 without content
		// neither shows a toast nor closes the screen.
		if (taskID == 1) {
			String result = (String) data.get("result");
			if (!ConstellationUtils.isBlank(result)) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj.has("errno")) {
						if (jsonObj.getInt("errno") == 0) {
							if (jsonObj.has("content")) {
								String content = jsonObj.getString("content");
								DialogUtil.showToast(SetFanngkActivity.this,
										null, content, 0);
								finish();
							}
						} else {
							// Any nonzero errno shows the same fixed text, whatever the server
							// returned.
							DialogUtil.showToast(SetFanngkActivity.this,
									null, "参数错误", 0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A blank result is reported as a network problem.
				ToastUtil.getInstance().updateText("网络异常，请检查网络");
			}
		}
	}

}
