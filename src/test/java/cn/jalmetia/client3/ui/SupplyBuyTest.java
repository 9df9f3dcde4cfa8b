/*
 * Exercises the supply and buy lists, a post's detail screen, and collecting, sharing, calling and
 * asking the publisher. The tab helper opens MainTabActivity with a toFlag and returns the content
 * Intent of one tab, which list tests start directly; openFirstSupply chains that to the detail of
 * the first post. Expected text and counts refer to rows in the service's tables, and several
 * tests edit those rows before starting a screen. Offline behaviour is tested by setting the
 * ConnectivityManager shadow's active network to null and restoring the saved NetworkInfo
 * afterwards.
 */
package cn.jalmetia.client3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jalmetia.client3.AppTestCase;
import cn.jalmetia.client8_375.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 3: the supply and buy lists, a post's detail, collect, share, call and ask the publisher. */
public class SupplyBuyTest extends AppTestCase {

	/** The Intent MainTabActivity (opened with toFlag) gives the tab with that tag. */
	static Intent tab(int toFlag, String tag) {
		// toFlag chooses the tab the host opens on; the tab's activity is never launched here,
		// only its Intent is read back by tag.
		MainTabActivity main = start(MainTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("toFlag", toFlag));
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		return shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
	}

	/**
	 * Assumes the view with this id is a TextView; any other view type throws ClassCastException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Scans only the cells currently laid out (child count, not adapter count), passes i as both
	 * position and id, and throws AssertionError when no cell shows the name.
	 */
	private static void tapCell(GridView strip, String name) {
		for (int i = 0; i < strip.getChildCount(); i++) {
			if (name.equals(((TextView) strip.getChildAt(i)).getText().toString())) {
				strip.performItemClick(strip.getChildAt(i), i, i);
				// The filtered list loads after the tap, so callers can assert on it right after
				// tapCell returns.
				settle();
				return;
			}
		}
		throw new AssertionError("no cell " + name);
	}

	private static SupplyBuyDetialActivity openFirstSupply() {
		SupplybuyLstActivity list = start(SupplybuyLstActivity.class, tab(1, "supply"));
		ListView rows = (ListView) list.findViewById(R.id.supply_listview);
		// Row 0 is the search-bar header, so row 1 is the first post.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		return start(SupplyBuyDetialActivity.class, nextStarted(list));
	}

	@Test
	public void supplyListPagesOnFooterTapToTheEnd() {
		settle();
		SupplybuyLstActivity list = start(SupplybuyLstActivity.class, tab(1, "supply"));
		assertEquals("供应信息", text(list, R.id.home_title_text));
		ListView rows = (ListView) list.findViewById(R.id.supply_listview);
		// header (search bar) + 5 of the 7 supply posts + the footer
		assertEquals(7, rows.getCount());
		assertEquals("供应数控车床CK6140", ((TextView) rows.getChildAt(1).findViewById(R.id.item_title)).getText().toString());
		// Selecting row 6, the footer, brings it into the laid-out children so findByText can
		// reach it.
		rows.setSelection(6);
		settle();
		View footer = findByText(rows, "点击加载更多");
		// a tap while offline sends nothing and skips no page
		ConnectivityManager network = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network reads as offline; the saved NetworkInfo is put back right after
		// the tap.
		shadowOf(network).setActiveNetworkInfo(null);
		footer.performClick();
		shadowOf(network).setActiveNetworkInfo(online);
		footer.performClick();
		settle();
		// 9 rows = header + all 7 posts + footer: the online tap loaded the remaining two.
		assertEquals(9, rows.getCount());
		footer.performClick();
		settle();
		// The third tap finds no further page: a toast, and the footer is removed.
		assertEquals("没有更多数据", latestToast());
		assertEquals(0, rows.getFooterViewsCount());
		// Back opens the exit dialog and is consumed, so the tab host does not close under it
		assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void buyListFiltersByIndustryAndSwitchesType() {
		settle();
		// Drops every buy/supply row whose categoryId is "3" before the list loads.
		service.table("buysupply").removeIf(r -> "3".equals(r.get("categoryId")));
		SupplybuyLstActivity list = start(SupplybuyLstActivity.class, tab(2, "buy"));
		assertEquals("求购信息", text(list, R.id.home_title_text));
		ListView rows = (ListView) list.findViewById(R.id.supply_listview);
		GridView strip = (GridView) list.findViewById(R.id.home_info_gridview);
		assertEquals("全部", ((TextView) strip.getChildAt(0)).getText().toString());
		// The strip holds 全部 plus the industry cells; the "全部" cell sits at index 0.
		assertEquals(5, strip.getCount());

		tapCell(strip, "电子电工");
		// Three posts in that industry plus header and footer.
		assertEquals(3 + 2, rows.getCount());
		assertEquals("求购变频器", ((TextView) rows.getChildAt(1).findViewById(R.id.item_title)).getText().toString());
		// an industry without posts: the no-data image instead of the list
		tapCell(strip, "纺织服装");
		assertEquals(View.GONE, rows.getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_supply).getVisibility());
		tapCell(strip, "全部");
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.no_data_supply).getVisibility());
		// Back on 全部: five posts plus header and footer.
		assertEquals(5 + 2, rows.getCount());

		list.findViewById(R.id.home_buy_button).performClick();
		// On the buy list the buy button starts nothing.
		assertNull(nextStarted(list));
		list.findViewById(R.id.home_supply_button).performClick();
		// The supply button reopens the tab host with toFlag 1, the value tab(1, "supply") uses.
		assertEquals(1, nextStarted(list).getIntExtra("toFlag", -1));
		list.findViewById(R.id.home2_search_layout).performClick();
		Intent search = nextStarted(list);
		assertEquals(MainTabActivity.class.getName(), search.getComponent().getClassName());
		// The search bar also reopens the tab host, with toFlag 11.
		assertEquals(11, search.getIntExtra("toFlag", -1));
	}

	@Test
	public void postShowsItsDetailsAndImagePager() {
		settle();
		SupplybuyLstActivity list = start(SupplybuyLstActivity.class, tab(1, "supply"));
		ListView rows = (ListView) list.findViewById(R.id.supply_listview);
		// the search bar row opens no post
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertNull(nextStarted(list));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent open = nextStarted(list);
		assertEquals(SupplyBuyDetialActivity.class.getName(), open.getComponent().getClassName());
		// The row passes the post id, flag 0 (the same value a later test passes to open a supply
		// post) and the publisher's memberId, all as extras.
		assertEquals("1", open.getStringExtra("id"));
		assertEquals(0, open.getIntExtra("flag", -1));
		assertEquals("1", open.getStringExtra("memberId"));

		SupplyBuyDetialActivity detail = start(SupplyBuyDetialActivity.class, open);
		assertEquals("供应详情", text(detail, R.id.home_title_text));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detial_container).getVisibility());
		assertEquals("供应数控车床CK6140", text(detail, R.id.detial_title));
		assertEquals("机械设备", text(detail, R.id.detial_type));
		assertEquals("20", text(detail, R.id.detial_num));
		assertEquals("￥45000.0", text(detail, R.id.detial_price));
		assertEquals("公司： 杭州宏达机械有限公司", text(detail, R.id.detial_name));
		assertEquals("电话： 0571-88880001", text(detail, R.id.detial_phone));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.main_viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) detail.findViewById(R.id.circleViews_linearLayout);
		assertEquals(2, dots.getChildCount());
		// Moving to page 1 swaps which dot shows the selected drawable.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.dot_none, dot(dots, 0));
		assertEquals(R.drawable.dot_selected, dot(dots, 1));

		// a negotiable price (-1) with one image: 面议 and no dots
		detail = start(SupplyBuyDetialActivity.class, new Intent(open).putExtra("id", "2"));
		assertEquals("面议", text(detail, R.id.detial_price));
		assertEquals(View.GONE, detail.findViewById(R.id.circleViews_linearLayout).getVisibility());

		// a post that is gone (say, still in someone's collection): no empty details to tap on
		detail = start(SupplyBuyDetialActivity.class, new Intent(open).putExtra("id", "99"));
		// With no post for id 99, the progress bar and the detail container are both hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.progbar).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.detial_container).getVisibility());
	}

	@Test
	public void imagePagerSwipesBackToAPageWhoseViewWasCollected() {
		settle();
		Map<String, String> post = service.table("buysupply").get(0);
		// Five image URLs give the first post a five-page image pager.
		post.put("imgCount", "5");
		post.put("imgUrl", "/upload/a.jpg,/upload/b.jpg,/upload/c.jpg,/upload/d.jpg,/upload/e.jpg");
		SupplyBuyDetialActivity detail = start(SupplyBuyDetialActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SupplyBuyDetialActivity.class).putExtra("id", post.get("id")).putExtra("flag", 0).putExtra("memberId", "1"));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.main_viewPager);
		for (int page : new int[] { 1, 2, 1, 0 }) {
			pager.setCurrentItem(page, false);
			System.gc();
		}
		// ViewPager keeps one page on each side by default, so at page 0 it holds pages 0 and 1:
		// two children.
		assertEquals(2, pager.getChildCount());
	}

	private static int dot(ViewGroup dots, int i) {
		// Each dot is a ViewGroup whose first child is the ImageView; the shadow reports the
		// resource the drawable was made from.
		ImageView dot = (ImageView) ((ViewGroup) dots.getChildAt(i)).getChildAt(0);
		return shadowOf(dot.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void collectNeedsLoginAndCountsOnce() {
		settle();
		SupplyBuyDetialActivity detail = openFirstSupply();
		detail.findViewById(R.id.collection_layout).performClick();
		// Without a signed-in user, collect opens the user center instead.
		assertEquals(UserCenterFragmentActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

		// signIn returns the member row, whose id the saved collection must carry.
		Map<String, String> me = signIn("lisi");
		ConnectivityManager network = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		detail.findViewById(R.id.collection_layout).performClick();
		assertEquals("暂无网络", latestToast());
		shadowOf(network).setActiveNetworkInfo(online);
		detail.findViewById(R.id.collection_layout).performClick();
		settle();
		assertEquals("收藏成功！", latestToast());
		// The newest collection row is the last one in the table.
		Map<String, String> saved = service.table("collection").get(service.table("collection").size() - 1);
		assertEquals(me.get("id"), saved.get("memberId"));
		assertEquals("1", saved.get("contentType"));
		assertEquals("1", saved.get("contentId"));
		assertEquals("/upload/seed_1_1.jpg", saved.get("imgUrl"));
		// A second collect of the same post is refused with the already-collected toast.
		detail.findViewById(R.id.collection_layout).performClick();
		settle();
		assertEquals("您已经收藏过这条信息了！", latestToast());
	}

	@Test
	public void shareCallAndCompanyRowBuildTheirIntents() {
		settle();
		SupplyBuyDetialActivity detail = openFirstSupply();
		detail.findViewById(R.id.share_layout).performClick();
		Intent chooser = nextStarted(detail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send Intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("供应数控车床CK6140", share.getStringExtra(Intent.EXTRA_TEXT));

		// the number alone is dialled, not the label
		detail.findViewById(R.id.btn_call).performClick();
		Intent call = nextStarted(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:0571-88880001"), call.getData());

		detail.findViewById(R.id.layout9).performClick();
		Intent company = nextStarted(detail);
		assertEquals(UserDetailActivity.class.getName(), company.getComponent().getClassName());
		// The company row passes the publisher id as an int extra, not a String.
		assertEquals(1, company.getIntExtra("userID", -1));

		// no number (电话： 暂无): nothing to dial
		service.table("buysupply").stream().filter(r -> "1".equals(r.get("id"))).findFirst().get().remove("comPhone");
		detail = start(SupplyBuyDetialActivity.class, detail.getIntent());
		assertEquals("电话： 暂无", text(detail, R.id.detial_phone));
		detail.findViewById(R.id.btn_call).performClick();
		assertNull(nextStarted(detail));
	}

	@Test
	public void askThePublisher() {
		settle();
		SupplyBuyDetialActivity detail = openFirstSupply();
		detail.findViewById(R.id.btn_advice).performClick();
		// As with collect, asking while signed out opens the user center.
		assertEquals(UserCenterFragmentActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

		signIn("lisi");
		detail.findViewById(R.id.btn_advice).performClick();
		Intent ask = nextStarted(detail);
		assertEquals(PublishAdviceActivity.class.getName(), ask.getComponent().getClassName());
		PublishAdviceActivity thread = start(PublishAdviceActivity.class, ask);
		ListView messages = (ListView) thread.findViewById(R.id.advice_list);
		assertEquals(2, messages.getCount());
		assertEquals("车床可以送货到宁波吗？", text(thread, R.id.ask_content));

		// With empty input the send shows a toast and the thread keeps its two messages.
		thread.findViewById(R.id.send_advice).performClick();
		assertEquals("请输入咨询的内容！", latestToast());
		TextView input = (TextView) thread.findViewById(R.id.advice_input);
		input.setText("最低价多少？");
		thread.findViewById(R.id.send_advice).performClick();
		settle();
		assertEquals("发送咨询成功", latestToast());
		assertEquals(3, messages.getCount());
		// A successful send clears the input field.
		assertEquals("", input.getText().toString());
		// A freshly opened thread also shows three messages, so the new one was stored by the
		// service, not only added to this list.
		assertEquals(3, start(PublishAdviceActivity.class, ask).<ListView>findViewById(R.id.advice_list).getCount());

		// the publisher sees no ask button on the own post
		signIn("zhangsan");
		// Signed in as zhangsan, the publisher, the same post hides the ask button.
		detail = start(SupplyBuyDetialActivity.class, detail.getIntent());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_advice).getVisibility());
	}

}
