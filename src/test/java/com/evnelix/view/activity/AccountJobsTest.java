package com.evnelix.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelix.common.activity.UserAccountErrorDialog;
import com.evnelix.more.view.VipRightsSettingsActivity;
import com.evnelix.wxapi.WXEntryActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountService;
import standin.AppService;
import standin.SmsInbox;
import standin.StartApp;

/** The account jobs from the login screen of a returning install, with the backend stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Test
	public void phoneLoginShowsTheFormsAndTheServersErrors() throws Exception {
		AppService.addUser("13811110001", "123456", "Dana", "2");
		AppService.addUser("13811110002", "123456", "Eve", "2").put("banned", "账号已被封禁");
		Activity login = loginScreen();

		// A password of spaces alone counts as empty.
		assertTrue(StartApp.fillLogin(login, "13811110001", "      "));
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		// Seven digits are not taken as a phone number.
		assertTrue(StartApp.fillLogin(login, "1381111", "123456"));
		assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(StartApp.fillLogin(login, "13811110001", "654321"));
		// The wrong password is refused by the server, whose answer comes on another thread, so
		// the toast is waited for rather than read at once.
		until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// A number with no account gets a dialog that offers registration and names the number.
		assertTrue(StartApp.fillLogin(login, "13811110009", "123456"));
		until(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()).contains("[马上注册]"));
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("13811110009尚未注册"));

		assertTrue(StartApp.fillLogin(login, "13811110002", "123456"));
		Intent next = StartApp.awaitNext(login);
		// A banned account opens UserAccountErrorDialog with the server's text under the extra
		// "erronContant", spelled as the app reads it.
		assertEquals(UserAccountErrorDialog.class.getName(), next.getComponent().getClassName());
		assertEquals("账号已被封禁", next.getStringExtra("erronContant"));
	}

	@Test
	public void weixinSignInBringsANewUserToTheProfileForm() throws Exception {
		Activity login = loginScreen();
		StartApp.find(login, "login_button_wx").performClick();
		// the WeChat client, once its user approves, starts the app's entry activity with its answer
		String code = AccountService.weixinApprove("wx-openid-1", "微信用户", "2");
		// In the WeChat SDK's response bundle, command type 1 is an auth response and errcode 0 is
		// success. The token is the code that weixinApprove issued.
		Intent answer = new Intent(login, WXEntryActivity.class).putExtra("_wxapi_command_type", 1)
				.putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_sendauth_resp_token", code)
				.putExtra("_wxapi_sendauth_resp_state", "none");
		StartApp.launch(answer);

		// awaitNext on the login screen also catches the screen started by the entry activity.
		Intent next = StartApp.awaitNext(login);
		assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("需要完善资料", ShadowToast.getTextOfLatestToast());
		// Both the app's connect call and the userinfo call must carry the approved openid.
		Map<String, String> connect = last("user/connect.php");
		assertEquals("wx", connect.get("type"));
		assertEquals("wx-openid-1", connect.get("openid"));
		assertEquals("wx-openid-1", last("api/sns/userinfo").get("openid"));
	}

	@Test
	public void registerFillsTheSmsCodeAndOpensTheProfileForm() throws Exception {
		Activity login = loginScreen();
		StartApp.find(login, "btn_register").performClick();
		Activity register = StartApp.launch(StartApp.awaitNext(login));
		((EditText) StartApp.find(register, "user_register_number")).setText("13811110003");
		StartApp.find(register, "view_pay_privilege_info_button").performClick();
		// The button sends the number on and opens the code page.
		Activity codePage = StartApp.launch(StartApp.awaitNext(register));

		// The code is read from AppService for area "0086" and this number, then arrives only as
		// SMS text, so the app has to pull it out of the message itself.
		String code = AppService.verifyCode("0086", "13811110003");
		SmsInbox.receive("您的验证码是" + code + "，请勿告诉他人");
		EditText codeEdit = (EditText) StartApp.find(codePage, "regis_login_code");
		// The app fills the field from the SMS, so the test waits instead of typing.
		until(() -> code.equals(codeEdit.getText().toString()));
		StartApp.find(codePage, "regis_login_button_submit").performClick();

		Intent next = StartApp.awaitNext(codePage);
		assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
		// isRegister tells the profile form that it follows a new registration.
		assertTrue(next.getBooleanExtra("isRegister", false));
		assertTrue(AppService.userByMobile("13811110003") != null);
	}

	@Test
	public void findPasswordFillsTheSmsCodeAndTheNewPasswordLogsIn() throws Exception {
		JSONObject user = AppService.addUser("13811110004", "123456", "Fay", "2");
		Activity login = loginScreen();
		StartApp.find(login, "textLock").performClick();
		Activity numberPage = StartApp.launch(StartApp.awaitNext(login));
		((EditText) StartApp.find(numberPage, "user_find_password_number")).setText("13811110004");
		StartApp.find(numberPage, "find_password_next_button").performClick();
		// A confirm dialog repeats the number before the code page opens.
		until(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()).contains("13811110004"));
		click(ShadowDialog.getLatestDialog(), "control_customize_dialog_button_ok");
		Activity codePage = StartApp.launch(StartApp.awaitNext(numberPage));

		String code = AppService.verifyCode("0086", "13811110004");
		// This message differs in shape from the one in the register test, so code extraction is
		// checked on a second form.
		SmsInbox.receive("【验证码】" + code);
		EditText codeEdit = (EditText) StartApp.find(codePage, "user_find_pwd_number");
		until(() -> code.equals(codeEdit.getText().toString()));
		((EditText) StartApp.find(codePage, "user_find_pwd_newpas")).setText("abc12345");
		StartApp.find(codePage, "find_pwd_view_info_button").performClick();

		assertEquals(MainTabActivity.class.getName(), StartApp.awaitNext(codePage).getComponent().getClassName());
		assertEquals("abc12345", user.getString("password"));
	}

	@Test
	public void findPasswordTurnsAwayAnUnregisteredNumberAndAWrongCode() throws Exception {
		JSONObject user = AppService.addUser("13811110007", "123456", "Jo", "1");
		Activity login = loginScreen();
		StartApp.find(login, "textLock").performClick();
		Activity numberPage = StartApp.launch(StartApp.awaitNext(login));
		((EditText) StartApp.find(numberPage, "user_find_password_number")).setText("13811110008");
		StartApp.find(numberPage, "find_password_next_button").performClick();
		// An unregistered number stops at this dialog. It is dismissed so the page can take a
		// second number.
		until(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()).contains("[手机号码未注册]"));
		ShadowDialog.getLatestDialog().dismiss();

		((EditText) StartApp.find(numberPage, "user_find_password_number")).setText("13811110007");
		StartApp.find(numberPage, "find_password_next_button").performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()).contains("13811110007"));
		click(ShadowDialog.getLatestDialog(), "control_customize_dialog_button_ok");
		Activity codePage = StartApp.launch(StartApp.awaitNext(numberPage));
		String code = AppService.verifyCode("0086", "13811110007");
		((EditText) StartApp.find(codePage, "user_find_pwd_number")).setText(code.equals("1234") ? "4321" : "1234");
		((EditText) StartApp.find(codePage, "user_find_pwd_newpas")).setText("abc12345");
		StartApp.find(codePage, "find_pwd_view_info_button").performClick();
		until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code leaves the stored password as it was.
		assertEquals("123456", user.getString("password"));
	}

	@Test
	public void aPickedCountryIsTheAreaCodeOfTheLogin() throws Exception {
		// An eight-digit number under area "0081" logs in only if the picked country is sent.
		AppService.addUser("90123456", "123456", "Gin", "1").put("areacode", "0081");
		Activity login = loginScreen();
		StartApp.find(login, "user_input_country_layout").performClick();
		Intent pick = StartApp.awaitNext(login);
		Activity picker = StartApp.launch(pick);
		ListView list = (ListView) StartApp.find(picker, "selectCounry");
		// The search starts at row 1 and walks until an item's num is "0081".
		int row = 1;
		while (!"0081".equals(((CounryPositionActivity.CountryItem) list.getItemAtPosition(row)).num)) {
			row++;
		}
		list.performItemClick(null, row, row);
		// Robolectric does not deliver a finished activity's result on its own, so the picker's
		// result is handed to the login screen here.
		shadowOf(login).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// "0081" is shown as "+81".
		assertTrue(StartApp.texts(login), StartApp.texts(login).contains("[+81]"));

		assertTrue(StartApp.fillLogin(login, "90123456", "123456"));
		assertEquals(MainTabActivity.class.getName(), StartApp.awaitNext(login).getComponent().getClassName());
		// The last login request carries the picked area code.
		assertEquals("0081", last("user/login.php").get("areacode"));
	}

	@Test
	public void aCompletedProfileReachesTheMainTabsWhereAPasswordChangeHolds() throws Exception {
		// An empty nickname and gender "0" make the profile incomplete, so login opens
		// UserDetailActivity.
		AppService.addUser("13811110005", "123456", "", "0");
		Activity login = loginScreen();
		assertTrue(StartApp.fillLogin(login, "13811110005", "123456"));
		Activity detail = StartApp.launch(StartApp.awaitNext(login));
		assertTrue(detail instanceof UserDetailActivity);

		// the avatar: a picture the gallery gives, cropped by the app's own crop screen, uploaded, then shown
		android.widget.ImageView avatar = (android.widget.ImageView) StartApp.find(detail, "imIcon");
		android.graphics.drawable.Drawable before = avatar.getDrawable();
		avatar.performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(com.evnelix.R.id.control_dialogmenu_list);
		// Menu item 0 opens the gallery for a result.
		menu.performItemClick(null, 0, 0);
		Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
		// A 200x200 PNG file serves as the picked picture. Its file URI is returned as the
		// gallery's answer.
		java.io.File picture = java.io.File.createTempFile("gallery", ".png");
		android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picture));
		shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
		Intent crop = StartApp.awaitNext(detail);
		Activity cropper = StartApp.launch(crop);
		StartApp.find(cropper, "crop_save").performClick();
		// The crop result is taken only once the crop screen has finished.
		until(() -> cropper.isFinishing());
		shadowOf(detail).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// Compared by identity: any new drawable set on the view counts as the uploaded avatar.
		until(() -> avatar.getDrawable() != before);

		((EditText) StartApp.find(detail, "et_nickname")).setText("Ivy");
		StartApp.find(detail, "ll_women").performClick();
		StartApp.find(detail, "et_birthday").performClick();
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 4 is May.
		date.updateDate(1995, 4, 20);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		until(() -> ((TextView) StartApp.find(detail, "et_birthday")).getText().length() > 0);
		StartApp.find(detail, "next_button").performClick();

		// the VIP settings show over the main tabs
		Intent vip = StartApp.awaitNext(detail);
		assertEquals(VipRightsSettingsActivity.class.getName(), vip.getComponent().getClassName());
		Intent tabs = StartApp.awaitNext(detail);
		assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());
		JSONObject user = AppService.userByMobile("13811110005");
		assertEquals("Ivy", user.getString("nickname"));
		// Tapping ll_women stores gender "2".
		assertEquals("2", user.getString("gender"));
		// The avatar kept on the record is the image the upload call sent.
		assertEquals(user.getString("avatar"), last("user/upimg.php").get("image"));

		// the user closes the VIP settings, then changes the password: the login screen, with no login by a blank password
		android.app.TabActivity main = (android.app.TabActivity) StartApp.launch(tabs);
		Activity settings = StartApp.launch(vip);
		assertTrue(StartApp.texts(settings), StartApp.texts(settings).contains("[隐身访问]"));
		StartApp.find(settings, "leftButton").performClick();
		StartApp.settle();
		// Login requests made before the change are counted so that only later ones are checked.
		int logins = AppService.requests("user/login.php").size();
		changePassword(main, "newpw88");
		assertTrue(next(main, LoginActivity.class) != null);
		StartApp.settle();
		assertEquals("newpw88", user.getString("password"));
		// showedToast looks at every toast shown, not only the latest.
		assertTrue(!ShadowToast.showedToast("密码错误"));
		for (Map<String, String> request : AppService.requests("user/login.php").subList(logins, AppService.requests("user/login.php").size())) {
			assertTrue(request.toString(), !request.get("password").isEmpty());
		}
	}

	@Test
	public void aChangedPasswordLogsInAfterTheLogoutAndTheOldOneIsWrong() throws Exception {
		AppService.addUser("13811110006", "123456", "Hana", "2");
		android.app.TabActivity main = (android.app.TabActivity) StartApp.loginToMain("13811110006", "123456");
		changePassword(main, "newpw88");

		Activity login = StartApp.launch(next(main, LoginActivity.class));
		assertEquals("newpw88", AppService.userByMobile("13811110006").getString("password"));
		// The old password is refused after the change.
		assertTrue(StartApp.fillLogin(login, "13811110006", "123456"));
		until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StartApp.fillLogin(login, "13811110006", "newpw88"));
		assertTrue(next(login, MainTabActivity.class) != null);
	}

	// ---- helpers

	/** 我的 → 设置 → 退出登录 of a user who registered on this install, which asks for a password of their own first: the new password sent. */
	private static void changePassword(android.app.TabActivity main, String password) throws Exception {
		// RegisLoginView keeps the flag of a user who registered on this install
		com.dorrerel.tools.SharePreferenceHelp.getInstance(main).setStringValue("isFirstRegiser", "1");
		StartApp.find(main, "radio_button3").performClick();
		// The tab content is switched in later, so the test waits for MoreSetActivity.
		until(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MoreSetActivity);
		Activity me = main.getLocalActivityManager().getCurrentActivity();
		StartApp.find(me, "tableRow_set").performClick();
		Activity settings = StartApp.launch(StartApp.awaitNext(me));
		// With the flag set, logout opens the password screen first.
		StartApp.find(settings, "rl_login_out").performClick();
		Activity change = StartApp.launch(StartApp.awaitNext(settings));
		((EditText) StartApp.find(change, "user_find_pwd_newpas")).setText(password);
		StartApp.find(change, "change_password_comit").performClick();
	}

	private static Activity loginScreen() throws Exception {
		// prepare(true) means a returning install. Its first screen starts the login screen, which
		// is launched and returned.
		return StartApp.launch(StartApp.awaitNext(StartApp.launch(StartApp.prepare(true))));
	}

	/** The next screen of that class that the activity (or the app) starts, passing over others it starts meanwhile. */
	private static Intent next(Activity activity, Class<?> screen) throws Exception {
		Intent next;
		// Intents for other screens are dropped. The loop also ends when awaitNext returns null,
		// and that null is returned.
		while ((next = StartApp.awaitNext(activity)) != null && !next.getComponent().getClassName().equals(screen.getName())) {
			// e.g. the main tabs' first-run guide
		}
		return next;
	}

	/** Runs the main looper until the condition holds (the app's threads answer meanwhile). */
	private static void until(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds of 100 ms, about 20 s. After that the final assert fails.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			// Idling runs the work posted to the main thread, including answers from the app's
			// threads.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	private static Map<String, String> last(String call) {
		List<Map<String, String>> list = AppService.requests(call);
		// Throws if no such request was made.
		return list.get(list.size() - 1);
	}

	private static String texts(Dialog dialog) {
		StringBuilder texts = new StringBuilder();
		// Visible texts are gathered as " [text]", the form the contains checks use.
		collect(dialog.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		// A hidden group is skipped with all its children, so text under a parent that is not
		// visible never counts.
		if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static void click(Dialog dialog, String id) {
		// Ids are resolved by name within the package "com.evnelix".
		dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", "com.evnelix")).performClick();
	}
}
