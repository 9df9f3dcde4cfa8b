/*
 * Builds the views for image carousels. getPicViews and getAdvicePicViews wrap each URL in an
 * ImageView inside a LinearLayout sized from the stored screenWidth, and load it through the
 * shared ImageLoader with a "?p=" timestamp appended, so each call requests URLs not requested
 * before. getCircleViews builds the matching indicator dots and keeps their ImageViews so callers
 * can later switch the selected dot through getCircleImageViews. One instance is held in a static
 * field.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PagerContentProvider {
	/**
	 * Null until getCircleViews runs, and replaced on each later call, so getCircleImageViews
	 * returns only the most recent set of dots.
	 */
	private ImageView[] circleImageViews = null;
	private Context context;
	/**
	 * Written in each loop but not read in this class.
	 */
	private int position;
	public ImageLoader imageLoader;
	private static PagerContentProvider pagerContentProvider = null;
	
	private PagerContentProvider(Context context){//私有化
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Created lazily on the first call; the context passed then is kept and contexts passed later
	 * are ignored.
	 */
	public static PagerContentProvider getInstance(Context context){//用来获取实例    
         if (pagerContentProvider == null){    
        	 pagerContentProvider = new PagerContentProvider(context);
         }  
         return pagerContentProvider;    
     }
	
	public ImageView[] getCircleImageViews(){
		return circleImageViews;
	}
	
	/**
	 * 获取头部pagerViews
	 * @param context
	 * @param ImageUrlList
	 * @return
	 */
	public ArrayList<View> getPicViews(final Context context, List<String> ImageUrlList) {
		SharedPrefHelper.getSp(context);
		// A missing screenWidth gives 0, which makes both the width and the height 0.
		int screenWith = SharedPrefHelper.getInt("screenWidth", 0);
		// The height is 7/11 of the width; for example, a width of 1080 gives (int) 687.27 = 687.
		int hight = (int) (screenWith * 0.6363636363636364);
		ArrayList<View> picList = new ArrayList<View>();
		for (int i = 0; i < ImageUrlList.size(); i++) {
			position = i ;
			LinearLayout linearLayout = new LinearLayout(context);
			LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(screenWith,
					hight);
			linearLayout.setGravity(Gravity.CENTER);
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// The current time appended as a query value makes each URL unique per call, so images
			// are not served from cache entries keyed on earlier URLs.
			imageLoader
					.displayImage(ImageUrlList.get(i) + "?p="
							+ System.currentTimeMillis(), iv);
			linearLayout.addView(iv, imageLinerLayoutParames);
			picList.add(linearLayout);
		}
		return picList;
	}

	public ArrayList<View> getAdvicePicViews(final Context context, List<String> ImageUrlList) {
		SharedPrefHelper.getSp(context);
		int screenWith = SharedPrefHelper.getInt("screenWidth", 0);
		// Advertisement strips are one eighth of the width; for example, 1080 gives 135.
		int hight = (int) (screenWith * 0.125);
		ArrayList<View> picList = new ArrayList<View>();
		for (int i = 0; i < ImageUrlList.size(); i++) {
			position = i ;
			LinearLayout linearLayout = new LinearLayout(context);
			LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(screenWith,
					hight);
			linearLayout.setGravity(Gravity.CENTER);
			ImageView iv = new ImageView(context);
			String url = (ImageUrlList.get(i) + "?p="
					+ System.currentTimeMillis());
			LinearLayout.LayoutParams ivParames = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(ivParames);
			imageLoader.displayImage(url, iv);
			linearLayout.addView(iv, imageLinerLayoutParames);
			picList.add(linearLayout);
		}
		return picList;
	}

	public ArrayList<View> getCircleViews(Context context, int circleCount) {
		ArrayList<View> circleList = new ArrayList<View>();
		circleImageViews = new ImageView[circleCount];
		for (int i = 0; i < circleCount; i++) {
			LinearLayout linearLayout = new LinearLayout(context);
			// Each dot is 10×10 px, with 10 px of horizontal padding separating neighbouring dots.
			LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(10, 10);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setPadding(10, 0, 10, 0);
			ImageView iv = new ImageView(context);

			// The first dot starts selected, matching the pager's first page.
			if (i == 0) {
				iv.setImageResource(R.drawable.dot_selected);
			} else {
				iv.setImageResource(R.drawable.dot_none);
			}
			circleImageViews[i] = iv;
			linearLayout.addView(iv, imageLinerLayoutParames);
			circleList.add(linearLayout);
		}
		return circleList;
	}
}
