/*
 * Drives the app's startup path under Robolectric: splash (WelcomeActivity), guide pages
 * (NavigationActivity), tab host (MainTabActivity) and home (HomeFragmentActivity). Activities are
 * not launched by the framework here; each test takes the Intent one screen fired (nextStarted)
 * and passes it to start() for the next screen, so the chain is checked link by link. Expected
 * values come from the service's tables and the same config reply the app fetched rather than
 * fixed numbers. The other cases cover a broken or partial config, Back pressed while the splash
 * still works, and the home screen's advert timer being cancelled on close.
 */
package cn.jalmetia.client3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jalmetia.client3.AppTestCase;
import cn.jalmetia.client3.application.JalmetiaApplication;
import cn.jalmetia.client3.database.AdvertDaoUtil;
import cn.jalmetia.client3.database.InfoCateDaoUtil;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.ui.main.Constants;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client8_375.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends AppTestCase {

	@Test
	public void firstStartFetchesTheConfigAndShowsHome() throws Exception {
		settle();
		JalmetiaApplication app = (JalmetiaApplication) RuntimeEnvironment.getApplication();
		// Checked before any activity exists, so the industries and categories must already be
		// stored once settle() returns.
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
		// The tab's content is an Intent, not a running activity; reading it from the spec lets
		// the home screen be started by hand like the others.
		Intent homeIntent = shadowOf(shadowOf(tabHost).getSpecByTag("homePage")).getContentAsIntent();
		HomeFragmentActivity home = start(HomeFragmentActivity.class, homeIntent);

		// The expected counts and first title come from this reply, so the assertions follow
		// whatever the service returns.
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
		// Five guide pages means indexes 0 to 4, and the enter button is looked for after reaching
		// page 4.
		PrefHelper.setFirstPagesNum(RuntimeEnvironment.getApplication(), 5);
		NavigationActivity navigation = start(NavigationActivity.class, null);
		ViewPager pager = (ViewPager) navigation.findViewById(R.id.main_viewPager);
		// Going back to page 1 rebuilds page 0, whose view the pager dropped and the collector took.
		for (int page : new int[] { 1, 2, 1, 2, 3, 4 }) {
			// smoothScroll false switches pages at once, without animation frames that would need
			// the looper to run.
			pager.setCurrentItem(page, false);
			System.gc();
		}
		findByText(pager, navigation.getString(R.string.wellcome_enter)).performClick();
		assertEquals(MainTabActivity.class.getName(), nextStarted(navigation).getComponent().getClassName());
	}

	@Test
	public void laterStartChecksVersionsAndGoesStraightOn() {
		settle();
		// Clearing the first-init flag takes the later-start path: no guide pages, straight to the
		// tab host, with the versions stored in preferences.
		PrefHelper.setIsFirstInit(RuntimeEnvironment.getApplication(), false);
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		assertEquals(MainTabActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		assertFalse(PrefHelper.getHotInfoVersion(welcome).isEmpty());
	}

	@Test
	public void firstStartGoesOnWhenTheConfigIsUnreadableOrIncomplete() {
		settle();
		// withReply rewrites the config reply only while the lambda runs; "<html>" cannot be read
		// as the config, yet the splash still opens the tabs.
		withReply("app/v1002/conf.xml", reply -> "<html>", () -> assertEquals(MainTabActivity.class.getName(),
				nextStarted(start(WelcomeActivity.class, null)).getComponent().getClassName()));
		// no adverts and no index config (logo)
		withReply("app/v1002/conf.xml", reply -> reply.replaceAll("<adverts>.*?</adverts>|<indexConfig>.*?</indexConfig>", ""),
				() -> assertEquals(NavigationActivity.class.getName(),
						nextStarted(start(WelcomeActivity.class, null)).getComponent().getClassName()));
		// The reply stripped of adverts leaves the advert table empty.
		assertEquals(0, new AdvertDaoUtil(RuntimeEnvironment.getApplication()).getAllData().size());
	}

	@Test
	public void backOnTheSplashWhileItLoadsOpensNothingLater() throws Exception {
		settle();
		// first start: the config arrives, the images download, and Back is pressed meanwhile
		ActivityController<WelcomeActivity> first = Robolectric.buildActivity(WelcomeActivity.class).create();
		// Runs main-looper tasks one at a time, with a short sleep for background work, until the
		// first-init flag clears, so Back lands after the config is handled but before the next
		// screen is opened.
		while (PrefHelper.getIsFirstInit(first.get())) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		first.get().onBackPressed();
		first.destroy();
		settle();
		// Null even after settle() shows no start was queued by work that finished after destroy.
		assertNull(nextStarted(first.get()));
		// a later start: Back before the versions arrive
		ActivityController<WelcomeActivity> later = Robolectric.buildActivity(WelcomeActivity.class).create();
		// Pressed right after create, before any looper task has run.
		later.get().onBackPressed();
		later.destroy();
		settle();
		assertNull(nextStarted(later.get()));
	}

	@Test
	public void homeWithoutCachedHotNewsShowsNoneAndStopsItsTimerWhenClosed() {
		settle();
		// With the cached hot-news file gone, the home screen has nothing to show and displays its
		// no-hot-info layout.
		new File(Constants.CACHE_ROOT, "hotinfos").delete();
		ActivityController<HomeFragmentActivity> home = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.home_no_hotinfo_layout).getVisibility());
		// Back opens the exit dialog and goes no further
		assertTrue(home.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Read by reflection from the activity's field named "timer".
		Timer timer = ReflectionHelpers.getField(home.get(), "timer");
		home.pause().stop().destroy();
		try {
			// Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching
			// fail() means destroy left it running.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 1000);
			fail("the advert timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

}
