/*
 * Pages advert images in a ViewPager. Each page is a LinearLayout holding one FIT_XY ImageView,
 * sized by the width and height given at construction and loaded from the advert's image path.
 * Built pages are kept by position in imagePageViews, so destroyItem removes the same view
 * instance and a position that is instantiated again reuses it. Tapping a page opens
 * AdverDetailActivity with that advert's id as a string extra.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jalmetia.client3.simplebean.Advert;
import cn.jalmetia.client3.ui.AdverDetailActivity;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 首页广告拦适配器
 */
public class HomeAdvertAdapter extends PagerAdapter {

	private LinkedList<Advert> adverts;
	private Context mContext;
	public ImageLoader imageLoader; 
	public DisplayImageOptions options; 
	/**
	 * Page width in pixels for the ImageView's LayoutParams, paired with height.
	 */
	private int witdh;
	private int height;
	/**
	 * Per-position page cache whose entries remain after destroyItem removes them from the pager.
	 */
	private ArrayList<View> imagePageViews;
	
	
	public HomeAdvertAdapter(Context context,LinkedList<Advert> lists,int witdh,int height){
		this.adverts=lists;
		this.mContext=context;
		this.witdh =witdh;
		this.height=height;
		imagePageViews=new ArrayList<View>();
		imageLoader = ImageLoader.getInstance(); 

		options = new DisplayImageOptions.Builder() 
			.showStubImage(R.drawable.web_image_default_icon_550_350) 
			.cacheInMemory() 
			.cacheOnDisc() 
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) 
			.build(); 
	}
	
	@Override
	public int getCount() {
		return adverts.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Destroying a position beyond the cache's size does nothing.
		if (position < imagePageViews.size()) {
			((ViewPager) container).removeView(imagePageViews.get(position));
		}
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		if (imagePageViews.size() < position)
			return null;
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(witdh, height);
		ImageView imageView = new ImageView(mContext);
		
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new ViewPager.LayoutParams());
		layout.addView(imageView,params);
		String url=adverts.get(position).getImgFace();

		// The image is requested on every call, even when the cache already holds a page and this
		// new layout is then dropped.
		imageLoader.displayImage("http://media.example"+url, imageView,options);	

		// The cache is padded with nulls up to position, so the page lands at index position in
		// whatever order pages are instantiated.
		while(imagePageViews.size()<=position){
			imagePageViews.add(null);
		}
         
		// An existing page keeps its slot, and the layout just built is discarded.
		if(imagePageViews.get(position)== null){
			imagePageViews.set(position,layout);
		}
		
		((ViewPager) container).addView(imagePageViews.get(position), 0);

		// The listener is set again on each instantiation; position is captured, so the click
		// reads adverts.get(position) at tap time.
		imagePageViews.get(position).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                Intent intent = new Intent(mContext, AdverDetailActivity.class);
                // Concatenating with "" sends the id as a String extra.
                intent.putExtra("id", adverts.get(position).getId()+"");
                mContext.startActivity(intent);
                
            }
        });
		
		return imagePageViews.get(position);
	}

}
