/*
 * Shows a set of swipeable intro pages with a row of dot markers, or goes straight to
 * MainTabActivity when there are none. The page count comes from PrefHelper. The
 * NavPagerContentProvider singleton supplies the dot views, and afterwards the image views that
 * the page listener switches as pages change.
 */
package cn.jalmetia.client3.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cn.jalmetia.client3.adapter.NavPageChangeListener;
import cn.jalmetia.client3.adapter.NavPagerContentProvider;
import cn.jalmetia.client3.adapter.NavViewPagerAdapter;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

public class NavigationActivity extends BaseActivity {

	private int viewPagerNum = 0;
	private ViewPager viewPager;
	/**
	 * 圆点标识容器
	 */
	private LinearLayout circleViewsLayout;
	private NavPagerContentProvider pagerContentProvider;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.navigation);

	}

	@Override
	protected void findViewById() {
		viewPager = (ViewPager) findViewById(R.id.main_viewPager);
		circleViewsLayout = (LinearLayout) findViewById(R.id.circleViews_linearLayout);

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void process() {

		viewPagerNum = PrefHelper.getFirstPagesNum(this);
		// Keeps one page on each side of the current one in memory.
		viewPager.setOffscreenPageLimit(1);
		// A count of zero or less skips the intro entirely.
		if (viewPagerNum > 0)
		{
			ArrayList<View> alist = NavPagerContentProvider.getInstance().getCircleViews(this, viewPagerNum);
			/*
			 * Pager切换圆点标识
			 */
			for (int j = 0; j < alist.size(); j++) {
				circleViewsLayout.addView(alist.get(j));//将图片追加到布局中
			}
			viewPager.setAdapter(new NavViewPagerAdapter(this, viewPagerNum));
			viewPager.setOnPageChangeListener(new NavPageChangeListener(NavPagerContentProvider.getInstance().getCircleImageViews()));
		} else {
			startHomeActivity();
		}
	}

	private void startHomeActivity() {
		Intent mIntent = new Intent(this, MainTabActivity.class);
		// toFlag 0 is sent here. finish() removes this screen, so Back from the home tab does not
		// return to it.
		mIntent.putExtra("toFlag", 0);
		startActivity(mIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Detaching the adapter lets the pager release its pages before the activity is destroyed.
		viewPager.setAdapter(null);
		System.gc();
		super.onDestroy();
	}
}
