/*
 * Drives the user centre through Robolectric. Each test starts MainTabActivity with toFlag 10,
 * builds UserCenterFragmentActivity from the Intent of that tab host's "Ohter" tab, then types
 * into and clicks the fragment in usercenter_parent_fragment. Results are checked in three places:
 * the views and toasts, the SharedPrefHelper preferences the screens write, and the base class's
 * service tables and fetch() replies. Using all three means a change made on a screen is also
 * checked against what the back end answers next. Most helpers end in settle() so a request has
 * finished before the next assertion. failedReply instead answers a still-pending request with a
 * chosen body to reach the failure path.
 */
package cn.jalmetia.client3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jalmetia.client3.AppTestCase;
import cn.jalmetia.client3.application.JalmetiaApplication;
import cn.jalmetia.client3.custom.MyEditView;
import cn.jalmetia.client3.custom.MyTextEditHView;
import cn.jalmetia.client3.simplebean.User;
import cn.jalmetia.client3.ui.fragment.EditUserFragment;
import cn.jalmetia.client3.ui.fragment.LoginFragment;
import cn.jalmetia.client3.ui.fragment.RegisterFragment;
import cn.jalmetia.client3.ui.fragment.UsercenterFirstFragment;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class UserCenterTest extends AppTestCase {

	/**
	 * Set by openUserCenter. tab() reads its tab host, so tab() only works after openUserCenter
	 * has run.
	 */
	private MainTabActivity main;
	/**
	 * Kept as a controller, not only as the activity, so tests can recreate the screen or drive
	 * pause, stop, restart and resume around another activity.
	 */
	private ActivityController<UserCenterFragmentActivity> center;

	/** The register screen's static flag outlives the test, as statics do in this sandbox. */
	@After
	public void leaveRegister() {
		UserCenterFragmentActivity.isRegister = false;
	}

	/** MainTab toFlag 10, then the user centre its extra tab was given. */
	private UserCenterFragmentActivity openUserCenter() {
		settle();
		main = start(MainTabActivity.class, new Intent(app(), MainTabActivity.class).putExtra("toFlag", 10));
		// setup() runs create, start, postCreate, resume and visible, so the first fragment is
		// attached before settle() lets its work run.
		center = Robolectric.buildActivity(UserCenterFragmentActivity.class, tab("Ohter")).setup();
		settle();
		return center.get();
	}

	private Intent tab(String tag) {
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// The outer shadowOf wraps the TabSpec that the TabHost shadow finds by tag, and its
		// content Intent is the one that tab would start.
		return shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
	}

	private static JalmetiaApplication app() {
		return (JalmetiaApplication) RuntimeEnvironment.getApplication();
	}

	private static Fragment shown(UserCenterFragmentActivity a) {
		// The user centre swaps its screens inside this one container, so the fragment found here
		// is the screen now in view.
		return a.getSupportFragmentManager().findFragmentById(R.id.usercenter_parent_fragment);
	}

	private static String text(Activity a, int id) {
		// Cast to TextView, so this also reads EditText fields.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * No settle here: nothing is sent until a click, so typing alone needs no idle.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * These rows are MyTextEditHView, not TextView, so their text goes through setEditText.
	 */
	private static void edit(Activity a, int id, String text) {
		((MyTextEditHView) a.findViewById(id)).setEditText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Lets the request the click sends, and the UI update that follows it, run before the
		// caller asserts.
		settle();
	}

	private static void logIn(Activity a, String name, String password) {
		type(a, R.id.et_login_username, name);
		type(a, R.id.et_login_password, password);
		click(a, R.id.btn_login);
	}

	/** The text BlurActivity shows for the Intent a screen started. */
	private static String banner(Intent blur) {
		// Starts BlurActivity with the started Intent and reads blur_message, so the banner is
		// checked on the screen that would show it, not in the Intent's extras.
		return text(start(BlurActivity.class, blur), R.id.blur_message);
	}

	private static List<String> items(Spinner spinner) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.add(spinner.getItemAtPosition(i).toString());
		}
		return items;
	}

	private static int login(String name, String password) throws Exception {
		// Returns the service's login code: 1 for right credentials, and -2 for a wrong password,
		// as changePassword shows. Name and password go into the URL unescaped, so only plain
		// ASCII values suit it.
		return fetch("/service/usr/login.xml?userName=" + name + "&password=" + password).getCode();
	}

	/** Taps a button and gives its request the reply body (null: none): the dialog closes, a toast says so. */
	private static void failedReply(Activity a, int button, String body) throws Exception {
		// No settle after this click: replyWith must answer the request while it is still pending.
		a.findViewById(button).performClick();
		replyWith(body);
		failureShown();
	}

	private static void failureShown() {
		// The last dialog shown must be closed even when the reply fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络状态不佳，请重试", latestToast());
	}

	// ---------------------------------------------------------------- log in

	@Test
	public void logInStoresTheUserAndShowsTheAccountPage() {
		UserCenterFragmentActivity a = openUserCenter();
		// Not signed in, the centre opens on the login form.
		assertTrue(shown(a) instanceof LoginFragment);
		logIn(a, "zhangsan", "123456");
		assertTrue(shown(a) instanceof UsercenterFirstFragment);
		assertTrue(SharedPrefHelper.getBoolean("is_login", false));
		// Id 1 is the member in the first row of the service's user table.
		assertEquals(1, SharedPrefHelper.getInt("user_id", 0));
		assertEquals("zhangsan", SharedPrefHelper.getString("user_name", ""));
		assertEquals("zhangsan@example.com", SharedPrefHelper.getString("email", ""));
		// the password is kept only as its SHA-256 hash
		assertEquals(SharedPrefHelper.hash("123456"), SharedPrefHelper.getString("user_password", ""));
		// signed in, the user centre opens on the account page
		assertTrue(shown(openUserCenter()) instanceof UsercenterFirstFragment);
	}

	@Test
	public void logInChecks() {
		UserCenterFragmentActivity a = openUserCenter();
		// Checks run in this order: empty name, then empty password, then the service's wrong-name
		// and wrong-password answers, each shown in the form's message line.
		logIn(a, "", "");
		assertEquals(a.getString(R.string.user_login_name_null), text(a, R.id.login_message_txt));
		logIn(a, "zhangsan", "");
		assertEquals(a.getString(R.string.user_login_pwd_null), text(a, R.id.login_message_txt));
		logIn(a, "nobody", "123456");
		assertEquals("用户名错误", text(a, R.id.login_message_txt));
		logIn(a, "zhangsan", "654321");
		assertEquals("密码错误", text(a, R.id.login_message_txt));
		// a member without a registration date cannot be read: no half-kept login
		service.table("user").get(0).remove("regTime");
		logIn(a, "zhangsan", "123456");
		failureShown();
		// The reply could not be read, so the form stays and is_login stays false.
		assertTrue(shown(a) instanceof LoginFragment);
		assertFalse(SharedPrefHelper.getBoolean("is_login", false));
	}

	// ---------------------------------------------------------------- register

	@Test
	public void registerShowsTheAgreementThenTheBannerAndTheAccountPage() throws Exception {
		// Set before the centre opens so the agreement screen has this text to show.
		PrefHelper.setAgreementContent(app(), "请遵守国家法律法规，不发布虚假信息。");
		UserCenterFragmentActivity a = openUserCenter();
		click(a, R.id.btn_go_register);
		assertTrue(shown(a) instanceof RegisterFragment);
		click(a, R.id.register_deal);
		// nextStarted(a) is the Intent the register form started; starting BlurActivity with it
		// shows the agreement container.
		BlurActivity deal = start(BlurActivity.class, nextStarted(a));
		assertEquals(View.VISIBLE, deal.findViewById(R.id.register_deal_container).getVisibility());
		assertEquals("请遵守国家法律法规，不发布虚假信息。", text(deal, R.id.agreement_content));
		click(deal, R.id.agree_button);
		// Agreeing only closes the agreement screen; the checkbox on the form is ticked separately
		// below.
		assertTrue(deal.isFinishing());

		((CheckBox) a.findViewById(R.id.ch_box_agree_deal)).setChecked(true);
		type(a, R.id.et_register_username, "newuser1");
		type(a, R.id.et_register_password, "abc123");
		click(a, R.id.register_button);
		assertEquals("注册成功!", banner(nextStarted(a)));
		assertEquals(SharedPrefHelper.hash("abc123"), SharedPrefHelper.getString("user_password", ""));
		// the account page follows the banner 800 ms later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertTrue(shown(a) instanceof UsercenterFirstFragment);
		assertEquals("newuser1", text(a, R.id.txt_user_center_user_name));
		// The new account can then log in with code 1.
		assertEquals(1, login("newuser1", "abc123"));
	}

	private static String register(Activity a, String name, String password) {
		type(a, R.id.et_register_username, name);
		type(a, R.id.et_register_password, password);
		click(a, R.id.register_button);
		// Returns the form's inline warning. Callers of checks that answer by toast read
		// latestToast instead and ignore this value.
		return text(a, R.id.tv_register_warning);
	}

	@Test
	public void registerChecksInTheCodesOrder() throws Exception {
		UserCenterFragmentActivity a = openUserCenter();
		click(a, R.id.btn_go_register);
		// turned (recreated), the register form stays with what was typed
		type(a, R.id.et_register_username, "a_b");
		// recreate() destroys and rebuilds the activity, so a is replaced: the old instance's
		// views are gone.
		a = center.recreate().get();
		assertTrue(shown(a) instanceof RegisterFragment);
		assertEquals("a_b", text(a, R.id.et_register_username));
		// With the agreement unticked, its warning comes before the bad name and password.
		assertEquals("请同意注册协议后，再注册!", register(a, "a_b", "1-2"));
		((CheckBox) a.findViewById(R.id.ch_box_agree_deal)).setChecked(true);
		// The name format is checked before the password format, so "a_b" fails even though "1-2"
		// is also bad.
		assertEquals("用户名格式不正确!", register(a, "a_b", "1-2"));
		// An empty name passes the format check and "1-2" then fails, so format checks come before
		// presence checks.
		assertEquals("密码格式不正确!", register(a, "", "1-2"));
		assertEquals("用户名未填写!", register(a, "", ""));
		// The name "ab" is present, and the empty password is reported before the name's length.
		assertEquals("密码未填写!", register(a, "ab", ""));
		// Both fields are present, so length checks come next: 2 characters is under the minimum
		// of 4, and 16 is over the maximum of 15.
		assertEquals("用户名长度最少4位!", register(a, "ab", "123"));
		assertEquals("用户名长度最多15位!", register(a, "abcdefghijklmnop", "123"));
		// The password "12345" has 5 characters, under 6, and "12345678901234567" has 17, over 16.
		// Both are reported by toast, not inline.
		register(a, "abcd", "12345");
		assertEquals("密码长度最少6位!", latestToast());
		register(a, "abcd", "12345678901234567");
		assertEquals("密码长度最多16位!", latestToast());
		register(a, "zhangsan", "123456");
		assertEquals(a.getString(R.string.user_name_exist), latestToast());
		// Still 7 rows: none of the refused attempts added a member.
		assertEquals(7, service.table("user").size());
		type(a, R.id.et_register_username, "newuser2");
		// "newuser2" passes every check, with the password still "123456" from the last attempt,
		// so the click reaches the service and the unreadable "<html>" reply takes the failure
		// path.
		failedReply(a, R.id.register_button, "<html>");
		// A failed registration leaves the user signed out.
		assertFalse(SharedPrefHelper.getBoolean("is_login", false));
	}

	// ---------------------------------------------------------------- find a password

	private static String findPassword(Activity a, String name) {
		((MyEditView) a.findViewById(R.id.layout_find_paw)).setEditText(name);
		// The find-password row is a MyEditView, so its text is set before this click.
		click(a, R.id.btn_find_paw);
		return text(a, R.id.tv_find_password_warning);
	}

	@Test
	public void findPassword() {
		UserCenterFragmentActivity a = openUserCenter();
		click(a, R.id.tv_find_paw);
		findPassword(a, "zhangsan");
		// Success is reported by toast, not in the warning line.
		assertEquals("系统已将新密码发送到您的注册邮箱，操作成功！", latestToast());
	}

	@Test
	public void findPasswordChecks() throws Exception {
		UserCenterFragmentActivity a = openUserCenter();
		click(a, R.id.tv_find_paw);
		// An empty name is caught in the form, and an unknown name comes back from the service;
		// both show inline.
		assertEquals("用户名不能为空", findPassword(a, ""));
		assertEquals("该用户名不存在，请重新输入", findPassword(a, "nobody"));
		findPassword(a, "wangwu");
		// A member with no email is refused by toast.
		assertEquals("对不起，您未填写邮箱，无法找回密码", latestToast());
		// The field still holds the name from the last step when this unreadable reply arrives.
		failedReply(a, R.id.btn_find_paw, "<html>");
	}

	// ---------------------------------------------------------------- account page

	@Test
	public void accountPageShowsTheMemberAndLogsOut() {
		UserCenterFragmentActivity a = openUserCenter();
		logIn(a, "lisi", "123456");
		assertEquals("宁波海天电子有限公司", text(a, R.id.txt_user_center1));
		assertEquals("lisi", text(a, R.id.txt_user_center_user_name));
		assertEquals("普通会员", text(a, R.id.txt_user_center_user_type));
		assertEquals("2014-01-12", text(a, R.id.txt_user_center_register_time));
		// An ordinary member is offered the upgrade application.
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_go_apply_update).getVisibility());

		// The title bar's right button logs out after a confirm dialog.
		click(a, R.id.home_title_right);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定注销吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(shown(a) instanceof LoginFragment);
		assertFalse(SharedPrefHelper.getBoolean("is_login", false));
		// Logout writes -1 and an empty company name rather than removing the keys. After a
		// removal the defaults 0 and "x" would be read back, so these checks tell the two apart.
		assertEquals(-1, SharedPrefHelper.getInt("user_id", 0));
		assertEquals("", SharedPrefHelper.getString("company_name", "x"));

		// a verified member (type 2) has nothing to apply for
		logIn(a, "zhangsan", "123456");
		assertEquals("验证会员", text(a, R.id.txt_user_center_user_type));
		assertEquals(View.GONE, a.findViewById(R.id.btn_go_apply_update).getVisibility());
	}

	// ---------------------------------------------------------------- avatar

	private static IntentForResult pick(UserCenterFragmentActivity a, int button) {
		// Tapping the avatar row opens a popup menu; button1 takes the camera path and button2 the
		// gallery path.
		click(a, R.id.layout_head_portrait);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(button).performClick();
		// The Intent the menu choice started for a result, together with its request code.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static Intent bitmapResult() {
		// A 120 x 120 bitmap under "data", the extra a camera thumbnail result carries.
		return new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void changeAvatarCropsAndUploadsThePicture() throws Exception {
		// Signed in beforehand, the centre opens straight on the account page.
		signIn("zhangsan");
		UserCenterFragmentActivity a = openUserCenter();
		// camera: request 2, the thumbnail comes in the "data" extra and is cropped from a file
		IntentForResult camera = pick(a, R.id.button1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The support library puts a fragment's index in the upper 16 bits of a request code
		// started from a fragment, so only the low 16 bits are compared.
		assertEquals(2, camera.requestCode & 0xffff);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, bitmapResult());
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertTrue(new File(crop.intent.getData().getPath()).isFile());
		// gallery: request 1, the picture's Uri is cropped
		IntentForResult gallery = pick(a, R.id.button2);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals(1, gallery.requestCode & 0xffff);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		// outputX is the width the crop asks for, 96 here.
		assertEquals(96, crop.intent.getIntExtra("outputX", 0));

		// The crop result carries the cropped bitmap; handling it uploads the bitmap and saves the
		// path that comes back.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, bitmapResult());
		settle();
		assertEquals("图像更改成功", latestToast());
		// the avatar upload path stores the file under /userlogo/ and answers that path
		String logo = SharedPrefHelper.getString("user_logo", "");
		// The stored value is passed as the message so a failed match shows it.
		assertTrue(logo, logo.matches("/userlogo/\\d+\\.jpg"));
		// and the next login answers it
		User user = fetch("/service/usr/login.xml?userName=zhangsan&password=123456").getUsers().get(0);
		assertEquals(logo, user.getUserLogo());
	}

	// ---------------------------------------------------------------- password

	private static String modifyPassword(Activity a, String old, String password, String confirm) {
		type(a, R.id.et_old_paw, old);
		type(a, R.id.et_new_paw, password);
		type(a, R.id.et_confirm_new_paw, confirm);
		click(a, R.id.btn_modify_paw);
		// The change-password form reports through the same warning view id as the find-password
		// form.
		return text(a, R.id.tv_find_password_warning);
	}

	@Test
	public void changePassword() throws Exception {
		signIn("zhangsan");
		UserCenterFragmentActivity a = openUserCenter();
		click(a, R.id.btn_go_modify_paw);
		modifyPassword(a, "123456", "654321", "654321");
		assertEquals("修改成功!", banner(nextStarted(a)));
		assertEquals(1, login("zhangsan", "654321"));
		// -2 is the service's code for a wrong password.
		assertEquals(-2, login("zhangsan", "123456"));
		// the new password is the old one of the next change
		modifyPassword(a, "654321", "abcdef", "abcdef");
		assertEquals("修改成功!", banner(nextStarted(a)));
		assertEquals(1, login("zhangsan", "abcdef"));
		// The preference holds the hash of the latest password, so it follows every change.
		assertEquals(SharedPrefHelper.hash("abcdef"), SharedPrefHelper.getString("user_password", ""));
		// no reply: the dialog closes and says so
		type(a, R.id.et_old_paw, "abcdef");
		type(a, R.id.et_new_paw, "123456");
		type(a, R.id.et_confirm_new_paw, "123456");
		failedReply(a, R.id.btn_modify_paw, null);
	}

	@Test
	public void changePasswordChecksInTheCodesOrder() throws Exception {
		signIn("zhangsan");
		UserCenterFragmentActivity a = openUserCenter();
		click(a, R.id.btn_go_modify_paw);
		// Each step fills one more field so the next check in order is the one that fires. The old
		// password "1" is only compared with the account once every other field is valid.
		assertEquals("旧密码未填写!", modifyPassword(a, "", "", ""));
		assertEquals("新密码未填写!", modifyPassword(a, "1", "", ""));
		// 5 characters is under the minimum of 6, and 17 is over the maximum of 16.
		assertEquals("新密码最少6位长!", modifyPassword(a, "1", "12345", ""));
		assertEquals("新密码最多16位长!", modifyPassword(a, "1", "12345678901234567", ""));
		assertEquals("确认新密码未填写!", modifyPassword(a, "1", "654321", ""));
		assertEquals("两次密码输入不一致!", modifyPassword(a, "1", "654321", "654322"));
		// A wrong old password is reported before the new-equals-old check is reached.
		assertEquals("旧密码不正确!", modifyPassword(a, "654321", "654321", "654321"));
		assertEquals("新密码与旧密码相同，请重新输入！", modifyPassword(a, "123456", "123456", "123456"));
		// No banner was started for any refused step, and the stored password is unchanged.
		assertNull(nextStarted(a));
		assertEquals(1, login("zhangsan", "123456"));
	}

	// ---------------------------------------------------------------- upgrade

	@Test
	public void applyForAnUpgradeOnce() throws Exception {
		signIn("lisi");
		UserCenterFragmentActivity a = openUserCenter();
		click(a, R.id.btn_go_apply_update);
		click(a, R.id.btn_apply_update);
		assertEquals("申请提交成功!", banner(nextStarted(a)));
		click(a, R.id.btn_apply_update);
		// A second application from the same member gets the waiting banner, so the service keeps
		// the first application.
		assertEquals("请耐心等待!", banner(nextStarted(a)));
		failedReply(a, R.id.btn_apply_update, "<html>");
	}

	// ---------------------------------------------------------------- company profile

	@Test
	public void editProfileSendsTheFormAndUpdatesThePrefs() throws Exception {
		UserCenterFragmentActivity a = openUserCenter();
		logIn(a, "lisi", "123456");
		// the supply tab puts 全部 (id -1) in front of the shared industry list
		start(SupplybuyLstActivity.class, tab("supply"));
		click(a, R.id.user_center_lv0);
		assertTrue(shown(a) instanceof EditUserFragment);
		Spinner province = (Spinner) a.findViewById(R.id.spiner_provice);
		Spinner city = (Spinner) a.findViewById(R.id.spiner_city);
		Spinner industry = (Spinner) a.findViewById(R.id.com_type);
		// Province and city lists and their selections follow the member's stored area.
		assertEquals("[浙江, 江苏, 广东]", items(province).toString());
		assertEquals("浙江", province.getSelectedItem());
		assertEquals("[杭州, 宁波]", items(city).toString());
		assertEquals("宁波", city.getSelectedItem());
		List<String> industries = new ArrayList<String>();
		for (Map<String, String> row : service.table("industry")) {
			industries.add(row.get("category"));
		}
		assertEquals(industries, items(industry));
		assertEquals("电子电工", industry.getSelectedItem());

		// The first city and the third industry give the city id 11 and class 3 checked below.
		city.setSelection(0);
		industry.setSelection(2);
		edit(a, R.id.edit_user_email, "lisi@haitian.example.com");
		// Lets the posted spinner selection callbacks run before the form is submitted.
		settle();
		click(a, R.id.edit_submit);
		assertEquals("企业信息修改成功!", latestToast());
		assertTrue(shown(a) instanceof UsercenterFirstFragment);
		assertEquals("杭州", SharedPrefHelper.getString("city", ""));
		// The preferences are updated from the submitted form without a new login.
		assertEquals(11, SharedPrefHelper.getInt("city_id", 0));
		assertEquals(3, SharedPrefHelper.getInt("class", 0));
		User user = fetch("/service/usr/login.xml?userName=lisi&password=123456").getUsers().get(0);
		assertEquals("杭州", user.getAreaName());
		assertEquals(3, user.getHyType());// 纺织服装
		assertEquals("lisi@haitian.example.com", user.getComEmail());
	}

	private static String submitProfile(Activity a) {
		click(a, R.id.edit_submit);
		return latestToast();
	}

	@Test
	public void editProfileChecksInTheCodesOrder() throws Exception {
		UserCenterFragmentActivity a = openUserCenter();
		logIn(a, "lisi", "123456");
		click(a, R.id.user_center_lv0);
		// A single space counts as missing, so the name is trimmed before the check.
		edit(a, R.id.edit_user_nick_name, " ");
		// Each step restores the field just reported and clears the next one, so the messages
		// prove the order: name, phone, address, email present, email format, email taken.
		edit(a, R.id.edit_user_contact_telphone, "");
		assertEquals("请填写会员名称", submitProfile(a));
		edit(a, R.id.edit_user_nick_name, "宁波海天");
		edit(a, R.id.edit_user_location, "");
		assertEquals("请填写电话号码", submitProfile(a));
		edit(a, R.id.edit_user_contact_telphone, "057488880002");
		edit(a, R.id.edit_user_email, "");
		assertEquals("请填写地址", submitProfile(a));
		edit(a, R.id.edit_user_location, "宁波市鄞州区中山路2号");
		assertEquals("请填写e-mail地址", submitProfile(a));
		edit(a, R.id.edit_user_email, "lisi@example");
		assertEquals("e-mail地址格式有误", submitProfile(a));
		edit(a, R.id.edit_user_email, "zhangsan@example.com");
		assertEquals("您的邮箱已经被占用", submitProfile(a));
		// The refused email is not saved; the member's stored email stays.
		assertEquals("lisi@example.com", SharedPrefHelper.getString("email", ""));
		// The same submit given no reply takes the failure path.
		failedReply(a, R.id.edit_submit, null);

		// with no industries from the back end the industry check comes before the phone
		a.getSupportFragmentManager().popBackStackImmediate();
		// getIndustries() is the application's own list, so clearing it empties what the form
		// loads.
		app().getIndustries().clear();
		click(a, R.id.user_center_lv0);
		edit(a, R.id.edit_user_contact_telphone, "");
		assertEquals("请到后台添加行业分类！", submitProfile(a));
	}

	// ---------------------------------------------------------------- map

	@Test
	public void locateTheAddressOnTheMapAndSendItsCoordinates() {
		UserCenterFragmentActivity a = openUserCenter();
		logIn(a, "zhangsan", "123456");
		click(a, R.id.user_center_lv0);
		// With no address, locating is refused by toast and no map screen starts.
		edit(a, R.id.edit_user_location, "");
		click(a, R.id.txt_edit_location);
		assertEquals("请先填入地址", latestToast());
		assertNull(nextStarted(a));

		edit(a, R.id.edit_user_location, "杭州市西湖区文三路1号");
		click(a, R.id.txt_edit_location);
		Intent map = nextStarted(a);
		assertEquals("浙江", map.getStringExtra("province"));
		// Pausing and stopping the centre matches it going behind the map screen, so restart and
		// resume later run its return path.
		center.pause().stop();
		start(MyMapActivity.class, map);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您要找的是：", shadowOf(dialog).getTitle().toString());
		ListView places = (ListView) dialog.findViewById(R.id.places);
		assertEquals(1, places.getCount());
		assertEquals("杭州 杭州市西湖区文三路90号", places.getItemAtPosition(0));
		// Picking the place stores latitude and longitude as degree strings under the latitudeE6
		// and longitudeE6 keys.
		shadowOf(places).performItemClick(0);
		assertEquals("30.276", SharedPrefHelper.getString("latitudeE6", ""));
		assertEquals("120.132", SharedPrefHelper.getString("longitudeE6", ""));

		center.restart().start().resume();
		settle();
		// Back on the form, the picked place replaces the typed address.
		assertEquals("杭州 杭州市西湖区文三路90号",
				((MyTextEditHView) a.findViewById(R.id.edit_user_location)).getEditText().toString());
		click(a, R.id.edit_submit);
		// The first user row is the member signed in, so the submit wrote its coordinates and map
		// address there.
		Map<String, String> user = service.table("user").get(0);
		assertEquals("30.276", user.get("latitude"));
		assertEquals("120.132", user.get("longitude"));
		assertEquals("杭州 杭州市西湖区文三路90号", user.get("mapAddress"));
	}
}
