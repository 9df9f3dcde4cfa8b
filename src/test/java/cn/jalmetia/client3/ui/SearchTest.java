package cn.jalmetia.client3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalmetia.client3.AppTestCase;
import cn.jalmetia.client8_375.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: search supply, buy, news and companies by keyword. */
public class SearchTest extends AppTestCase {

	/** The search tab (MainTabActivity toFlag 11) with the given type picked in its drop-down. */
	private static SearchActivity search(String type) {
		SearchActivity search = start(SearchActivity.class, SupplyBuyTest.tab(11, "Ohter"));
		pick(search, type);
		return search;
	}

	/** Picks the type in the drop-down; the popup holds the window's focus while it shows, and closes. */
	private static void pick(SearchActivity search, String type) {
		search.findViewById(R.id.btn_select).performClick();
		// The popup takes the window's focus while it shows, so focus is given back once it has
		// closed.
		search.onWindowFocusChanged(false);
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		findByText(popup.getContentView().findViewById(R.id.list), type).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
		search.onWindowFocusChanged(true);
		assertEquals(type, ((EditText) search.findViewById(R.id.search_type)).getText().toString());
	}

	/** The list comes to rest (at its end) twice before any reply is read. */
	private static void stopTwice(ListView list) {
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// The second idle state comes before any reply, and the test expects a single page request
		// from it.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** Types the keyword and presses Enter. */
	private static ListView enter(SearchActivity search, String keyword) {
		EditText key = (EditText) search.findViewById(R.id.search_key);
		key.setText(keyword);
		// Both Enter down and Enter up are sent.
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		settle();
		return (ListView) search.findViewById(R.id.search_listview);
	}

	private static String title(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Drags the list up by its height, slowly, and lets go. */
	private static void dragToEnd(ListView list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float y = list.getHeight() - 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten steps 100 ms apart from the bottom to the top, then the finger is held to 2000
			// ms, so the list scrolls to its end without a fling.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * (y - 5) / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 5, 0));
		settle();
	}

	@Test
	public void searchBuyByKeywordAndOpenAResultAsBuy() {
		settle();
		SearchActivity search = search("搜求购");
		// 宁波 is in the company name of two buy posts (and of two supply posts, left out)
		ListView list = enter(search, "宁波");
		// Each count adds one for the loading footer.
		assertEquals(2 + 1, list.getCount());
		assertEquals("求购覆铜板", title(list, 0, R.id.item_title));
		assertEquals("求购二手贴片机", title(list, 1, R.id.item_title));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = nextStarted(search);
		assertEquals(SupplyBuyDetialActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("9", open.getStringExtra("id"));
		// flag 1 makes the detail screen show a buy post.
		assertEquals(1, open.getIntExtra("flag", -1));
		SupplyBuyDetialActivity detail = start(SupplyBuyDetialActivity.class, open);
		assertEquals("求购详情", ((TextView) detail.findViewById(R.id.home_title_text)).getText().toString());
		assertEquals("求购覆铜板", ((TextView) detail.findViewById(R.id.detial_title)).getText().toString());
	}

	@Test
	@Config(qualifiers = "h400dp")
	public void scrollingToTheEndLoadsTheNextPage() {
		settle();
		SearchActivity search = start(SearchActivity.class, SupplyBuyTest.tab(11, "Ohter"));
		search.findViewById(R.id.search_btn).performClick();
		settle();
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		// the type is 搜供应 until another is picked; no keyword: all 7 supply posts, 5 a page
		assertEquals(5 + 1, list.getCount());
		dragToEnd(list);
		assertEquals(7 + 1, list.getCount());
		dragToEnd(list);
		assertEquals("没有更多的数据了", latestToast());
		// After the last page the footer is gone: 7 rows and no extra.
		assertEquals(7, list.getCount());
		// a new search, by Enter and then by the button, pages again
		assertEquals(5 + 1, enter(search, "").getCount());
		dragToEnd(list);
		assertEquals(7 + 1, list.getCount());
		dragToEnd(list);
		assertEquals(7, list.getCount());
		search.findViewById(R.id.search_btn).performClick();
		settle();
		dragToEnd(list);
		assertEquals(7 + 1, list.getCount());
		// resting at the end twice before the next page has come asks for it once
		search.findViewById(R.id.search_btn).performClick();
		settle();
		list.setSelection(list.getCount() - 1);
		settle();
		stopTwice(list);
		// Only one more page has been added.
		assertEquals(7 + 1, list.getCount());
	}

	@Test
	public void aSearchWithNoHitsSaysSo() {
		settle();
		SearchActivity search = start(SearchActivity.class, SupplyBuyTest.tab(11, "Ohter"));
		assertEquals(2 + 1, enter(search, "宁波").getCount());
		// a new search drops the old results
		ListView list = enter(search, "挖掘机");
		assertEquals("对不起，没找到您想要的内容", latestToast());
		assertEquals(0 + 1, list.getCount());
		// also when, offline, the new search sends nothing: no old row is left to tap
		assertEquals(2 + 1, enter(search, "宁波").getCount());
		ConnectivityManager network = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		// Offline, the old rows are still cleared, leaving only the footer.
		assertEquals(0 + 1, enter(search, "宁波").getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The footer row opens nothing.
		assertNull(nextStarted(search));
		shadowOf(network).setActiveNetworkInfo(online);
		// so does a news or company search
		for (String type : new String[] { "搜资讯", "搜企业" }) {
			ShadowToast.reset();
			assertEquals(0 + 1, enter(search(type), "挖掘机").getCount());
			assertEquals("对不起，没找到您想要的内容", latestToast());
		}
	}

	@Test
	public void searchNewsAndCompaniesAndOpenThem() {
		settle();
		SearchActivity search = search("搜资讯");
		ListView list = enter(search, "机械");
		assertEquals(3 + 1, list.getCount());
		assertEquals("机械行业一季度产值增长", title(list, 0, R.id.item_home_hotinfo_title));
		// another type picked, not yet searched: scrolling and taps still act on the news shown,
		// and the loading footer opens nothing
		pick(search, "搜供应");
		stopTwice(list);
		// Row 3 is the footer.
		list.performItemClick(list.getChildAt(3), 3, 3);
		assertNull(nextStarted(search));
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent open = nextStarted(search);
		assertEquals(InfoDetailActivity.class.getName(), open.getComponent().getClassName());
		// Row 2 still opens news, because the new type is not used until a search runs.
		assertEquals(6, open.getIntExtra("infoId", -1));

		search = search("搜企业");
		list = enter(search, "杭州");
		assertEquals(2 + 1, list.getCount());
		assertEquals("杭州丝绸服饰有限公司", title(list, 1, R.id.home_user_title));
		list.performItemClick(list.getChildAt(1), 1, 1);
		open = nextStarted(search);
		assertEquals(UserDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(7, open.getIntExtra("userID", -1));
		assertEquals("浙江 杭州", open.getStringExtra("proArea"));
	}

	@Test
	public void anUnreadableReplyClosesTheDialogAndSaysSo() {
		settle();
		SearchActivity search = start(SearchActivity.class, SupplyBuyTest.tab(11, "Ohter"));
		search.findViewById(R.id.search_btn).performClick();
		// TaskHandler is an inner class and needs the activity to be built.
		Handler handler = search.new TaskHandler();
		// Put in front of the real reply, so this unreadable reply is handled first.
		handler.sendMessageAtFrontOfQueue(handler.obtainMessage(0, "<html>"));
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertFalse(search.progress.isShowing());
		assertEquals("网络状态不佳，请重试", latestToast());
		// Drains the real reply still queued.
		settle();
	}

}
