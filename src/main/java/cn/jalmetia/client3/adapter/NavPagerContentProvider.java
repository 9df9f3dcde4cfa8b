/*
 * Builds the views for an image-banner pager through one lazily created shared instance.
 * `getPicViews` makes one centered `LinearLayout` with an empty `ImageView` per URL.
 * `getCircleViews` builds the numbered dot indicators and keeps the buttons so that
 * `getCircleImageViews` can pass them to a page-change listener. `getCircleImageViews` returns
 * null until `getCircleViews` has run, and each later call replaces the stored array.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

public class NavPagerContentProvider {

	private static NavPagerContentProvider pagerContentProvider = null;
	
	private Button[] circleImageViews = null;

	private NavPagerContentProvider() {
	}

	public static NavPagerContentProvider getInstance() {
		// The instance is created on the first call and returned on every later call.
		if (pagerContentProvider == null) {
			pagerContentProvider = new NavPagerContentProvider();
		}
		return pagerContentProvider;
	}
	
	public Button[] getCircleImageViews(){
		return circleImageViews;
	}
	
	/**
	 * @param context
	 * @param picurl 图片Url
	 * @return
	 */
	public ArrayList<View> getPicViews(Context context,String[] picurl) {
		ArrayList<View> picList = new ArrayList<View>();
		// Only the length of `picurl` is used; each `ImageView` is left empty for the caller to
		// fill.
		for (int i = 0; i < picurl.length; i++) {
				LinearLayout linearLayout = new LinearLayout(context);
				LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				linearLayout.setGravity(Gravity.CENTER);
				ImageView iv= new ImageView(context);
				linearLayout.addView(iv, imageLinerLayoutParames);
				picList.add(linearLayout);
		}
		return picList;
	}

	/**
	 * @param context
	 * @param circleCount  广告图片数
	 * @return
	 */
	public ArrayList<View> getCircleViews(Context context, int circleCount) {
		ArrayList<View> circleList = new ArrayList<View>();
		circleImageViews=new Button[circleCount];

		for (int i = 0; i < circleCount; i++) { 
			LinearLayout linearLayout = new LinearLayout(context);
			// Each dot is 35 by 35 pixels, since `LayoutParams` takes pixel sizes.
			LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(35, 35);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setPadding(5, 5, 5, 5);
			Button iv= new Button(context);
			iv.setTextSize(18);
			iv.setTextColor(Color.WHITE);
			iv.setGravity(Gravity.CENTER);
			iv.setPadding(0, 0, 0, 0);
			iv.getPaint().setFakeBoldText(true);
			// The first dot starts focused with "1", the same state `onPageSelected(0)` produces.
			if (i == 0) {
				iv.setText((i+1)+"");
				iv.setBackgroundResource(R.drawable.dot_focused);
			} else{
				iv.setBackgroundResource(R.drawable.dot_normal);
				iv.setText("");
			}			
			// The buttons are stored so that the listener updates the same instances that are on
			// screen.
			circleImageViews[i] = iv;
			linearLayout.addView(iv, imageLinerLayoutParames);
			circleList.add(linearLayout);
		}
		return circleList;
	}
}
