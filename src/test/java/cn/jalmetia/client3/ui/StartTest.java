package cn.jalmetia.client3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jalmetia.client3.AppTestCase;
import cn.jalmetia.client3.application.JalmetiaApplication;
import cn.jalmetia.client3.database.InfoCateDaoUtil;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client8_375.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

	@Test
	public void firstStartFetchesTheConfigAndShowsHome() throws Exception {
		settle();
		JalmetiaApplication app = (JalmetiaApplication) RuntimeEnvironment.getApplication();
		assertEquals(service.table("industry").size(), app.getIndustries().size());
		assertEquals(service.table("category").size(), new InfoCateDaoUtil(app).getAllData().size());

		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		Intent guide = nextStarted(welcome);
		assertEquals(NavigationActivity.class.getName(), guide.getComponent().getClassName());

		NavigationActivity navigation = start(NavigationActivity.class, guide);
		findByText(navigation.findViewById(R.id.main_viewPager), app.getString(R.string.wellcome_enter)).performClick();
		Intent tabs = nextStarted(navigation);
		assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());

		MainTabActivity main = start(MainTabActivity.class, tabs);
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		Intent homeIntent = shadowOf(shadowOf(tabHost).getSpecByTag("homePage")).getContentAsIntent();
		HomeFragmentActivity home = start(HomeFragmentActivity.class, homeIntent);

		Response conf = fetch("/service/app/v1002/conf.xml");
		assertEquals(conf.getAdverts().size(), ((ViewPager) home.findViewById(R.id.home_advert_viewpager)).getAdapter().getCount());
		assertEquals(conf.getInformations().get(0).getTitle(), ((TextView) home.findViewById(R.id.home_hotinfo_title_1)).getText().toString());
		assertEquals(conf.getUsers().size(), ((ViewPager) home.findViewById(R.id.home_user_viewpager)).getAdapter().getCount());
		// The category strip starts with 全部, then the top-level categories.
		GridView categories = (GridView) home.findViewById(R.id.home_info_gridview);
		assertEquals(new InfoCateDaoUtil(app).getInfoCateByParentId("0").size() + 1, categories.getAdapter().getCount());
	}

	@Test
	public void fiveGuidePagesSwipeForwardBackAndEnter() {
		settle();
		PrefHelper.setFirstPagesNum(RuntimeEnvironment.getApplication(), 5);
		NavigationActivity navigation = start(NavigationActivity.class, null);
		ViewPager pager = (ViewPager) navigation.findViewById(R.id.main_viewPager);
		// Going back to page 1 rebuilds page 0, whose view the pager dropped and the collector took.
		for (int page : new int[] { 1, 2, 1, 2, 3, 4 }) {
			pager.setCurrentItem(page, false);
			System.gc();
		}
		findByText(pager, navigation.getString(R.string.wellcome_enter)).performClick();
		assertEquals(MainTabActivity.class.getName(), nextStarted(navigation).getComponent().getClassName());
	}

	@Test
	public void laterStartChecksVersionsAndGoesStraightOn() {
		settle();
		PrefHelper.setIsFirstInit(RuntimeEnvironment.getApplication(), false);
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		assertEquals(MainTabActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		assertFalse(PrefHelper.getHotInfoVersion(welcome).isEmpty());
	}

}
