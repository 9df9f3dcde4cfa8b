/*
 * Drives the company screens against the local XML service: the company tab's list with footer
 * paging, the industry strip and the province and city wheel dialog, the company page and its
 * buttons, a company's own supply and buy posts, and the recommended-company pager on the home
 * screen. Each test may change the service's tables first, then taps or scrolls views and checks
 * the screen, the toasts or the tables once settle() has let the app's requests answer. The base
 * class resets the service data and the app's statics after every test, so a change made here does
 * not reach the next test.
 */
package cn.jalmetia.client3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jalmetia.client3.AppTestCase;
import cn.jalmetia.client3.application.JalmetiaApplication;
import cn.jalmetia.client3.custom.WheelView;
import cn.jalmetia.client3.utils.ProvinceCityDao;
import cn.jalmetia.client8_375.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class CompanyTest extends AppTestCase {

	/** The company tab, started from the Intent the tab host gave it. */
	private static UserLstActivity companies() {
		// Waits for any background work the application began while it was being created, so that
		// it cannot be taken for this screen's requests.
		settle();
		MainTabActivity main = start(MainTabActivity.class, null);
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// The tab spec tagged "UserList" holds the Intent the tab host would launch; starting it
		// separately gives the test the list activity itself.
		return start(UserLstActivity.class, shadowOf(shadowOf(tabHost).getSpecByTag("UserList")).getContentAsIntent());
	}

	private static int rows(ListView list) {
		// The list carries a search header and a load-more footer, so its adapter is a
		// HeaderViewListAdapter. Counting the wrapped adapter gives company rows only: with 5
		// companies, list.getCount() is 7 while rows() is 5.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The list's load-more footer. */
	private static android.view.View footer(ListView list) {
		// The footer is the last adapter position, so this only works while the footer is still
		// attached; it is removed once no more pages come.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Drags a wheel up by the given number of items, as a finger would. */
	private static void drag(WheelView wheel, int items) {
		// A third of the wheel's height is taken as one item's step, at least 1 px so a wheel that
		// has not been laid out still moves. For example, height 300 and 1 item give y = 500 - 100
		// = 400, a 100 px upward drag; 0 items give y = 500 and no movement.
		int y = 500 - items * Math.max(1, wheel.getHeight() / 3);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, y, 0));
	}

	/** Opens the "地区" dialog, moves the province and city wheels by those steps and confirms. */
	private static void region(UserLstActivity activity, int province, int city) {
		activity.findViewById(R.id.home_title_right).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the title makes sure the latest dialog is the region dialog and not one left
		// over from an earlier step.
		assertEquals("请选择", shadowOf(dialog).getTitle().toString());
		drag((WheelView) dialog.findViewById(R.id.city1), province);
		drag((WheelView) dialog.findViewById(R.id.city2), city);
		// Confirming applies both wheels; settle() lets the filtered request reach the list before
		// the caller checks it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/**
	 * A bare user row with an id, a generated name and the two region ids, and no other columns.
	 */
	private static Map<String, String> company(String id, String provinceId, String areaId) {
		Map<String, String> user = new HashMap<String, String>();
		user.put("id", id);
		user.put("comName", "新增企业" + id);
		user.put("provinceId", provinceId);
		user.put("areaId", areaId);
		return user;
	}

	@Test
	public void companyListPagesOnTheFooterTapAndOpensACompany() {
		UserLstActivity activity = companies();
		ListView list = (ListView) activity.findViewById(R.id.user_listview);
		// The first page holds five companies.
		assertEquals(5, rows(list));
		// a tap while offline sends nothing and skips no page
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the app treats the device as offline.
		shadowOf(network).setActiveNetworkInfo(null);
		footer(list).performClick();
		shadowOf(network).setActiveNetworkInfo(online);
		footer(list).performClick();
		settle();
		// Five from page 1 plus two from page 2: had the offline tap moved the page counter, page
		// 2 would have been skipped.
		assertEquals(7, rows(list));
		footer(list).performClick();
		settle();
		assertEquals("没有更多数据", latestToast());
		// After an empty page the footer is removed, so footer(list) may no longer be called on
		// this list.
		assertEquals(0, list.getFooterViewsCount());
		// Back opens the exit dialog and is consumed, so the tab host does not close under it
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		// Row 1 is the first company: the search header takes position 0, and opens nothing.
		list.performItemClick(null, 0, 0);
		assertNull(nextStarted(activity));
		list.performItemClick(null, 1, 0);
		Intent detail = nextStarted(activity);
		assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("userID", -1));
		assertEquals("浙江 杭州", detail.getStringExtra("proArea"));
	}

	@Test
	public void companyListFiltersByIndustry() {
		UserLstActivity activity = companies();
		GridView strip = (GridView) activity.findViewById(R.id.home_info_gridview);
		// Cell 0 of the industry strip is the 全部 cell, which clears the industry filter.
		assertEquals("全部", ((TextView) strip.getAdapter().getView(0, null, strip).findViewById(R.id.home_gallery_button)).getText().toString());
		// Cell 1 is 机械设备 (industry 1): companies 1 and 5.
		strip.performItemClick(null, 1, 1);
		settle();
		ListView list = (ListView) activity.findViewById(R.id.user_listview);
		assertEquals(2, rows(list));
		// Going back to 全部 reloads from the first page, so the list shows five rows again and not
		// the two plus more.
		strip.performItemClick(null, 0, 0);
		settle();
		assertEquals(5, rows(list));
		// an industry without companies shows the no-data image, until one with companies is picked
		service.table("user").removeIf(r -> "4".equals(r.get("hyType")));
		strip.performItemClick(null, 4, 4);
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_supply).getVisibility());
		strip.performItemClick(null, 0, 0);
		settle();
		assertEquals(View.GONE, activity.findViewById(R.id.no_data_supply).getVisibility());
	}

	@Test
	public void regionDialogFiltersByProvinceAndCity() {
		UserLstActivity activity = companies();
		// Wheels read from aike.db: 全部, 浙江 …; 浙江's cities: 全部, 杭州, 宁波.
		region(activity, 1, 1);
		ListView list = (ListView) activity.findViewById(R.id.user_listview);
		// Only two companies lie in the chosen province and city.
		assertEquals(2, rows(list));
		list.performItemClick(null, 2, 0);
		// Position 2 is the second company, since the header takes position 0.
		assertEquals(7, nextStarted(activity).getIntExtra("userID", -1));
		// backing out of the dialog keeps the region for the next page
		activity.findViewById(R.id.home_title_right).performClick();
		// Cancelling instead of confirming must leave the chosen region in force.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		settle();
		footer(list).performClick();
		settle();
		// Still 2 rows: page 2 with the region filter adds nothing, whereas page 2 of the
		// unfiltered list would have added rows.
		assertEquals(2, rows(list));
	}

	@Test
	public void provincesLoadedAgainAreNotRepeated() {
		settle();
		// Loads province and city data again on top of whatever start-up already loaded.
		ProvinceCityDao.getData();
		JalmetiaApplication app = (JalmetiaApplication) RuntimeEnvironment.getApplication();
		// Comparing with a set of the same list shows that no province name was added twice.
		assertEquals(new HashSet<String>(app.getPros()).size(), app.getPros().size());
		// The 全部 province must still map to a single city entry, not one per load.
		assertEquals(1, app.getData().get("全部").size());
	}

	@Test
	public void regionDialogReloadsOnlyWhenTheFilterChanged() {
		UserLstActivity activity = companies();
		ListView list = (ListView) activity.findViewById(R.id.user_listview);
		// The city wheel stays on 全部, so the filter is the province alone: three companies.
		region(activity, 1, 0);
		assertEquals(3, rows(list));
		List<Map<String, String>> users = service.table("user");
		// A new company in province 1 goes straight into the service's table; only a new request
		// can show it.
		users.add(company("8", "1", "12"));
		// The same province again: no new request, so the new company does not show yet.
		region(activity, 1, 0);
		assertEquals(3, rows(list));
		// Confirming unmoved wheels drops the region filter: page 1 of all 8 companies.
		region(activity, 0, 0);
		// Page 1 of eight companies still shows five rows.
		assertEquals(5, rows(list));
		region(activity, 1, 0);
		// Changing the filter back to the province sends a new request, which now finds the added
		// company: 4 rows.
		assertEquals(4, rows(list));
	}

	private static UserDetailActivity companyPage(int userId, String proArea) {
		// proArea is optional; without it the page builds the area from the company's own data.
		Intent intent = new Intent().putExtra("userID", userId);
		if (proArea != null) {
			intent.putExtra("proArea", proArea);
		}
		return start(UserDetailActivity.class, intent);
	}

	@Test
	public void companyPageShowsTheCompanyAndItsButtonsAct() {
		settle();
		UserDetailActivity page = companyPage(1, "浙江 杭州");
		assertEquals("杭州宏达机械有限公司", text(page, R.id.com_name));
		assertEquals("验证会员", text(page, R.id.user_type));
		assertEquals("浙江 杭州", text(page, R.id.user_area));
		assertEquals("机械设备", text(page, R.id.user_industry));
		assertEquals("机床、泵阀", text(page, R.id.user_scope));
		assertEquals("0571-88880001", text(page, R.id.user_telephone));
		assertEquals("zhangsan@example.com", text(page, R.id.user_email));
		assertEquals("杭州市西湖区文三路1号", text(page, R.id.user_address));

		// The call button starts ACTION_CALL with a tel: URI of the company's phone number.
		page.findViewById(R.id.img_call_phone).performClick();
		Intent call = nextStarted(page);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-88880001", call.getDataString());
		page.findViewById(R.id.img_send_email).performClick();
		assertEquals("mailto:zhangsan@example.com", nextStarted(page).getDataString());
		// Share starts a chooser; the text Intent it wraps is read from EXTRA_INTENT.
		page.findViewById(R.id.share_layout).performClick();
		Intent share = nextStarted(page).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("杭州宏达机械有限公司", share.getStringExtra(Intent.EXTRA_TEXT));
		// The buy button opens the company's post list with datetype 1 and the company id as
		// memberId; the supply button uses datetype 0.
		page.findViewById(R.id.btn_to_buy).performClick();
		Intent buy = nextStarted(page);
		assertEquals(HisSupplybuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(1, buy.getIntExtra("datetype", -1));
		assertEquals(1, buy.getIntExtra("memberId", -1));

		// Started without proArea (from a post or a collection), the area is the company's own.
		service.table("user").get(2).remove("comPhone");
		page = companyPage(3, null);
		assertEquals("南京金陵纺织厂", text(page, R.id.com_name));
		assertEquals("普通会员", text(page, R.id.user_type));
		// Without proArea the area is built from the company's own province and city.
		assertEquals("江苏 南京", text(page, R.id.user_area));
		// with no number or address, call and e-mail start nothing
		page.findViewById(R.id.img_call_phone).performClick();
		page.findViewById(R.id.img_send_email).performClick();
		// Neither click started an activity.
		assertEquals(null, nextStarted(page));
	}

	@Test
	public void collectingACompanyNeedsALoginAndHappensOnce() {
		settle();
		UserDetailActivity page = companyPage(1, null);
		// Not signed in, the collection tap opens the user center instead of sending a request.
		page.findViewById(R.id.collection_layout).performClick();
		assertEquals(UserCenterFragmentActivity.class.getName(), nextStarted(page).getComponent().getClassName());

		// signIn only writes the preferences; the open page reads them when the button is tapped.
		signIn("lisi");
		int before = service.table("collection").size();
		page.findViewById(R.id.collection_layout).performClick();
		settle();
		assertEquals("收藏成功！", latestToast());
		List<Map<String, String>> collections = service.table("collection");
		assertEquals(before + 1, collections.size());
		Map<String, String> collected = collections.get(before);
		// A company is collected as contentType 5; memberId is the signed-in member's id.
		assertEquals("5", collected.get("contentType"));
		assertEquals("1", collected.get("contentId"));
		assertEquals("2", collected.get("memberId"));
		assertEquals("杭州宏达机械有限公司", collected.get("title"));

		// A second tap reaches the service, which refuses the duplicate and adds no row.
		page.findViewById(R.id.collection_layout).performClick();
		settle();
		assertEquals("您已经收藏过这条信息了！", latestToast());
		assertEquals(before + 1, service.table("collection").size());
	}

	// A short screen, so that a page of five posts does not fit and the list can scroll.
	@Test
	@Config(qualifiers = "h320dp")
	public void companySuppliesPageOnScrollAndOpenThePost() {
		settle();
		List<Map<String, String>> posts = service.table("buysupply");
		// Copies of the first post keep all its other fields, the owner included, so the company
		// has more posts than one page holds.
		for (int i = 20; i < 25; i++) {
			Map<String, String> post = new HashMap<String, String>(posts.get(0));
			post.put("id", String.valueOf(i));
			post.put("title", "供应样品" + i);
			post.put("publishTime", "2014-04-0" + (i - 19) + " 10:00:00");
			posts.add(post);
		}
		UserDetailActivity page = companyPage(1, null);
		page.findViewById(R.id.btn_to_supply).performClick();
		Intent his = nextStarted(page);
		assertEquals(0, his.getIntExtra("datetype", -1));
		HisSupplybuyActivity activity = start(HisSupplybuyActivity.class, his);
		assertEquals("企业供应", text(activity, R.id.home_title_text));
		ListView list = (ListView) activity.findViewById(R.id.supply_list);
		// The first page holds five posts.
		assertEquals(5, rows(list));
		// the loading footer opens nothing; resting at the end twice before the page comes asks once
		list.performItemClick(footer(list), 5, 0);
		assertNull(nextStarted(activity));
		list.setSelection(5);
		settle();
		// Two idle events arrive before settle() lets the first request answer; the list must ask
		// for page 2 only once.
		stopScrolling(list);
		stopScrolling(list);
		settle();
		// Two rows were added, not a page twice over.
		assertEquals(7, rows(list));
		// Scrolling to the end after the last page must neither add rows nor bring the footer
		// back.
		scrollToEnd(list);
		assertEquals(7, rows(list));
		scrollToEnd(list);
		assertEquals(7, rows(list));
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(View.GONE, activity.findViewById(R.id.no_data_supply).getVisibility());

		// This list has no header, so position 0 is the first post.
		list.performItemClick(null, 0, 0);
		Intent detail = nextStarted(activity);
		assertEquals(SupplyBuyDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		// flag 0 marks a supply post, matching datetype 0 of this list.
		assertEquals(0, detail.getIntExtra("flag", -1));
	}

	/** The list comes to rest where it is. */
	private static void stopScrolling(ListView list) {
		// Calls the listener the list holds directly, with the idle state that ends a scroll.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void companyWithoutPostsAndAnUnreadableReply() {
		settle();
		// A member id the service has no posts for, as the no-data image below confirms.
		Intent his = new Intent(RuntimeEnvironment.getApplication(), HisSupplybuyActivity.class).putExtra("memberId", 99);
		HisSupplybuyActivity activity = start(HisSupplybuyActivity.class, his);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_supply).getVisibility());
		// An idle event on the empty list must not fail or load anything.
		stopScrolling((ListView) activity.findViewById(R.id.supply_list));

		// a reply that cannot be read is told as such
		activity.new TaskHandler().obtainMessage(0, "<html>").sendToTarget();
		// The handled message runs on the main looper only when settle() idles it.
		settle();
		assertEquals("网络状态不佳，请重试", latestToast());
	}

	/** Scrolls the list to its last row and lets it come to rest there. */
	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		settle();
		// A slow drag from y 100 to y 40, with 2000 ms between down and up, goes through a touch
		// scroll back to idle, so the list's scroll listener fires as under a finger.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 40, 0));
		settle();
	}

	@Test
	public void recommendedCompanyPagerShowsEachCompanyAfterSwipingBack() {
		settle();
		// Marks every company as recommended, so each one can appear in the home pager.
		for (Map<String, String> user : service.table("user")) {
			user.put("recommend", "1");
		}
		start(WelcomeActivity.class, null);
		HomeFragmentActivity home = start(HomeFragmentActivity.class, null);
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_user_viewpager);
		// Swipes forward, back and forward again; the page reached last must still show its
		// company after the earlier pages were left and rebuilt.
		for (int page : new int[] { 1, 2, 1, 2, 3 }) {
			pager.setCurrentItem(page, false);
		}
		// Searches all of the pager's views for the fifth company's name.
		assertNotNull(findByText(pager, service.table("user").get(4).get("comName")));
	}

	@Test
	public void recommendedCompanyOnHomeOpensTheCompanyPage() {
		settle();
		start(WelcomeActivity.class, null);
		HomeFragmentActivity home = start(HomeFragmentActivity.class, null);
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_user_viewpager);
		// Taps the first page view of the pager, which should open the company page for that
		// company.
		pager.getChildAt(0).performClick();
		Intent intent = nextStarted(home);
		assertEquals(UserDetailActivity.class.getName(), intent.getComponent().getClassName());
		UserDetailActivity page = start(UserDetailActivity.class, intent);
		assertEquals("杭州宏达机械有限公司", text(page, R.id.com_name));
		assertEquals("浙江 杭州", text(page, R.id.user_area));
	}
}
