/*
 * Lists `Collection` items, each with a publish date, a title, a bracketed type label and an
 * optional icon. An icon URL that lacks the server host gets it as a prefix, and a null or blank
 * URL hides the icon. `imageLoader` is public and is not set in the constructor, so the caller
 * must assign it before any row with an image is bound.
 */
package cn.jalmetia.client3.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.client3.simplebean.Collection;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyCollectionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Resources mResources;
	private Context mContext;
	private ArrayList<Collection> data;
	private ViewHolder holder;
	private int dataType;
	public ImageLoader imageLoader;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public MyCollectionAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mResources = ctx.getResources();
		// Starts as an empty list, so `getCount` returns 0 before `setData` is called.
		data = new ArrayList<Collection>();
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}
	
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public ArrayList<Collection> getData() {
		return data;
	}

	public void setData(ArrayList<Collection> data) {
		this.data = data;
	}


	@SuppressLint("InflateParams") public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_collection_item, null);
			
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.coll_time);
			holder.title = (TextView) convertView.findViewById(R.id.coll_title);
			holder.type = (TextView) convertView.findViewById(R.id.coll_type);
			
			holder.img = (ImageView) convertView.findViewById(R.id.coll_icon);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Collection item = data.get(position);
		String url;
		// A null or blank image URL hides the icon with `GONE`, so it takes no space in the row.
		if(item.getImgUrl()!=null&&!"".equals(item.getImgUrl().trim())){
			// A relative path such as "/a.jpg" becomes the server host followed by "/a.jpg"; a URL
			// that already contains the host is used as it is.
			if(item.getImgUrl().trim().contains("http://app-server.example")){
				holder.img.setVisibility(View.VISIBLE);
				url =item.getImgUrl().trim();
			}
			else{
				holder.img.setVisibility(View.VISIBLE);
				url ="http://app-server.example"+item.getImgUrl().trim();
			}
			// Throws `NullPointerException` if the caller has not assigned `imageLoader`.
			imageLoader.displayImage(url, holder.img);
		}else{
			holder.img.setVisibility(View.GONE);
		}
		
		holder.title.setText(item.getTitle());
		//信息类型：1供应，2求购，3展会，4资讯，5企业
		if(item.getContentType()==1){
			holder.type.setText("【供应】");
		}
		if(item.getContentType()==2){
			holder.type.setText("【求购】");
		}
		if(item.getContentType()==3){
			holder.type.setText("【展会】");
		}
		if(item.getContentType()==4){
			holder.type.setText("【资讯】");
		}
		if(item.getContentType()==5){
			holder.type.setText("【企业】");
		}
		// A null publish time leaves the date text unchanged; a non-null one needs at least ten
		// characters for the substring.
		if(item.getPublishTime()!=null){
			holder.time.setText(item.getPublishTime().substring(0, 10));
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView time;
		TextView title;
		TextView type;
		ImageView img;
	}
}
