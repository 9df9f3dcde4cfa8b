package cn.jalmetia.client3.adapter;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.jalmetia.client8_375.R;

/**
 * 详情页图片的指示圆点：选中页的圆点为 dot_selected，其余为 dot_none
 */
public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

	private ImageView[] circleImageViews;

	public MyPageChangeListener(ImageView[] circleImageViews) {
		this.circleImageViews = circleImageViews;
	}

	/**
	 * The pager is the one this listener is set on; the dots alone follow its page.
	 */
	public MyPageChangeListener(ImageView[] circleImageViews, ViewPager viewPager) {
		this(circleImageViews);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		for (int i = 0; i < circleImageViews.length; i++) {
			// Each call resets every dot, so exactly one is selected when index is in range.
			circleImageViews[i].setImageResource(i == index ? R.drawable.dot_selected : R.drawable.dot_none);
		}
	}

}
