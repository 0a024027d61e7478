/*
 * Robolectric tests that drive the account screens from end to end. Each test opens activities by
 * clicking views, follows the intent that the click started, types into fields by id, and then
 * checks toasts, finishing state, stored preferences and the replies of direct server calls.
 * Accounts are made on the server with serverUser, and SMS codes are read back from log lines
 * tagged SMSSDK. Each test uses different mobile numbers, so users left by one test do not change
 * another test's outcome.
 */
package com.sollero.sunbreakfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.sollero.sunbreakfast.entiy.UserInfo;
import com.sollero.sunbreakfast.ui.*;
import com.sollero.sunbreakfast.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends TestBase {
	/**
	 * Field ids in the order submit fills them; value i goes to field i, so a shorter value list
	 * fills only the leading fields.
	 */
	private static final int[] LOGIN = { R.id.et_user, R.id.et_password };
	private static final int[] REG = { R.id.et_register_user, R.id.et_register_password, R.id.et_confirm_password,
			R.id.et_verification_code };
	/**
	 * Reuses the register screen's ids for the number and code fields.
	 */
	private static final int[] FORGET = { R.id.et_register_user, R.id.et_new, R.id.et_confirm, R.id.et_verification_code };
	private static final int[] REPASS = { R.id.et_oldpassword, R.id.et_newpassword, R.id.et_confirmpassword };

	/** SMS handlers of screens that earlier tests left open would otherwise answer this test's codes too. */
	@Before
	public void forgetOldSmsScreens() {
		SMSSDK.unregisterAllEventHandler();
	}

	/** Home person icon without a user leads through the user centre to login; refusal shown, success stored. */
	@Test
	public void login() throws Exception {
		int id = serverUser("13200000001", "pass123").getInt("user_id");
		// No user is stored yet, so the user centre closes at once and starts the login screen;
		// the next two lines check both.
		PersonalActivity personal = open(build(null, MainActivity.class), R.id.title_personal, PersonalActivity.class);
		assertTrue(personal.isFinishing());
		LoginActivity login = build(shadowOf(personal).getNextStartedActivity(), LoginActivity.class);
		submit(login, R.id.btn_login, LOGIN, "13200000001", "wrong");
		// The wrong password is refused by the server, so the test waits for the refusal toast
		// rather than reading it at once.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		submit(login, R.id.btn_login, LOGIN, "13200000001", "pass123");
		waitFor(login::isFinishing);
		assertEquals(id, prefs().getInt("USERID", 0));
		// A user made through serverUser is expected to come back with group 1.
		assertEquals(1, prefs().getInt("GROUPID", 0));
		assertEquals("13200000001", prefs().getString("MOBILE", ""));
	}

	/** Register from login: the code button counts down, the logged code registers and stores the user. */
	@Test
	public void register() throws Exception {
		RegisterActivity reg = open(build(null, LoginActivity.class), R.id.btn_register, RegisterActivity.class);
		// Only the number is typed here, which is all the code request needs.
		submit(reg, R.id.btn_send_code, REG, "13200000002");
		// Idling 10 s runs the timer's ticks: MyCountTimer starts at 60000 ms, so 50000 ms remain
		// and onTick shows 50000 / 1000 + "s", that is "50s".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TextView send = reg.findViewById(R.id.btn_send_code);
		assertFalse(send.isEnabled());
		assertEquals("50s", send.getText().toString());
		submit(reg, R.id.btn_finish, REG, "13200000002", "regpass1", "regpass1", smsCode("13200000002"));
		waitFor(reg::isFinishing);
		assertEquals(login("13200000002", "regpass1").getInt("user_id"), prefs().getInt("USERID", 0));
		// Another 60 s passes the timer's end, so onFinish has enabled the button and put back the
		// text it held when the timer was built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(send.isEnabled());
		assertEquals(reg.getString(R.string.send_code), send.getText().toString());
	}

	/** Forgotten password from login: the logged code sets the new password on the server. */
	@Test
	public void forgottenPassword() throws Exception {
		serverUser("13200000003", "oldpass1");
		ForgetPwdActivity fp = open(build(null, LoginActivity.class), R.id.forget_password, ForgetPwdActivity.class);
		submit(fp, R.id.btn_send_code, FORGET, "13200000003");
		submit(fp, R.id.btn_finish, FORGET, "13200000003", "newpass1", "newpass1", smsCode("13200000003"));
		waitFor(fp::isFinishing);
		// A code of 0 from the login call marks success; the wrongSmsCode test treats 1 as a
		// refused login.
		assertEquals(0, login("13200000003", "newpass1").getInt("code"));
	}

	/** Change password from settings: the server takes the new password. */
	@Test
	public void changePassword() throws Exception {
		// The old password typed below is secret1, which this test expects loginNewUser to have
		// set.
		loginNewUser("13200000004");
		RepasswordActivity rp = open(build(null, SettingActivity.class), R.id.rl_repassword, RepasswordActivity.class);
		submit(rp, R.id.btn_submit, REPASS, "secret1", "newpass2", "newpass2");
		waitFor(rp::isFinishing);
		assertEquals(0, login("13200000004", "newpass2").getInt("code"));
	}

	/** The user centre shows the server's nick name and avatar; its rows open orders, pickups, settings and the profile. */
	@Test
	public void userCentre() throws Exception {
		int id = loginNewUser("13200000005");
		// The nick name and avatar are set on the server before the screen opens, so the screen
		// can only show them by loading them.
		call("user_info_edit.ashx", new JSONObject().put("user_id", id).put("nick_name", "Sunny").toString());
		call("user_avatar_upload.ashx", new JSONObject().put("user_id", id).put("avatar", jpeg()).toString());
		PersonalActivity personal = build(null, PersonalActivity.class);
		waitFor(() -> "Sunny".equals(text(personal, R.id.personal_name)));
		// 20 by 10 is the size of the image from jpeg(), so this passes only once the uploaded
		// avatar has been decoded into the view.
		waitFor(() -> shows(personal.findViewById(R.id.touxiang), 20, 10));
		assertEquals(MyAllOrderActivity.class.getName(), click(personal, R.id.rl_my_order).getComponent().getClassName());
		assertEquals(MyPickupListActivity.class.getName(), click(personal, R.id.rl_service_point).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), click(personal, R.id.rl_setting).getComponent().getClassName());
		Intent edit = click(personal, R.id.rl);
		assertEquals(MyInfoEditActivity.class.getName(), edit.getComponent().getClassName());
		// The profile row's intent carries the loaded user, checked here by its nick name.
		assertEquals("Sunny", ((UserInfo) edit.getSerializableExtra("userModel")).nick_name);
	}

	/** The profile editor shows the user's fields and saves the edits to the server and the stored user. */
	@Test
	public void profile() throws Exception {
		int id = loginNewUser("13200000006");
		MyInfoEditActivity edit = profileEditor();
		assertEquals("13200000006", text(edit, R.id.tv_name));
		// The mobile is also changed, to a number no other test uses.
		submit(edit, R.id.btn_submit, new int[] { R.id.et_nick_name, R.id.et_sex, R.id.et_mobile }, "Morning", "女", "13200000007");
		waitFor(edit::isFinishing);
		JSONObject info = call("user_info.ashx?user_id=" + id, null);
		// The three fields are joined so one assertion compares them all.
		assertEquals("Morning 女 13200000007", info.getString("nick_name") + " " + info.getString("sex") + " " + info.getString("mobile"));
		SharedPreferences sp = prefs();
		assertEquals("Morning 女 13200000007", sp.getString("NICKNAME", "") + " " + sp.getString("SEX", "") + " " + sp.getString("MOBILE", ""));
	}

	/** Avatar: a picked photo goes to the cropper, the cropped bitmap is saved, uploaded and its URL stored; an album upload keeps it. */
	@Test
	public void avatar() throws Exception {
		int id = loginNewUser("13200000008");
		CameraOrPhotoActivity cam = open(profileEditor(), R.id.rl_avatar, CameraOrPhotoActivity.class);
		pickAndCrop(cam);
		// The cropped bitmap must have been written to the app's files directory under this name.
		assertTrue(new File(cam.getFilesDir(), "temphead.jpg").length() > 0);
		String url = call("user_info.ashx?user_id=" + id, null).getString("avatar");
		assertEquals(url, prefs().getString("AVATAR", ""));
		// The server's avatar URL is downloaded and must decode to the 30 px bitmap that the
		// cropper returned.
		assertEquals(30, BitmapFactory.decodeStream(new URL(url).openStream()).getWidth());
		// A second pass starts from the albums action; the stored avatar URL is expected to stay
		// the same.
		pickAndCrop(build(new Intent(RuntimeEnvironment.getApplication(), CameraOrPhotoActivity.class)
				.putExtra("action", "albums"), CameraOrPhotoActivity.class));
		assertEquals(url, prefs().getString("AVATAR", ""));
	}

	/** Picks a photo, hands the cropper's 30 px square back and waits for the upload to close the screen. */
	private static void pickAndCrop(CameraOrPhotoActivity cam) {
		cam.findViewById(R.id.btn_pick_photo).performClick();
		// The pick request is the activity's next started-for-result intent, and its result must
		// become the crop request's data.
		Intent pick = shadowOf(cam).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(cam).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent crop = shadowOf(cam).getNextStartedActivityForResult().intent;
		assertEquals(photo, crop.getData());
		shadowOf(cam).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		waitFor(cam::isFinishing);
	}

	/** Avatar: a taken photo is cropped from the camera's output file; cancel closes. */
	@Test
	public void avatarTakePhotoAndCancel() throws Exception {
		loginNewUser("13200000009");
		CameraOrPhotoActivity cam = build(null, CameraOrPhotoActivity.class);
		cam.findViewById(R.id.btn_take_photo).performClick();
		Intent take = shadowOf(cam).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// The camera returns no data intent, so the crop must read the file the capture request
		// named in EXTRA_OUTPUT.
		shadowOf(cam).receiveResult(take, Activity.RESULT_OK, null);
		assertEquals(take.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(cam).getNextStartedActivityForResult().intent.getData());
		cam.findViewById(R.id.btn_cancel).performClick();
		assertTrue(cam.isFinishing());
	}

	/** Settings rows open the feedback and about pages; log out forgets the user and closes the pushed screens. */
	@Test
	public void settingsAndLogOut() throws Exception {
		loginNewUser("13200000010");
		PersonalActivity personal = build(null, PersonalActivity.class);
		SettingActivity settings = open(personal, R.id.rl_setting, SettingActivity.class);
		// page checks that the row opens WebviewActivity and returns its relative address.
		assertEquals("feedback.aspx", page(click(settings, R.id.rl_feedback)));
		assertEquals("view.aspx?action=about", page(click(settings, R.id.rl_about)));
		settings.findViewById(R.id.btn_exit).performClick();
		// Logging out must leave the preferences completely empty.
		assertTrue(prefs().getAll().isEmpty());
		assertTrue(settings.isFinishing());
		// The user centre beneath settings must close as well.
		assertTrue(personal.isFinishing());
	}

	/** MD5 gives the known lower-case hex digests. */
	@Test
	public void md5() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.getMd5Value(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.getMd5Value("abc"));
	}

	/** Mobile numbers: 11 digits, 1 then 3-9. */
	@Test
	public void mobileNumbers() {
		for (String ok : new String[] { "13800138000", "15012345678", "19900000000" }) {
			assertTrue(ok, Utils.isMobileNO(ok));
		}
		// Each bad entry fails for one reason: null, empty, second digit 2, ten digits, twelve
		// digits, a letter, or a country-code prefix.
		for (String bad : new String[] { null, "", "12345678901", "1380013800", "138001380001", "1380013800a", "+8613800138000" }) {
			assertFalse(bad, Utils.isMobileNO(bad));
		}
	}

	/** Each empty or wrong field of register, forgotten and changed password shows its message; a wrong old password is refused. */
	@Test
	public void formChecks() throws Exception {
		RegisterActivity reg = build(null, RegisterActivity.class);
		// The phone hint string doubles as the empty-number message; wrong is the invalid-number
		// toast.
		String phone = reg.getString(R.string.register_phone_hint), wrong = "请输入正确的中国大陆手机号";
		String code = reg.getString(R.string.verification_code_hint);
		// With every field empty, the number is the first thing checked.
		expect(reg, R.id.btn_send_code, REG, phone, "", "", "", "");
		expect(reg, R.id.btn_send_code, REG, wrong, "1320000001");
		// Each register row leaves exactly one field empty or wrong and expects that field's
		// message.
		expect(reg, R.id.btn_finish, REG, phone, "", "p", "p", "1");
		expect(reg, R.id.btn_finish, REG, wrong, "23200000011", "p", "p", "1");
		expect(reg, R.id.btn_finish, REG, reg.getString(R.string.register_password_hint), "13200000011", "", "p", "1");
		expect(reg, R.id.btn_finish, REG, reg.getString(R.string.register_confirmpassword_hint), "13200000011", "p", "", "1");
		expect(reg, R.id.btn_finish, REG, "两次输入的密码不一致！", "13200000011", "p", "q", "1");
		expect(reg, R.id.btn_finish, REG, code, "13200000011", "p", "p", "");
		ForgetPwdActivity fp = build(null, ForgetPwdActivity.class);
		expect(fp, R.id.btn_finish, FORGET, "请输入您的新密码！", "13200000011", "", "newpass1", "1");
		// "short" has five letters, one below the six-character minimum.
		expect(fp, R.id.btn_finish, FORGET, "密码不能少于6位！", "13200000011", "short", "short", "1");
		expect(fp, R.id.btn_finish, FORGET, "请再次输入您的新密码！", "13200000011", "newpass1", "", "1");
		expect(fp, R.id.btn_finish, FORGET, "两次输入的新密码不一致！", "13200000011", "newpass1", "newpass2", "1");
		expect(fp, R.id.btn_finish, FORGET, code, "13200000011", "newpass1", "newpass1", "");
		loginNewUser("13200000012");
		RepasswordActivity rp = build(null, RepasswordActivity.class);
		expect(rp, R.id.btn_submit, REPASS, "请输入新密码!", "secret1", "", "newpass3");
		expect(rp, R.id.btn_submit, REPASS, "请再次输入新密码", "secret1", "newpass3", "");
		expect(rp, R.id.btn_submit, REPASS, "请输入旧密码", "", "newpass3", "newpass3");
		expect(rp, R.id.btn_submit, REPASS, "确认密码与新密码不同", "secret1", "newpass3", "newpass4");
		// These fields pass every local check, so only the server can refuse the old password.
		submit(rp, R.id.btn_submit, REPASS, "wrong11", "newpass3", "newpass3");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused change must keep the screen open.
		assertFalse(rp.isFinishing());
	}

	/** A wrong SMS code shows the SDK's description and reaches no server call, on register and forgotten password. */
	@Test
	public void wrongSmsCode() throws Exception {
		// The controller is kept so the register screen can be destroyed before the
		// forgotten-password half of the test runs.
		ActivityController<RegisterActivity> rc = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity reg = rc.get();
		submit(reg, R.id.btn_send_code, REG, "13200000013");
		// "0000" is a wrong code; the expected toast is the description the SDK gives for it.
		expect(reg, R.id.btn_finish, REG, "验证码错误", "13200000013", "regpass1", "regpass1", "0000");
		// A failed login shows that no account was created.
		assertEquals(1, login("13200000013", "regpass1").getInt("code"));
		rc.pause().stop().destroy();
		serverUser("13200000014", "oldpass1");
		ForgetPwdActivity fp = build(null, ForgetPwdActivity.class);
		submit(fp, R.id.btn_send_code, FORGET, "13200000014");
		expect(fp, R.id.btn_finish, FORGET, "验证码错误", "13200000014", "newpass1", "newpass1", "0000");
		// The old password still logs in, so the forgotten-password screen made no change on the
		// server.
		assertEquals(0, login("13200000014", "oldpass1").getInt("code"));
	}

	private static JSONObject serverUser(String mobile, String password) throws Exception {
		// Registers directly on the server, skipping the screens, and sends the password as its
		// MD5 hex form.
		return call("user_register.ashx", new JSONObject().put("username", mobile).put("password", Utils.getMd5Value(password))
				.put("smscode", "1").toString());
	}

	private static JSONObject login(String mobile, String password) throws Exception {
		return call("user_login.ashx", new JSONObject().put("username", mobile).put("password", Utils.getMd5Value(password)).toString());
	}

	private static String jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The image is a JPEG encoded as one line of Base64; its 20 by 10 size is what shows()
		// looks for.
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	private static boolean shows(ImageView image, int width, int height) {
		Drawable d = image.getDrawable();
		// Only the size of the drawable's bitmap is compared, not its pixels.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width
				&& ((BitmapDrawable) d).getBitmap().getHeight() == height;
	}

	/**
	 * Scans every SMSSDK log line and keeps the last match, so the newest code wins; a line ending
	 * in ": 4821" gives "4821". The answer is null if no code was logged.
	 */
	private static String smsCode(String phone) {
		String code = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
			if (item.msg.startsWith("code for " + phone + ": ")) {
				code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	private static String page(Intent intent) {
		assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("linkurl");
	}

	private static MyInfoEditActivity profileEditor() {
		PersonalActivity personal = build(null, PersonalActivity.class);
		// Waiting for the nick name means the user has loaded before the profile row is clicked,
		// so the editor's intent carries it.
		waitFor(() -> !text(personal, R.id.personal_name).isEmpty());
		return open(personal, R.id.rl, MyInfoEditActivity.class);
	}

	private static <T extends Activity> T build(Intent intent, Class<T> cls) {
		// Without a given intent, the activity starts from a plain intent naming its class.
		return open(cls, intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		// Clicks the view, then builds the target activity from the intent the click started.
		return build(click(from, id), cls);
	}

	/** Types the values into the first fields, then clicks the button. */
	private static void submit(Activity a, int button, int[] fields, String... values) {
		for (int i = 0; i < values.length; i++) {
			((TextView) a.findViewById(fields[i])).setText(values[i]);
		}
		// Clearing old toasts keeps a message from an earlier step from passing this step's check.
		ShadowToast.reset();
		a.findViewById(button).performClick();
	}

	private static void expect(Activity a, int button, int[] fields, String toast, String... values) {
		submit(a, button, fields, values);
		// Running the main looper's queued work lets a local check post its toast before it is
		// read; server replies are awaited with waitFor instead.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
