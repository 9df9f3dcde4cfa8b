/*
 * Tests the user centre's lists of the member's own supply and buy posts, questions and
 * collections, and the publish, edit, answer and delete flows reached from them. Each test calls
 * open(), which signs a member in, starts the user centre from MainTabActivity's tab and taps one
 * row. From then on the test works on whatever fragment sits in usercenter_parent_fragment. view()
 * and list() look inside that current fragment, so they must be called again after the screen
 * changes. Lists are measured and laid out by hand so ListView creates row views that can be read
 * and clicked. Outcomes are checked in toasts, started Intents, and the base class's service
 * tables and fetch() replies.
 */
package cn.jalmetia.client3.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jalmetia.client3.AppTestCase;
import cn.jalmetia.client3.custom.MyTextEditHView;
import cn.jalmetia.client3.simplebean.BuySupply;
import cn.jalmetia.client3.ui.InfoDetailActivity;
import cn.jalmetia.client3.ui.MainTabActivity;
import cn.jalmetia.client3.ui.PublishAdviceActivity;
import cn.jalmetia.client3.ui.SupplyBuyDetialActivity;
import cn.jalmetia.client3.ui.UserCenterFragmentActivity;
import cn.jalmetia.client3.ui.UserDetailActivity;
import cn.jalmetia.client8_375.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The user centre's my supply / my buy, my questions and my collections (issue 8). */
public class MyPostsQuestionsCollectionsTest extends AppTestCase {

	/**
	 * Set by open(); shown() and the nextStarted checks read it.
	 */
	private UserCenterFragmentActivity centre;

	/** Signs in, opens the user centre (MainTab toFlag 10) and taps one of its rows. */
	private Fragment open(String user, int row) {
		settle();
		signIn(user);
		MainTabActivity main = start(MainTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("toFlag", 10));
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		centre = start(UserCenterFragmentActivity.class,
				shadowOf(shadowOf(tabHost).getSpecByTag("Ohter")).getContentAsIntent());
		// The rows used are user_center_lv1 (my supply), lv2 (my buy), lv3 (my questions) and lv4
		// (my collections).
		centre.findViewById(row).performClick();
		settle();
		return shown();
	}

	private Fragment shown() {
		return centre.getSupportFragmentManager().findFragmentById(R.id.usercenter_parent_fragment);
	}

	private View view(int id) {
		// Searched inside the current fragment's view, so an id also used by a screen lower in the
		// back stack is not found instead.
		return shown().getView().findViewById(id);
	}

	private ListView list(int id) {
		ListView list = (ListView) view(id);
		// Without a layout pass a ListView creates no children. An exact 480 x 4000 size leaves
		// room for every row of these short lists, so getChildAt(i) is adapter position i.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((MyTextEditHView) view(id)).setEditText(text);
	}

	/** Taps a row of my posts and picks 编辑 (0) or 查看咨询 (1) from its dialog. */
	private void pickPost(int position, int choice) {
		ListView list = list(R.id.supply_list);
		// performItemClick needs the row view; the position is also passed as the id.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		settle();
	}

	/** Adds a photo in a slot through MenuPop: the camera (button1), or the album (button2) and its crop. */
	private void addPhoto(int slot, int source) throws Exception {
		// The test writes the picture to this path itself before returning the result, so the
		// screen finds a real JPEG there.
		File photo = new File("/sdcard/temp22.jpg");
		// Registers MediaScanner under the "media" authority so the media scan call gets an
		// answer.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		view(slot).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(source)
				.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(centre).getNextStartedActivityForResult();
		// The parent directory may not exist in a fresh sandbox filesystem, so it is created
		// before the write.
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(550, 350, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result carries no data Intent, so the screen has to read the picture from the file.
		shadowOf(centre).receiveResult(pick.intent, Activity.RESULT_OK, null);
		settle();
		ShadowActivity.IntentForResult crop = shadowOf(centre).getNextStartedActivityForResult();
		// Only the album path goes through a crop; for the camera the next started activity is
		// left unchecked.
		if (source == R.id.button2) {
			assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
			assertEquals(550, crop.intent.getIntExtra("outputX", 0));
			shadowOf(centre).receiveResult(crop.intent, Activity.RESULT_OK, null);
			settle();
		}
		assertEquals("上传图像成功", latestToast());
		photo.delete();
	}

	/** Answers the media scan that a camera Intent with a file output goes through (targetSdk < 30). */
	public static class MediaScanner extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Returns an empty Bundle rather than null. Every other operation answers with nothing:
		 * null, or 0 rows.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A linear search by id string that returns null when no row has it, so the rows copied from
	 * post("1") must exist.
	 */
	private Map<String, String> post(String id) {
		for (Map<String, String> p : service.table("buysupply")) {
			if (id.equals(p.get("id"))) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void listsMyPostsOfOneTypeAndPagesThem() {
		// Four copies of post 1, with ids 20 to 23 and new titles, give the member more supply
		// posts than one page holds.
		for (int i = 0; i < 4; i++) {
			Map<String, String> p = new LinkedHashMap<String, String>(post("1"));
			p.put("id", String.valueOf(20 + i));
			p.put("title", "供应车床" + i);
			service.table("buysupply").add(p);
		}
		open("zhangsan", R.id.user_center_lv1);
		assertTrue(shown() instanceof MySupplyBuyFragment);
		assertEquals("我的供应", ((TextView) view(R.id.home_title_text)).getText().toString());
		ListView list = list(R.id.supply_list);
		// The first page shows 5 rows; after the scroll the list holds all 6 of this member's
		// supply posts.
		assertEquals(5, list.getAdapter().getCount());
		// Calls the list's scroll listener directly with SCROLL_STATE_IDLE, the state that loads
		// the next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(View.GONE, view(R.id.no_data_buy).getVisibility());

		open("zhangsan", R.id.user_center_lv2);
		list = list(R.id.supply_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("求购变频器", text(list.getChildAt(0), R.id.item_title));

		open("wujiu", R.id.user_center_lv2);
		// A member with no buy posts sees the no-data view.
		assertEquals(View.VISIBLE, view(R.id.no_data_buy).getVisibility());
	}

	@Test
	public void publishesAPostWithPhotosUpToTheLimit() throws Exception {
		open("lisi", R.id.user_center_lv1);
		view(R.id.home_title_right).performClick();
		settle();
		assertTrue(shown() instanceof PublishSupplyBuyFragment);
		// The camera fills slot 1; the album, with its crop, fills slot 2.
		addPhoto(R.id.upload_img1, R.id.button1);
		addPhoto(R.id.upload_img2, R.id.button2);
		((Spinner) view(R.id.supply_cate)).setSelection(1);
		settle();
		type(R.id.supply_title, "供应万用表");
		type(R.id.supply_num, "30");
		type(R.id.supply_price, "99.5");
		((EditText) view(R.id.supply_detial)).setText("数字万用表，量大从优。");
		view(R.id.supply_submit).performClick();
		settle();
		assertEquals("发布成功", latestToast());

		// Back in my supply, newest first; the post is in the public supply list too.
		assertTrue(shown() instanceof MySupplyBuyFragment);
		ListView list = list(R.id.supply_list);
		// 3 rows, with the new post on top.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("供应万用表", text(list.getChildAt(0), R.id.item_title));
		BuySupply published = fetch("/service/buysup/qbuysuplstp.xml?dateType=0").getBuysupplys().get(0);
		assertEquals("供应万用表", published.getTitle());
		assertEquals("电子电工", published.getCategoryName());
		assertEquals(2, published.getImgCount());
		// The image URL lists both uploads comma-separated, in slot order.
		assertTrue(published.getImgUrl().matches("/upload/1_\\d+\\.jpg,/upload/2_\\d+\\.jpg"));

		// An ordinary member now has five posts: the stand-in refuses a sixth.
		view(R.id.home_title_right).performClick();
		settle();
		type(R.id.supply_title, "供应示波器");
		((CheckBox) view(R.id.more_check)).setChecked(true);
		((CheckBox) view(R.id.person_price)).setChecked(true);
		((EditText) view(R.id.supply_detial)).setText("二手示波器。");
		view(R.id.supply_submit).performClick();
		settle();
		assertEquals("您最多只能发布五条信息，想要发布更多，请升级！", latestToast());
		assertEquals(5, fetch("/service/buysup/qmybuysuplstp.xml?memberId=2").getPage().getTotal());
	}

	@Test
	public void publishChecksItsFieldsInOrder() throws Exception {
		open("lisi", R.id.user_center_lv2);
		view(R.id.home_title_right).performClick();
		settle();
		// Each step sets one field and expects the next check's message. The order is title
		// present, title within 25 characters, quantity present, quantity format ("012" with its
		// leading zero is refused), price present, price format ("12.55" with two decimals is
		// refused), then content.
		Object[][] steps = { { R.id.supply_title, "", "请填写标题" },
				{ R.id.supply_title, "求购一台二十六个字以内的标题不够用的数控车床请联系我们谢谢", "标题需在25字以内" },
				{ R.id.supply_title, "求购车床", "请填写数量" }, { R.id.supply_num, "012", "数量填写格式错误" },
				{ R.id.supply_num, "3", "请填写价格" }, { R.id.supply_price, "12.55", "价格填写格式错误" },
				{ R.id.supply_price, "12.5", "内容不能为空" } };
		for (Object[] step : steps) {
			type((Integer) step[0], (String) step[1]);
			view(R.id.supply_submit).performClick();
			assertEquals(step[2], latestToast());
		}
		settle();
		// None of the refused steps reached the service: the member still has 4 posts.
		assertEquals(4, fetch("/service/buysup/qmybuysuplstp.xml?memberId=2").getPage().getTotal());

		// An unreadable reply to the post closes the dialog and says so.
		((EditText) view(R.id.supply_detial)).setText("求购二手数控车床。");
		view(R.id.supply_submit).performClick();
		replyWith("<html>");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络请求失败，请重试", latestToast());
		// No reply to the category list, before any dialog: the form says so and stays.
		view(R.id.home_title_left).performClick();
		settle();
		view(R.id.home_title_right).performClick();
		// Creates the form and its category request without settling, so replyWith can answer that
		// request with nothing.
		centre.getSupportFragmentManager().executePendingTransactions();
		replyWith(null);
		assertEquals("网络请求失败，请重试", latestToast());
		assertTrue(shown() instanceof PublishSupplyBuyFragment);
	}

	@Test
	public void editsAPost() throws Exception {
		open("zhangsan", R.id.user_center_lv1);
		// Row 1, choice 0: edit.
		pickPost(1, 0);
		assertTrue(shown() instanceof EditSupplyBuyFragment);
		assertEquals("供应离心泵", ((MyTextEditHView) view(R.id.supply_title)).getEditText().toString());
		assertTrue(((CheckBox) view(R.id.more_check)).isChecked());
		assertTrue(((CheckBox) view(R.id.person_price)).isChecked());
		// The form is loaded from the post: both boxes ticked and category position 0.
		assertEquals(0, ((Spinner) view(R.id.supply_cate)).getSelectedItemPosition());
		((Spinner) view(R.id.supply_cate)).setSelection(1);
		settle();
		type(R.id.supply_title, "供应不锈钢离心泵");
		view(R.id.supply_submit).performClick();
		settle();
		assertEquals("编辑成功", latestToast());
		assertEquals("供应不锈钢离心泵", text(list(R.id.supply_list).getChildAt(1), R.id.item_title));
		BuySupply edited = fetch("/service/buysup/qbuysup.xml?id=2").getBuysupplys().get(0);
		assertEquals("电子电工", edited.getCategoryName());
		// The ticked boxes are sent as this stock text and a price of -1.0 rather than typed
		// values.
		assertEquals("大量", edited.getStock());
		assertEquals(-1.0, edited.getPrice(), 0);

		// No network as the form opens: the post is not loaded, and a filled form is still sent.
		ConnectivityManager network = (ConnectivityManager) centre.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// The network is off only while the form opens, so the post is not loaded, and it is back
		// on before the submit.
		shadowOf(network).setActiveNetworkInfo(null);
		pickPost(1, 0);
		shadowOf(network).setActiveNetworkInfo(online);
		assertEquals("", ((MyTextEditHView) view(R.id.supply_title)).getEditText().toString());
		type(R.id.supply_title, "供应离心泵");
		((CheckBox) view(R.id.more_check)).setChecked(true);
		((CheckBox) view(R.id.person_price)).setChecked(true);
		((EditText) view(R.id.supply_detial)).setText("不锈钢离心泵。");
		view(R.id.supply_submit).performClick();
		settle();
		assertEquals("编辑成功", latestToast());
		assertEquals("供应离心泵", fetch("/service/buysup/qbuysup.xml?id=2").getBuysupplys().get(0).getTitle());

		// No reply to the form's requests: it says so and stays.
		ListView list = list(R.id.supply_list);
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Creates the form without settling so replyWith can leave its requests unanswered.
		centre.getSupportFragmentManager().executePendingTransactions();
		replyWith(null);
		assertEquals("网络状态不佳，请重试", latestToast());
		assertTrue(shown() instanceof EditSupplyBuyFragment);
	}

	@Test
	public void answersAQuestionOnMyPost() throws Exception {
		open("zhangsan", R.id.user_center_lv1);
		// Row 0, choice 1: the questions asked on that post.
		pickPost(0, 1);
		assertTrue(shown() instanceof SupplyBuyAdviceFragment);
		ListView askers = list(R.id.supply_buy_advice_list);
		assertEquals(1, askers.getAdapter().getCount());
		assertEquals("宁波海天电子有限公司", text(askers.getChildAt(0), R.id.member_name));
		askers.performItemClick(askers.getChildAt(0), 0, 0);
		Intent thread = nextStarted(centre);
		assertEquals(PublishAdviceActivity.class.getName(), thread.getComponent().getClassName());
		// isAsk is "0" for the post owner's reply, against "1" when the asker opens the thread
		// from my questions.
		assertEquals("0", thread.getStringExtra("isAsk"));
		assertEquals("2", thread.getStringExtra("memberId"));

		PublishAdviceActivity reply = start(PublishAdviceActivity.class, thread);
		ListView messages = (ListView) reply.findViewById(R.id.advice_list);
		// The thread holds 2 messages before the reply and 3 after it.
		assertEquals(2, messages.getAdapter().getCount());
		((EditText) reply.findViewById(R.id.advice_input)).setText("下周一发货。");
		reply.findViewById(R.id.send_advice).performClick();
		settle();
		assertEquals("发送咨询成功", latestToast());
		assertEquals(3, messages.getAdapter().getCount());
		assertEquals("下周一发货。",
				fetch("/service/advc/qadvclstp.xml?memberId=2&infoId=1&isAsk=0").getAdvices().get(2).getContent());
	}

	@Test
	public void listsMyQuestionsAndOpensThePostOrTheThread() {
		// A copy of the first question pointing at post 99, which has no row, gives a question
		// whose post is gone.
		Map<String, String> gone = new LinkedHashMap<String, String>(service.table("advice").get(0));
		gone.put("id", "9");
		gone.put("infoId", "99");
		service.table("advice").add(gone);
		open("lisi", R.id.user_center_lv3);
		assertEquals("(共2条咨询信息)", ((TextView) view(R.id.total_count)).getText().toString());
		ListView list = list(R.id.my_advice_list);
		// Newest first: the thread on post 1, then the question on a post that is gone.
		View post = list.getChildAt(0).findViewById(R.id.item_title);
		View deleted = list.getChildAt(1).findViewById(R.id.item_title);
		post.performClick();
		Intent detail = nextStarted(centre);
		assertEquals(SupplyBuyDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		// memberId here is the post owner's id.
		assertEquals("1", detail.getStringExtra("memberId"));
		list.getChildAt(0).findViewById(R.id.advice_btn).performClick();
		Intent thread = nextStarted(centre);
		assertEquals(PublishAdviceActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("1", thread.getStringExtra("isAsk"));
		assertEquals("2", thread.getStringExtra("memberId"));

		deleted.performClick();
		// A question on a deleted post opens nothing and says so by toast.
		assertEquals("对不起，本条信息已删除！", latestToast());
	}

	@Test
	public void listsMyCollectionsAndOpensThem() {
		// contentType 5 and 3 add a company and an exhibition, as the row labels below show.
		Map<String, String> company = new LinkedHashMap<String, String>();
		company.put("id", "3");
		company.put("memberId", "1");
		company.put("contentType", "5");
		company.put("contentId", "2");
		company.put("title", "宁波海天电子有限公司");
		service.table("collection").add(company);
		Map<String, String> fair = new LinkedHashMap<String, String>(company);
		fair.put("id", "4");
		fair.put("contentType", "3");
		fair.put("title", "宁波机床展");
		service.table("collection").add(fair);
		open("zhangsan", R.id.user_center_lv4);
		assertTrue(shown() instanceof MyCollectionFragment);
		ListView list = list(R.id.collection_list);
		// An exhibition has no screen here: a tap on it opens nothing.
		String[][] rows = { { "【展会】", null }, { "【企业】", UserDetailActivity.class.getName() },
				{ "【资讯】", InfoDetailActivity.class.getName() }, { "【供应】", SupplyBuyDetialActivity.class.getName() } };
		// Rows come highest id first: the exhibition (4), the company (3), then the two
		// collections already in the table.
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], text(list.getChildAt(i), R.id.coll_type));
			View row = list.getChildAt(i);
			// A raw down and up touch rather than performClick, since the row handles touches
			// itself to tell a tap from a swipe.
			row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0));
			row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 20, 0));
			// Idles one second so a posted click has run before looking for a started Intent.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent opened = nextStarted(centre);
			assertEquals(rows[i][1], opened == null ? null : opened.getComponent().getClassName());
		}
	}

	@Test
	public void deletesCollectionsByTheMenuOrTheRowButton() throws Exception {
		MyCollectionFragment fragment = (MyCollectionFragment) open("zhangsan", R.id.user_center_lv4);
		ListView list = list(R.id.collection_list);
		list.getChildAt(0).performLongClick();
		// The long click opens the context menu, and the selection is fed in directly with item id
		// 1, the delete choice.
		fragment.onContextItemSelected(new RoboMenuItem(1));
		settle();
		assertEquals("数据删除成功!", latestToast());
		list = list(R.id.collection_list);
		assertEquals(1, list.getAdapter().getCount());

		View row = list.getChildAt(0);
		// Down at x 300 and a move to 200, a 100 px swipe to the left, reveals the row's delete
		// button.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, 20, 0));
		// Laid out again so the revealed button's visibility is current.
		list = list(R.id.collection_list);
		View delete = list.getChildAt(0).findViewById(R.id.mycollection_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		settle();
		assertEquals("数据删除成功!", latestToast());
		assertEquals(0, list(R.id.collection_list).getAdapter().getCount());
		// With nothing left, the reply has no collection list at all: null, not an empty list.
		assertEquals(null, fetch("/service/cllct/qcllctlst.xml?memberId=1").getCollections());
	}
}
