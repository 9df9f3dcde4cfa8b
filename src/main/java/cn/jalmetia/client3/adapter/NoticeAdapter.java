/*
 * Binds a list of Notice objects to notice_item rows, showing each title shortened by formatString
 * to 15, the first ten characters of the publish time, and an icon while the notice is unread. The
 * list starts empty and can be replaced through setData. Rows are recycled, with the child views
 * cached in a ViewHolder stored as the row's tag. dataType is only stored and returned.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.client3.simplebean.Notice;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;// 声明一个LayoutInflater
	private Context mContext;
	private Resources mResources;
	/**
	 * Reassigned on every getView call; it refers to the row currently being bound.
	 */
	private ViewHolder holder;
	private ArrayList<Notice> data;// 数据列表
	private int dataType;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public NoticeAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);// 把它实例化
		mContext = ctx;
		mResources = ctx.getResources();
		data = new ArrayList<Notice>();
	}

	@Override
	public int getCount() {
		// setData may store null, so a null list is reported as zero rows.
		return (null == data) ? 0 : data.size();

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Notice; use getData().get(position) to get the
		// item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}




	public ArrayList<Notice> getData() {
		return data;
	}

	public void setData(ArrayList<Notice> data) {
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notice_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.notice_time);
			holder.title = (TextView) convertView
					.findViewById(R.id.notice_title);
			holder.isNew = (ImageView) convertView
					.findViewById(R.id.notice_new);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Notice item = data.get(position);
		// The icon is set for unread notices and cleared for read ones, so a recycled row does not
		// keep the icon from an earlier unread item.
		if (item.getIsRead() == 0) {
			holder.isNew.setImageResource(R.drawable.notice_news_bg);
		} else {
			holder.isNew.setImageDrawable(null);
		}
		holder.title.setText(JalmetiaUtils.getInstance(mContext).formatString(item.getTitle(), 15));
		// substring(0, 10) needs at least ten characters; a time of the form yyyy-MM-dd hh:mm
		// gives its first ten characters, the yyyy-MM-dd part.
		if (null != item.getPublishTime()) {
			holder.time.setText(item.getPublishTime().substring(0, 10));
		}

		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		TextView title;
		TextView time;
		ImageView isNew;

	}

}
