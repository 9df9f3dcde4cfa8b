/*
 * Tests the More tab screens under Robolectric, reaching each one through its real entry path.
 * tapMoreRow clicks a row of MoreLstActivity and returns the intent it started. openFromMore then
 * follows that intent into MainTabActivity and starts the screen held as the content intent of its
 * "Ohter" tab. The QR tests share the folder QR_DIR, which removeSavedCodes empties around every
 * test, and they check saved PNGs by decoding them with ZXing. The scan test feeds hand-built NV21
 * frames to the shadow camera, the push tests send broadcasts through the application, and the
 * leave test turns System.exit into an exception with a temporary SecurityManager.
 */
package cn.jalmetia.client3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jalmetia.client3.AppTestCase;
import cn.jalmetia.client3.database.ApnDaoUtil;
import cn.jalmetia.client3.simplebean.ApnData;
import cn.jalmetia.client3.simplebean.App;
import cn.jalmetia.client3.simplebean.User;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client8_375.R;
import cn.jalmetia.mbrowser.zing.camera.CaptureActivity;
import cn.jpush.android.api.JPushInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The More tab: QR codes, scanning, the push inbox, the business circle, About us and leaving. */
public class MoreTest extends AppTestCase {

	/**
	 * Folder where the QR creator writes each saved code as name.png, going by the asserts below;
	 * saved() counts it and removeSavedCodes empties it.
	 */
	private static final File QR_DIR = new File("/sdcard/my2dCode/default");

	/**
	 * Runs both before and after each test so a file left by a failed test cannot shift the counts
	 * from saved() in the next one.
	 */
	@Before
	@After
	public void removeSavedCodes() {
		// listFiles returns null when the folder is missing, which the loop guard allows for; the
		// files go first because File.delete does not remove a non-empty directory.
		File[] files = QR_DIR.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		QR_DIR.delete();
	}

	private static int saved() {
		// Returns 0 when the folder does not exist, otherwise its entry count, for example 1 after
		// "abc" has been saved once.
		return QR_DIR.exists() ? QR_DIR.list().length : 0;
	}

	/** Taps a row of the More tab and returns what it started. */
	private static Intent tapMoreRow(int row) {
		// A new More list is started on each call, and the row index is passed both as position
		// and as id to performItemClick.
		MoreLstActivity more = start(MoreLstActivity.class, null);
		((ListView) more.findViewById(R.id.supply_list)).performItemClick(null, row, row);
		// settle lets the click's work finish before nextStarted reads the activity it launched.
		settle();
		return nextStarted(more);
	}

	/** Opens the More row that goes through MainTabActivity and starts the screen of its extra tab. */
	private static <T extends android.app.Activity> T openFromMore(int row, int toFlag, Class<T> type) {
		Intent tabs = tapMoreRow(row);
		// The toFlag extra picks the tab MainTabActivity shows; the rows used here map 4→13, 5→14,
		// 6→15 and 7→16.
		assertEquals(toFlag, tabs.getIntExtra("toFlag", 0));
		MainTabActivity main = start(MainTabActivity.class, tabs);
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// "Ohter" is the tab tag exactly as the app spells it.
		assertEquals("Ohter", tabHost.getCurrentTabTag());
		// The tab holds an intent rather than a running activity, so the screen is started by hand
		// from that intent.
		Intent content = shadowOf(shadowOf(tabHost).getSpecByTag("Ohter")).getContentAsIntent();
		assertEquals(type.getName(), content.getComponent().getClassName());
		return start(type, content);
	}

	private static String decodePng(File file) throws Exception {
		// Converts the PNG's ARGB pixels into a luminance source and returns the decoded text; if
		// no code is found, decode throws and the test fails.
		BufferedImage image = ImageIO.read(file);
		int w = image.getWidth(), h = image.getHeight();
		RGBLuminanceSource source = new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w));
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	private static void saveAs(CreateQRActivity create, String name) {
		// Clicks save, checks the file-name dialog, types the name and confirms; settle lets the
		// write and its toast finish before the caller asserts.
		create.findViewById(R.id.create_qr_saveBtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保存文件名为：", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void createAQrCodeAndSaveIt() throws Exception {
		CreateQRActivity create = openFromMore(4, 13, CreateQRActivity.class);
		((EditText) create.findViewById(R.id.create_qr_editText)).setText("http://example.com/375");
		create.findViewById(R.id.create_qr_submitBtn).performClick();
		// A successful encode swaps the text form for the save form.
		assertEquals(View.VISIBLE, create.findViewById(R.id.create_qr_saveLayout).getVisibility());
		assertEquals(View.GONE, create.findViewById(R.id.create_qr_createLayout).getVisibility());

		saveAs(create, "shop");
		assertEquals("文件保存成功", latestToast());
		// Decoding the written file proves it holds a readable code with the typed text, not just
		// that some file exists.
		assertEquals("http://example.com/375", decodePng(new File(QR_DIR, "shop.png")));
	}

	@Test
	public void createQrChecksTheTextAndTheFileName() {
		CreateQRActivity create = openFromMore(4, 13, CreateQRActivity.class);
		((EditText) create.findViewById(R.id.create_qr_editText)).setText("   ");
		// Text of spaces only counts as empty, so a toast appears and the save form stays hidden.
		create.findViewById(R.id.create_qr_submitBtn).performClick();
		assertEquals(create.getString(R.string.a2_code_null), latestToast());
		assertEquals(View.GONE, create.findViewById(R.id.create_qr_saveLayout).getVisibility());

		((EditText) create.findViewById(R.id.create_qr_editText)).setText("abc");
		create.findViewById(R.id.create_qr_submitBtn).performClick();
		// A blank file name gives a toast and writes nothing, so saved() is still 0.
		saveAs(create, " ");
		assertEquals(create.getString(R.string.a2_code_filename_null), latestToast());
		assertEquals(0, saved());

		saveAs(create, "abc");
		// A second save under the same name is refused and leaves the count at 1.
		saveAs(create, "abc");
		assertEquals("该文件名已存在", latestToast());
		assertEquals(1, saved());

		// text too long for a QR code: told so, and no save without a code
		create = openFromMore(4, 13, CreateQRActivity.class);
		((EditText) create.findViewById(R.id.create_qr_editText)).setText(new String(new char[3000]).replace('\0', 'x'));
		// The 3000 'x' characters come from an all-'\0' char array with each '\0' replaced.
		create.findViewById(R.id.create_qr_submitBtn).performClick();
		assertEquals("二维码生成失败", latestToast());
		assertEquals(View.VISIBLE, create.findViewById(R.id.create_qr_createLayout).getVisibility());
		assertEquals(View.GONE, create.findViewById(R.id.create_qr_saveLayout).getVisibility());
	}

	@Test
	public void myQrCodesListsTheSavedCodesAndDeletesOne() throws Exception {
		CreateQRActivity create = openFromMore(4, 13, CreateQRActivity.class);
		// The title bar's right button opens the list of saved codes.
		create.findViewById(R.id.home_title_right).performClick();
		Intent mine = nextStarted(create);
		MyQRActivity empty = start(MyQRActivity.class, mine);
		// With no saved files, the list screen toasts and never sets an adapter.
		assertEquals("您还没有已生成的二维码", latestToast());
		assertNull(((ListView) empty.findViewById(R.id.my_qr_listView)).getAdapter());

		// The list shows any PNG in the folder, so blank 20x20 images are enough and nothing is
		// decoded here.
		QR_DIR.mkdirs();
		for (String name : new String[] { "a", "b" }) {
			BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
			ImageIO.write(image, "png", new File(QR_DIR, name + ".png"));
		}
		// A new screen from the same intent, so it reads the folder after the files exist.
		MyQRActivity my = start(MyQRActivity.class, mine);
		ListView list = (ListView) my.findViewById(R.id.my_qr_listView);
		assertEquals(2, list.getAdapter().getCount());
		// The first row's name is read rather than assumed, because the row order comes from the
		// directory listing.
		String name = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.my_qr_image_name)).getText().toString();
		// The long-click listener is called directly; no row view is needed for it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(name + "  将被删除", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Confirming drops both the list row and the file on disk.
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(new File(QR_DIR, name + ".png").exists());
		assertEquals(1, saved());
	}

	/** A 640x480 NV21 preview frame (the camera's default size): the code on white, no colour. */
	private static byte[] frame(String text) throws Exception {
		// NV21 layout: 640*480 luma bytes, then 640*480/2 interleaved chroma bytes, 460800 in
		// total.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		// Chroma 128 is neutral, so the picture is grey-scale; luma 255 makes it white.
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < 400; y++) {
				for (int x = 0; x < 400; x++) {
					// Dark modules are 0 and light ones 255; the 400x400 code is centred, since
					// (640-400)/2 is 120 and (480-400)/2 is 40.
					frame[(y + 40) * 640 + x + 120] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return frame;
	}

	@Test
	public void scanDecodesACameraFrameAndShowsTheText() throws Exception {
		// Row 3 starts the scanner directly, not through MainTabActivity.
		Intent scan = tapMoreRow(3);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity capture = start(CaptureActivity.class, scan);
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// The fake holder does not fire its callbacks itself, so surfaceCreated is called by hand
		// to make the activity open the camera and start the preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// The activity's camera is read from its field named camera by reflection.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertTrue(shadowOf(camera).isPreviewing());

		shadowOf(camera).invokePreviewCallback(frame(null));
		settle();
		// A blank frame decodes nothing, and no result view appears in the layout.
		assertNull(capture.findViewById(R.id.txtResult));

		shadowOf(camera).invokePreviewCallback(frame("扫一扫 375"));
		settle();
		assertEquals("扫一扫 375", ((TextView) capture.findViewById(R.id.txtResult)).getText().toString());
		// Once a code is read, the text is shown and the preview stops.
		assertFalse(shadowOf(camera).isPreviewing());
	}

	private static Intent push(String action, String title, String alert) {
		// The category carries the app's package name so the app's receiver gets the broadcast;
		// the method returns the next activity the application started, or null if none.
		Intent intent = new Intent(action).addCategory("cn.jalmetia.client8_375");
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title).putExtra(JPushInterface.EXTRA_ALERT, alert);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		settle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aPushNotificationIsStoredAndOpensItsDetail() {
		// A received notification is only stored, and no screen opens.
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "新品上架", "数控车床到货"));
		List<ApnData> stored = new ApnDaoUtil(RuntimeEnvironment.getApplication()).getAllData();
		assertEquals(1, stored.size());
		assertEquals("新品上架", stored.get(0).getTitle());
		assertEquals("数控车床到货", stored.get(0).getContent());
		// The stored time has the form yyyy-MM-dd HH:mm:ss.
		assertTrue(stored.get(0).getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		Intent opened = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "新品上架", "数控车床到货");
		assertEquals(JpushNotificationDetailActivity.class.getName(), opened.getComponent().getClassName());
		JpushNotificationDetailActivity detail = start(JpushNotificationDetailActivity.class, opened);
		assertEquals("新品上架", ((TextView) detail.findViewById(R.id.notificationdetail_title)).getText().toString());
		assertEquals("数控车床到货", ((TextView) detail.findViewById(R.id.notificationdetail_content)).getText().toString());
	}

	/** Touches a row: a tap, or a press held past the long-press timeout. */
	private static void touch(View row, boolean hold) {
		// Both events share one down time; holding advances the main looper 1 s, past the standard
		// 500 ms long-press timeout, and the final idle lets a tap's posted click run.
		long down = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		if (hold) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void theInboxListsNewestFirstOpensAndDeletes() {
		// Pushed oldest first, so the newest-first order is proved by row 0 being the later one.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "旧消息", "一");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "新消息", "二");
		ApnListActivity inbox = openFromMore(5, 14, ApnListActivity.class);
		ListView list = (ListView) inbox.findViewById(R.id.listview_apnlist);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("新消息", ((TextView) first.findViewById(R.id.apnlist_title)).getText().toString());

		touch(first, false);
		Intent open = nextStarted(inbox);
		assertEquals(JpushNotificationDetailActivity.class.getName(), open.getComponent().getClassName());
		// Opening a message also finishes the inbox.
		assertTrue(inbox.isFinishing());
		JpushNotificationDetailActivity detail = start(JpushNotificationDetailActivity.class, open);
		assertEquals("二", ((TextView) detail.findViewById(R.id.notificationdetail_content)).getText().toString());
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = nextStarted(detail);
		assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
		// Back from the detail returns to the tabs with flag 14, the inbox tab.
		assertEquals(14, back.getIntExtra("toFlag", 0));

		// Reopened because the first inbox has finished.
		inbox = openFromMore(5, 14, ApnListActivity.class);
		list = (ListView) inbox.findViewById(R.id.listview_apnlist);
		touch(list.getAdapter().getView(1, null, list), true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.no_dialog_apn).performClick();
		// Row 1 is the older message; answering no keeps both stored.
		assertEquals(2, new ApnDaoUtil(inbox).getAllData().size());
		touch(list.getAdapter().getView(1, null, list), true);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes_dialog_apn).performClick();
		List<ApnData> left = new ApnDaoUtil(inbox).getAllData();
		assertEquals(1, left.size());
		assertEquals("新消息", left.get(0).getTitle());
		// Answering yes removes it both from the database and from the adapter.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void theBusinessCircleListsMembersWithAPositionAndOpensOne() throws Exception {
		List<User> members = fetch("/service/usr/qusrpositionlst.xml").getUsers();
		// A non-empty list that is smaller than the user table shows that the screen lists only
		// members with a position.
		assertTrue(members.size() > 0 && members.size() < service.table("user").size());
		BusinessCircleActivity circle = openFromMore(6, 15, BusinessCircleActivity.class);
		ListView list = (ListView) circle.findViewById(R.id.supply_list);
		assertEquals(members.size(), list.getAdapter().getCount());
		assertEquals(members.get(1).getComName(),
				((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.home_user_title)).getText().toString());
		list.performItemClick(null, 1, 1);
		Intent company = nextStarted(circle);
		assertEquals(UserDetailActivity.class.getName(), company.getComponent().getClassName());
		// The tapped member's id is passed as the "userID" extra.
		assertEquals(members.get(1).getId(), company.getIntExtra("userID", -1));
	}

	@Test
	public void theBusinessCircleWithoutAReplySaysTheNetworkIsPoor() {
		// Started directly and read at once without settle; the screen then shows the network
		// toast and sets no adapter.
		BusinessCircleActivity circle = start(BusinessCircleActivity.class, new Intent(RuntimeEnvironment.getApplication(), BusinessCircleActivity.class));
		assertEquals("网络状态不佳，请重试", latestToast());
		assertNull(((ListView) circle.findViewById(R.id.supply_list)).getAdapter());
	}

	@Test
	public void aboutUsShowsTheConfigAndDialsTheNumber() throws Exception {
		App conf = fetch("/service/app/v1002/conf.xml").getApp();
		// The preferences are seeded from the config reply, and the About screen reads them.
		PrefHelper.setAboutUsText(RuntimeEnvironment.getApplication(), conf.getAboutUs());
		PrefHelper.setContactNum(RuntimeEnvironment.getApplication(), conf.getContact());
		AboutUsActivity about = openFromMore(7, 16, AboutUsActivity.class);
		assertEquals(conf.getAboutUs(), ((TextView) about.findViewById(R.id.aboutus_text)).getText().toString());
		assertEquals(conf.getContact(), ((TextView) about.findViewById(R.id.about_us_phone_number_text)).getText().toString());
		about.findViewById(R.id.call_phone).performClick();
		Intent call = nextStarted(about);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Only the digits are kept in the dial URI, so "0571-1234" would become "tel:05711234".
		assertEquals("tel:" + conf.getContact().replaceAll("[^0-9]", ""), call.getDataString());

		// A stored "NULL" means no number: a placeholder is shown and the call button starts
		// nothing.
		PrefHelper.setContactNum(RuntimeEnvironment.getApplication(), "NULL");
		about = start(AboutUsActivity.class, about.getIntent());
		assertEquals("暂无", ((TextView) about.findViewById(R.id.about_us_phone_number_text)).getText().toString());
		about.findViewById(R.id.call_phone).performClick();
		assertNull(nextStarted(about));
	}

	@Test
	public void backOnTheMoreTabAsksBeforeLeavingTheApp() {
		MoreLstActivity more = start(MoreLstActivity.class, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// consumed: the tab host does not close under the dialog
		assertTrue(more.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		// Cancel closes the dialog and leaves the screen running.
		assertFalse(dialog.isShowing());
		assertFalse(more.isFinishing());

		// A second back press brings the dialog up again.
		more.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// JalmetiaApplication.exit() ends with System.exit(0): refuse it so the test JVM goes on.
		SecurityManager before = System.getSecurityManager();
		// Every permission is allowed except exit, which throws with the status so the catch can
		// check it is 0.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle();
			// Reached only if confirming never called exit.
			fail("确认 did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so later tests run under the previous manager.
			System.setSecurityManager(before);
		}
		// The activity had already begun finishing before exit was reached.
		assertTrue(more.isFinishing());
	}

}
