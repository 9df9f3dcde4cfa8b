/*
 * Adapts a list of Advice entries into chat-style rows, each showing either the ask side or the
 * answer side of one layout depending on the entry's isAsk value. getView inflates advice_item
 * only for new rows, keeps its views in a ViewHolder stored as the row's tag, and refills it from
 * data on every call. Answer rows take their avatar from each entry's answer logo, while ask rows
 * take it from the adapter-wide userLogo. Both avatars load through the shared ImageLoader with a
 * stub image and memory and disc caching.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalmetia.client3.simplebean.Advice;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AdviceAdapter extends BaseAdapter {
	private LayoutInflater mInflate;
	private Context mContext;
	private Resources mResources;
	private ArrayList<Advice> data;
	private ViewHolder holder;
	public ImageLoader imageLoader; 
	public DisplayImageOptions options; 
	
	/**
	 * Avatar path for every ask row; when it is null or empty, getView leaves the ask icon as it
	 * was.
	 */
	private String userLogo;
	
	public String getUserLogo() {
		return userLogo;
	}


	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}
	private int dataType;

	public int getDataType() {
		return dataType;
	}


	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public AdviceAdapter(Context ctx) {
		super();
		mInflate=LayoutInflater.from(ctx);
		mContext=ctx;
		mResources=ctx.getResources();
		data=new ArrayList<Advice>();
		
		imageLoader = ImageLoader.getInstance(); 

		options = new DisplayImageOptions.Builder() 
		.showStubImage(R.drawable.web_image_default_icon_550_350) 
		.cacheInMemory() 
		.cacheOnDisc() 
		.build(); 
	}
	@Override
	public int getCount() {
		// setData accepts null, so a null list counts as zero rows instead of throwing.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<Advice> getData() {
		return data;
	}


	public void setData(ArrayList<Advice> data) {
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		if(convertView==null){
			convertView=mInflate.inflate(R.layout.advice_item, null);
			holder=new ViewHolder();
			
			holder.askContainer=(LinearLayout) convertView.findViewById(R.id.advice_ask);
			holder.answerContainer=(LinearLayout) convertView.findViewById(R.id.advice_answer);
			holder.ask_content = (TextView) convertView.findViewById(R.id.ask_content);
			holder.ask_time = (TextView) convertView.findViewById(R.id.ask_time);
			
			holder.answer_content = (TextView) convertView.findViewById(R.id.answer_content);
			holder.answer_time = (TextView) convertView.findViewById(R.id.answer_time);

			holder.answer_icon = (ImageView) convertView.findViewById(R.id.answer_icon);
			holder.ask_icon = (ImageView) convertView.findViewById(R.id.ask_icon);
			
			
			convertView.setTag(holder);
		}else{
			// A recycled row already carries its holder as its tag, and the shared holder field is
			// just pointed at it.
			holder=(ViewHolder) convertView.getTag();
		}
		Advice item = data.get(position);
		// Both containers are made visible first because a recycled row may still have one hidden
		// from the item it showed before.
		holder.askContainer.setVisibility(View.VISIBLE);
		holder.answerContainer.setVisibility(View.VISIBLE);
		// An isAsk value of 0 is a reply, and any other value is treated as a question.
		if(item.getIsAsk() == 0){		//回复
			holder.answer_content.setText(item.getContent());
			// Keeps the first ten characters of the publish time; a shorter value makes substring
			// throw.
			holder.answer_time.setText(item.getPublishTime().substring(0,10));
			if (item.getAnswerLogo() != null){
				// Answer logos are trimmed and checked only for null, then appended to the fixed
				// media prefix.
				imageLoader.displayImage("http://media.example"+item.getAnswerLogo().trim(), holder.answer_icon,options);	
			}
			holder.askContainer.setVisibility(View.GONE);
		}else{		//提问
			holder.ask_content.setText(item.getContent());
			holder.ask_time.setText(item.getPublishTime().substring(0,10));
			
			// Unlike the answer logo, the user logo is also skipped when empty, and it is not
			// trimmed.
			if (userLogo != null && !userLogo.equals("") ){
				imageLoader.displayImage("http://media.example"+userLogo, holder.ask_icon,options);
			}
			holder.answerContainer.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private static class ViewHolder{
		LinearLayout askContainer,answerContainer;
		TextView ask_content,ask_time,answer_content,answer_time;
		ImageView answer_icon,ask_icon;
	}

}
