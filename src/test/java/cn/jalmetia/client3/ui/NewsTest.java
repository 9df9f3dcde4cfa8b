/*
 * Tests the news list, news detail and advert screens, mostly reached from the home screen built
 * by home(). home() first runs WelcomeActivity so the categories, hot news and adverts are stored.
 * The list state is read back through small helpers: strip() joins the strip's category names,
 * rows() joins the titles between header and footer, and selected() finds the highlighted cell by
 * its background resource. Several tests edit the fake service's tables after a first settle() and
 * before starting a screen, so that screen reads the edited data.
 */
package cn.jalmetia.client3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.client3.AppTestCase;
import cn.jalmetia.client3.database.AdvertDaoUtil;
import cn.jalmetia.client3.simplebean.Category;
import cn.jalmetia.client3.simplebean.Information;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * News and adverts: the news list by category, a news item with collect and share, and an advert.
 */
public class NewsTest extends AppTestCase {

	@Test
	public void browseNewsByCategoryFromHome() {
		HomeFragmentActivity home = home();
		click((GridView) home.findViewById(R.id.home_nav_gridview), 0);
		Intent latest = nextStarted(home);
		// Home nav cell 0 opens the list with no "position" extra, that is on all categories.
		assertFalse(latest.hasExtra("position"));
		InformationLstActivity news = start(InformationLstActivity.class, latest);
		assertEquals("全部,行业新闻,政策法规,展会信息,", strip(news));
		assertEquals(5, rows(news).split(",").length);

		// The footer loads the next page; past the last one it goes away.
		ListView list = (ListView) news.findViewById(R.id.infos_listview);
		// The footer is the adapter's last item.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// a tap while offline sends nothing and skips no page
		ConnectivityManager network = (ConnectivityManager) news.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the tap sends nothing, so the later online tap loads page 2 and
		// not page 3.
		shadowOf(network).setActiveNetworkInfo(null);
		footer.performClick();
		shadowOf(network).setActiveNetworkInfo(online);
		footer.performClick();
		settle();
		// The second page brings the list from 5 to 7 rows.
		assertEquals(7, rows(news).split(",").length);
		footer.performClick();
		settle();
		assertEquals("没有更多数据", latestToast());
		// Past the last page the footer is removed from the list.
		assertEquals(0, list.getFooterViewsCount());

		// A category with children drills into them and lists its news with its children's.
		GridView strip = (GridView) news.findViewById(R.id.home_info_gridview);
		click(strip, 1);
		assertEquals("行业新闻,国内动态,国际动态,", strip(news));
		assertEquals("机械行业一季度产值增长,电子元件价格小幅回落,国际纺织品需求回暖,行业协会年会在南京召开,", rows(news));
		// Choosing a category brings the footer back.
		assertEquals(1, list.getFooterViewsCount());
		// A leaf filters the list and is highlighted; index 0 goes back up.
		click(strip, 2);
		assertEquals("国际纺织品需求回暖,", rows(news));
		assertEquals(2, selected(strip));
		click(strip, 0);
		assertEquals("全部,行业新闻,政策法规,展会信息,", strip(news));
		// one level up, the category left stays highlighted and listed
		assertEquals(1, selected(strip));
		assertEquals("机械行业一季度产值增长,电子元件价格小幅回落,国际纺织品需求回暖,行业协会年会在南京召开,", rows(news));

		// A row opens its news item; a tap on the search bar row beside the box is let be.
		click(list, 0);
		// The first click, on index 0, starts nothing, so nextStarted returns the item opened by
		// this click.
		click(list, 2);
		Intent detail = nextStarted(news);
		assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("infoId", 0));

		// From a Home category cell the list opens on that category, drilled into its children.
		click((GridView) home.findViewById(R.id.home_info_gridview), 1);
		news = start(InformationLstActivity.class, nextStarted(home));
		assertEquals("行业新闻,国内动态,国际动态,", strip(news));
		// Opened from Home's cell 1, the list shows the same drilled-in strip and its 4 news
		// items.
		assertEquals(4, rows(news).split(",").length);
	}

	@Test
	public void emptyCategoryShowsTheNoDataImage() {
		settle();
		// Category 3's rows are dropped before the screen reads them, and "position" 3 opens on
		// that category.
		service.table("information").removeIf(r -> "3".equals(r.get("categoryId")));
		InformationLstActivity news = start(InformationLstActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InformationLstActivity.class).putExtra("position", 3));
		assertEquals(View.VISIBLE, news.findViewById(R.id.no_data_supply).getVisibility());
		assertEquals(View.GONE, news.findViewById(R.id.infos_listview).getVisibility());
		// a category with news hides the image again
		click((GridView) news.findViewById(R.id.home_info_gridview), 0);
		assertEquals(View.GONE, news.findViewById(R.id.no_data_supply).getVisibility());
		assertEquals(View.VISIBLE, news.findViewById(R.id.infos_listview).getVisibility());
	}

	@Test
	public void readNewsItemFromHomeHotRow() {
		HomeFragmentActivity home = home();
		// Hot row 1 opens the item with infoId 1.
		home.findViewById(R.id.home_hotinfo_layout_1).performClick();
		Intent intent = nextStarted(home);
		assertEquals(1, intent.getIntExtra("infoId", 0));
		InfoDetailActivity detail = start(InfoDetailActivity.class, intent);
		assertEquals("机械行业一季度产值增长", text(detail, R.id.info_title));
		assertEquals("2014-05-07", text(detail, R.id.info_time));
		assertEquals("一季度全国机械行业产值同比增长百分之八。", text(detail, R.id.info_content));
		assertEquals(View.GONE, detail.findViewById(R.id.progbar).getVisibility());
		// Two images give two pager pages and two dots.
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.main_viewPager)).getAdapter().getCount());
		LinearLayout dots = (LinearLayout) detail.findViewById(R.id.circleViews_linearLayout);
		assertEquals(2, dots.getChildCount());
		((ViewPager) detail.findViewById(R.id.main_viewPager)).setCurrentItem(1);
		ImageView second = (ImageView) ((LinearLayout) dots.getChildAt(1)).getChildAt(0);
		// After moving to page 1, the second dot shows dot_selected, found by the resource its
		// drawable was created from.
		assertEquals(R.drawable.dot_selected, shadowOf(second.getDrawable()).getCreatedFromResId());

		// An item without images hides the pager.
		detail = start(InfoDetailActivity.class, new Intent(home, InfoDetailActivity.class).putExtra("infoId", 3));
		assertEquals(View.GONE, detail.findViewById(R.id.detail_viewPager_layout).getVisibility());
	}

	@Test
	public void collectAndShareNewsItem() {
		settle();
		InfoDetailActivity detail = start(InfoDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class).putExtra("infoId", 3));
		detail.findViewById(R.id.share_layout).performClick();
		// The started intent is a chooser that wraps the send intent under EXTRA_INTENT.
		Intent share = nextStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("国际纺织品需求回暖", share.getStringExtra(Intent.EXTRA_TEXT));

		View collect = detail.findViewById(R.id.collection_layout);
		collect.performClick();
		// When no one is signed in, collecting opens the user center instead.
		assertEquals(UserCenterFragmentActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

		Map<String, String> me = signIn("lisi");
		// The row count before collecting is the index of the row the collect adds.
		int before = service.table("collection").size();
		collect.performClick();
		settle();
		assertEquals("收藏成功！", latestToast());
		Map<String, String> row = service.table("collection").get(before);
		assertEquals(me.get("id"), row.get("memberId"));
		assertEquals("4", row.get("contentType"));
		assertEquals("3", row.get("contentId"));
		collect.performClick();
		settle();
		assertEquals("您已经收藏过这条信息了！", latestToast());
		// A repeat collect adds no row.
		assertEquals(before + 1, service.table("collection").size());

		// an item that is gone: nothing to collect
		detail = start(InfoDetailActivity.class, new Intent(detail.getIntent()).putExtra("infoId", 99));
		detail.findViewById(R.id.collection_layout).performClick();
		settle();
		assertEquals(before + 1, service.table("collection").size());
	}

	@Test
	public void viewAdvertFromHomePage() {
		HomeFragmentActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_advert_viewpager);
		pager.getChildAt(0).performClick();
		Intent intent = nextStarted(home);
		Map<String, String> advert = null;
		for (Map<String, String> a : service.table("advert")) {
			// Keeps the advert whose id matches the extra; it stays null if none does.
			if (a.get("id").equals(intent.getStringExtra("id"))) {
				advert = a;
			}
		}
		assertNotNull(advert);
		AdverDetailActivity detail = start(AdverDetailActivity.class, intent);
		assertEquals(advert.get("title"), text(detail, R.id.adver_title));
		assertEquals(advert.get("content"), text(detail, R.id.adver_content));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.adver_img).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.progbar).getVisibility());
	}

	@Test
	public void advertPagerShowsEachAdvertAfterSwipingBack() {
		settle();
		for (int id = 3; id <= 5; id++) {
			// Each copy of the first advert gets its own id and image path, so pages can be told
			// apart by image URI.
			Map<String, String> advert = new HashMap<String, String>(service.table("advert").get(0));
			advert.put("id", String.valueOf(id));
			advert.put("imgFace", "/advert/face" + id + ".jpg");
			service.table("advert").add(advert);
		}
		ViewPager pager = (ViewPager) home().findViewById(R.id.home_advert_viewpager);
		// Moving back and forth without smooth scroll, then to 3, leaves pages 2 to 4 attached, as
		// a ViewPager by default keeps one page on each side.
		for (int page : new int[] { 1, 2, 1, 2, 3 }) {
			pager.setCurrentItem(page, false);
		}
		String shown = "";
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The URI the image loader is loading into each page's image is collected for the
			// contains check below.
			shown += ImageLoader.getInstance().getLoadingUriForView((ImageView) ((LinearLayout) pager.getChildAt(i)).getChildAt(0));
		}
		// Pages 2, 3 and 4 are on the pager, each with its own advert.
		for (int page = 2; page <= 4; page++) {
			// Stored advert index and pager page are taken to match.
			assertTrue(shown, shown.contains(new AdvertDaoUtil(RuntimeEnvironment.getApplication()).getAllData().get(page).getImgFace()));
		}
	}

	/** Home, once the first start has stored the categories, hot news and adverts. */
	private static HomeFragmentActivity home() {
		// Running WelcomeActivity first stores the data Home reads.
		settle();
		start(WelcomeActivity.class, null);
		return start(HomeFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeFragmentActivity.class));
	}

	private static void click(AdapterView<?> view, int position) {
		// The row's view is passed as the clicked view, and position doubles as id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		settle();
	}

	/** The index of the highlighted strip cell. */
	private static int selected(GridView strip) {
		for (int i = 0; i < strip.getAdapter().getCount(); i++) {
			View cell = strip.getAdapter().getView(i, null, strip);
			if (shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.home_gallery_press) {
				return i;
			}
		}
		// Returns -1 when no cell is highlighted.
		return -1;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String strip(InformationLstActivity news) {
		GridView grid = (GridView) news.findViewById(R.id.home_info_gridview);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.append(((Category) grid.getAdapter().getItem(i)).getCatName()).append(',');
		}
		return names.toString();
	}

	/** The titles in the news list, between the search header and the footer. */
	private static String rows(InformationLstActivity news) {
		ListView list = (ListView) news.findViewById(R.id.infos_listview);
		StringBuilder titles = new StringBuilder();
		// The bounds skip the header rows at the start and the footer rows at the end.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			titles.append(((Information) list.getAdapter().getItem(i)).getTitle()).append(',');
		}
		return titles.toString();
	}
}
