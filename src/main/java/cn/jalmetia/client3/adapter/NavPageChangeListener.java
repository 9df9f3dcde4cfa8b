/*
 * Keeps a row of dot buttons in step with a `ViewPager`. When a page is selected, that page's dot
 * gets the focused background and its 1-based number, and every other dot gets the normal
 * background and no text.
 */
package cn.jalmetia.client3.adapter;

import android.support.v4.view.ViewPager;
import android.widget.Button;

import cn.jalmetia.client8_375.R;

public class NavPageChangeListener implements ViewPager.OnPageChangeListener {
	
	private Button[] circleImageViews;
	
	public NavPageChangeListener(Button[] circleImageViews){
		this.circleImageViews = circleImageViews;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Dot i stands for page i; for example, `index` 2 makes the third dot show "3". An index
		// past the array leaves every dot normal.
		for (int i = 0; i < circleImageViews.length; i++) { 
			circleImageViews[i].setTextSize(18);
			if (i == index) {
				circleImageViews[i].setBackgroundResource(R.drawable.dot_focused);
				circleImageViews[i].setText((i+1)+"");
			} else {
				circleImageViews[i].setBackgroundResource(R.drawable.dot_normal);
				circleImageViews[i].setText("");
			}
		}
	}

}
