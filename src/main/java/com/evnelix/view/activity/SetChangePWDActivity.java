/*
 * Lets a signed-in user set a new password. The commit button is enabled only while the field has
 * text, and a tap checks that the text is 6 to 12 characters long. PwdChangeTask then sends the
 * stored old password and the new one to the server in the background. On a reply with errno 0 the
 * callback clears the in-memory login and session data, stores the new password and closes the
 * screen; any other reply shows a failure toast. The progress dialog opened in onPreExecute is
 * closed in onPostExecute whatever the outcome.
 */
package com.evnelix.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.asynctask.AsyncTaskBase;
import com.evnelix.common.receiver.SipMessageHandler;
import com.evnelix.common.util.SimpleTextWatcher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.toast.ProgressDialog;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.model.common.SessionCache;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.user.api.UserLoginService;
import com.evnelix.view.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SetChangePWDActivity extends BaseActivity {
	private Button returnButton;
	Button commitButton;
	private Button toggleButton;
	EditText newPwdEdit;
	/**
	 * Starts true. Each tap on the eye button flips it, switching between visible text and masked
	 * password input.
	 */
	boolean passwordVisible = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		returnButton = (Button) findViewById(R.id.change_pwd_view_button_return);
		newPwdEdit = (EditText) findViewById(R.id.user_find_pwd_newpas);
		commitButton = (Button) findViewById(R.id.change_password_comit);
		// A disabled button is drawn at half opacity (alpha 127 of 255) so its state shows; the
		// same rule is applied again after each text change.
		if(!commitButton.isEnabled()){
			commitButton.getBackground().setAlpha(127);
		}else{
			commitButton.getBackground().setAlpha(255);
		}
		newPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(commitButton.isEnabled()){
					commitButton.performClick();
				}
				// Returning false leaves the editor action unconsumed, so the keyboard's default
				// handling still runs after the click.
				return false;
			}
		});
		newPwdEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				commitButton.setEnabled(newPwdEdit.getText().length() > 0);
				if(!commitButton.isEnabled()){
					commitButton.getBackground().setAlpha(127);
				}else{
					commitButton.getBackground().setAlpha(255);
				}
			}
		});
		toggleButton = (Button)findViewById(R.id.chooseimg2);
		toggleButton.setOnClickListener(clickListener);
		returnButton.setOnClickListener(clickListener);
		commitButton.setOnClickListener(clickListener);

	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.change_pwd_view_button_return:
				finish();
				break;
			case R.id.change_password_comit:
				try {
					final String pwd = newPwdEdit.getText().toString();
					// Length is counted in chars: a 5-character entry like abc12, or a
					// 13-character entry, stops here with a toast and no request is sent; blank
					// input is rejected too.
					if (ConstellationUtils.isBlank(pwd)||pwd.length()<6||pwd.length()>12) {
						ToastUtil.getInstance().updateText("请输入密码为6-12位数字和字母");
						break;
					}

					PwdChangeTask task = new PwdChangeTask();
					task.setCallback(new AsyncTaskBase.TaskCallback() {
						@Override
						protected void onPostExecute(final Object result) {
							JSONObject json = (JSONObject) result;
							try {
								// A null result, or a reply with no errno (read as -1), counts as
								// failure.
								if (json != null && JsonHelper.optInt(json, "errno", -1) == 0) {
									showToastResId(R.string.set_password_success);
									BroadcastSender.sendCloseMainTab("");
									SipMessageHandler.reset();
									// Clearing these statics and the SessionCache strings drops
									// the in-memory login state after the close-main-tab broadcast
									// is sent.
									ApplicationBase.loginInfo = null;
									ApplicationBase.userInfo = null;

									SessionCache.cachedUserId = "";
									SessionCache.cachedToken = "";
									SessionCache.cachedNickname = "";

									UserLoginService userLoginService = new UserLoginService();
									UserLoginService.updatePassword(pwd);
									SharedPrefsHelper.saveString("mygender","");//清除性别的设置项
									SharePreferenceHelp.getInstance(SetChangePWDActivity.this).setStringValue(
											"setPassword", pwd);
									SharePreferenceHelp.getInstance(SetChangePWDActivity.this).setStringValue(
											"isFirstRegiser", "");
									finish();

								} else {
									showToastResId(R.string.set_password_fail);
								}
							} finally {
								// Running in finally closes the progress dialog even if a step
								// above throws.
								getBottomDialog().cancel();
							}
						}
						@Override
						protected void onPreExecute() {
							ProgressDialog dialog = getBottomDialog();
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
					});
					task.execute(new String[] { pwd });
				} catch (Exception e) {
					AppLogs.logException(e);
				}
				break;
			case R.id.chooseimg2:
				if(passwordVisible){
					passwordVisible = false;
					// Visible-text mode is applied only when the field has text; on an empty field
					// only the flag and the icon change. setSelection moves the cursor back to the
					// end after the input type changes.
					if(!ConstellationUtils.isBlank(newPwdEdit.getText().toString())){
						newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						newPwdEdit.setSelection(newPwdEdit.getText().toString().length());
					}
					toggleButton.setBackgroundResource(R.drawable.ms_display_password_pressed);
				}else{
					passwordVisible = true;
					toggleButton.setBackgroundResource(R.drawable.ms_display_password_normal);
					newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
					newPwdEdit.setSelection(newPwdEdit.getText().toString().length());
				}

				break;
			}
		}
	};

	private final class PwdChangeTask extends AsyncTaskBase {
		@Override
		protected Object doInBackground(final Object... params) {
			return requestPasswordChange((String[]) params);
		}

		private JSONObject requestPasswordChange(final String... params) {
			// The old password is read from ApplicationBase.loginInfo, so this needs a logged-in
			// user; the success callback sets that field to null afterwards.
			String oldpwd = ApplicationBase.loginInfo.getUserPassword();
			String newpwd = params[0];
			HttpHelper.HttpResult result = ServerApi.modifyPassword(oldpwd, newpwd);
			// Only a successful request with HTTP 200 and a body that parses as JSON yields an
			// object. Every other case returns null, which onPostExecute treats as failure.
			if (result.success && result.statusCode == 200) {
				try {
					return new JSONObject(result.content);
				} catch (JSONException e) {
				}
			}
			return null;
		}

	}

}
