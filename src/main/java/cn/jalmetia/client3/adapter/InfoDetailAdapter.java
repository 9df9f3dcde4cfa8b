/*
 * Pages a `ViewPager` through a list of image URLs. Each page is a centered `LinearLayout` holding
 * one `ImageView`, sized from the screen width stored in shared preferences and loaded by
 * Universal Image Loader. The loader uses one placeholder for loading, empty and failed images,
 * and caches in memory and on disk. Page views are kept as weak references indexed by position, so
 * `instantiateItem` and `destroyItem` find the same view for a page.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InfoDetailAdapter extends PagerAdapter {
	
	private ArrayList<String> imageUrlList;
	private Context mContext;
    public ImageLoader imageLoader ;
    ArrayList<WeakReference<View>> imagePageViews = new ArrayList<WeakReference<View>>();
    DisplayImageOptions options;
	
	public InfoDetailAdapter(Context ctx,ArrayList<String> imageUrlList) {
		super();
		this.imageUrlList = imageUrlList;
		this.mContext=ctx;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.web_image_default_icon_550_350)
				.showImageForEmptyUri(R.drawable.web_image_default_icon_550_350)
				.showImageOnFail(R.drawable.web_image_default_icon_550_350)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}
	
	@Override
	public int getCount() {
		return imageUrlList.size(); 
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	/**
	 * Removes the view stored under `position`, which `instantiateItem` filled when the page was
	 * created.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(imagePageViews.get(position).get());
	}

	@Override
	public Object instantiateItem(View container, int position) {
		String url=imageUrlList.get(position);
		SharedPrefHelper.getSp(mContext);
		// A missing `screenWidth` value gives 0, which makes the image area zero-sized.
		int screenWith = SharedPrefHelper.getInt("screenWidth", 0);
		// Height is 350/550 of the width; for example, a width of 1100 gives 1100 × 0.63636… =
		// 700.
		int hight = (int) (screenWith * 0.6363636363636364); // 矩形广告图片的尺寸 宽为550 高为350
		LinearLayout linearLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(screenWith, hight);
		linearLayout.setGravity(Gravity.CENTER);
		ImageView iv= new ImageView(mContext);
		linearLayout.addView(iv, imageLinerLayoutParames);
		// With a null URL the `ImageView` is added but left without an image.
		if (url!=null) {	
			imageLoader.displayImage(url, iv,options);
		}
		// The list is padded up to position, so a page is stored under its own index in whatever
		// order the pager asks for pages.
		while (imagePageViews.size() <= position) {
			imagePageViews.add(new WeakReference<View>(null));
		}
		// A slot is replaced when it is empty or its view has been collected.
		if (imagePageViews.get(position).get() == null) {
			imagePageViews.set(position, new WeakReference<View>(linearLayout));
		}
		((ViewPager) container).addView(imagePageViews.get(position).get());
		// The stored view is returned as the page key, and `isViewFromObject` matches it by
		// identity.
		return imagePageViews.get(position).get();
	}

}
