/*
 * Lists hot news items, each with a cover image, title, content and date. Each getView call
 * inflates a new item_home_hotinfo row and fills it from the Information at that position;
 * convertView is never reused. Covers load through the shared ImageLoader, which shows the 80x80
 * default while loading, for an empty URI and on failure.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.client3.simplebean.Information;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

/**
 * 首页热点新闻listview适配器
 */
public class HomeHotInfosAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Because it is static, every instance shares one inflater, replaced each time a constructor
	 * runs.
	 */
	private static LayoutInflater inflater = null;
	private LinkedList<Information> hotinfos;
	public ImageLoader imageLoader; 
	/**
	 * No caching is set in these options, unlike the other adapters shown.
	 */
	DisplayImageOptions options; 
	public HomeHotInfosAdapter(Context context, LinkedList<Information> hotinfos) {
		this.context = context;
		this.hotinfos = hotinfos;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = ImageLoader.getInstance(); 

		options = new DisplayImageOptions.Builder() 
		.showStubImage(R.drawable.web_image_default_icon_80_80) 
		.showImageForEmptyUri(R.drawable.web_image_default_icon_80_80) 
		.showImageOnFail(R.drawable.web_image_default_icon_80_80) 
		.build(); 
	}

	@Override
	public int getCount() {
		return hotinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return hotinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = inflater.inflate(R.layout.item_home_hotinfo, null);
		ImageView holder_img = (ImageView) vi.findViewById(R.id.item_home_hotinfo_img);
		TextView holder_title = (TextView) vi.findViewById(R.id.item_home_hotinfo_title);
		TextView holder_content = (TextView) vi.findViewById(R.id.item_home_hotinfo_content);
		TextView holder_time = (TextView) vi.findViewById(R.id.item_home_hotinfo_time);		
		
		Information hotInfo = hotinfos.get(position);
		
		holder_title.setText(hotInfo.getTitle());
		holder_content.setText(hotInfo.getContent());
		// Keeps the first ten characters of the publish time; a shorter value makes substring
		// throw.
		holder_time.setText(hotInfo.getPublishTime().substring(0,10));
		
		String img_url = hotInfo.getCover();
        // A null or empty cover skips the loader and shows a different default drawable, sized
        // 110x70.
        if (img_url != null && !img_url.equals("")){
        	imageLoader.displayImage("http://media.example"+img_url, holder_img,options);	
        }else{
            holder_img.setImageResource(R.drawable.web_image_default_icon_110_70);
        }

		return vi;
	}
}
