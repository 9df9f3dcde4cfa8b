/*
 * Shows the same user cards as HomeUserAdapter, but as ViewPager pages. instantiateItem inflates
 * item_home_user, fills it with orUnfilled placeholders and a logo or a rounded default, and
 * caches the page by position in imagePageViews. destroyItem looks up the page to remove in that
 * same cache by position. Tapping a page starts UserDetailActivity with the user's id and a
 * "province area" string.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.client3.simplebean.User;
import cn.jalmetia.client3.ui.UserDetailActivity;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 首页底商列表适配器
 */
public class HomeUserViewPagerAdapter extends PagerAdapter {
	private LinkedList<User> users;
	private Context mContext;
	private LayoutInflater inflater;
	public ImageLoader imageLoader; 
	public DisplayImageOptions options; 
	
	/**
	 * Padded with nulls up to the highest instantiated position, and entries remain after pages
	 * are removed from the pager.
	 */
	private ArrayList<View> imagePageViews;
	public HomeUserViewPagerAdapter(Context context,LinkedList<User> lists) {
		this.users = lists;
		this.mContext = context;
		imagePageViews = new ArrayList<View>();
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        imageLoader = ImageLoader.getInstance(); 
        
        options = new DisplayImageOptions.Builder() 
        .showStubImage(R.drawable.web_image_default_icon_640_80) 
        .showImageForEmptyUri(R.drawable.web_image_default_icon_640_80) 
        .showImageOnFail(R.drawable.web_image_default_icon_640_80) 
        .cacheInMemory() 
        .cacheOnDisc() 
        .build(); 
    }
			
    @Override
	public int getCount() {
		return users.size();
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
	 * Looks up the page by position in the cache filled by instantiateItem, so that position must
	 * already have been instantiated.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(imagePageViews.get(position));
	}

	@Override
	public Object instantiateItem(View view, final int position) {
		// A new view is inflated and filled on every call, even when the cache already holds a
		// page for this position.
		View vi=inflater.inflate(R.layout.item_home_user, null);
		TextView title= (TextView) vi.findViewById(R.id.home_user_title);
    	TextView scope=(TextView) vi.findViewById(R.id.home_user_scope);
    	TextView introduction= (TextView) vi.findViewById(R.id.home_user_introduction);
    	TextView address= (TextView) vi.findViewById(R.id.home_user_address);
    	ImageView img=(ImageView) vi.findViewById(R.id.home_user_img);
    	
    	User user=users.get(position);
    	title.setText(orUnfilled(user.getComName()));
    	scope.setText(orUnfilled(user.getComScope()));
    	introduction.setText(orUnfilled(user.getComIntroduction()));
    	// The joined text always contains the space, so the placeholder is never chosen for the
    	// address.
    	address.setText(orUnfilled(user.getProvinceName()+" "+user.getAreaName()));
    	
    	String img_url = user.getUserLogo();
    	if (img_url != null && !img_url.trim().equals("")){
    		// Loaded logos get no rounding from these options, and the loader's placeholders are
    		// 640x80 rather than the 80x80 default used below.
    		imageLoader.displayImage("http://media.example"+img_url, img,options);
    	}else{
    		Bitmap defBitmap =JalmetiaUtils.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.web_image_default_icon_80_80),10.0F); 
    		img.setImageBitmap(defBitmap);

    	}

		// The cache is padded with nulls up to position, so a page is kept under its own position
		// in whatever order pages are built; only a null entry is replaced.
		while(imagePageViews.size() <= position){
			imagePageViews.add(null);
			
		}
		// When the slot is already filled, the cached page is added back and the newly filled vi
		// is discarded.
		if(imagePageViews.get(position)== null){
			imagePageViews.set(position,vi);
		}
		
		((ViewPager) view).addView(imagePageViews.get(position));

		// The listener is set again each time, and it reads users.get(position) at tap time.
		imagePageViews.get(position).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                Intent i = new Intent(mContext, UserDetailActivity.class);
			    i.putExtra("userID", users.get(position).getId());
			    // proArea joins province and area with one space, the same text shown on the card.
			    i.putExtra("proArea", users.get(position).getProvinceName() +" " +users.get(position).getAreaName());
			    mContext.startActivity(i);                
            }
        });
		
		return imagePageViews.get(position);
	}

	private String orUnfilled(String text){
		String txt;
		// Uses the same placeholder rule as HomeUserAdapter: null, empty or the literal text
		// "(null)".
		if(text == null || text.equals("") || "(null)".equals(text)){
			txt = "未填写";
		}else{
			txt = text;
		}
		return txt;
	}

}
