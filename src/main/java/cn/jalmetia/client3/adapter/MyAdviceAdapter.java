/*
 * Lists `Advice` items, with a date, a shortened title and a button on each row. The values the
 * click handlers need are packed into `String` arrays set as view tags. The adapter is itself the
 * click listener and routes by view id: the title opens `SupplyBuyDetialActivity`, and the button
 * opens `PublishAdviceActivity` to write a follow-up. An info id of "-1" marks an entry as
 * deleted, and then a toast is shown instead of opening either screen. `setData` must be called
 * before items appear, since `getCount` is 0 while the data is null.
 */
package cn.jalmetia.client3.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client3.simplebean.Advice;
import cn.jalmetia.client3.ui.PublishAdviceActivity;
import cn.jalmetia.client3.ui.SupplyBuyDetialActivity;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

public class MyAdviceAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater mInflater;
	private Resources mResources;
	private Context mContext;
	private ArrayList<Advice> data;
	private ViewHolder holder;
	private int dataType;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public MyAdviceAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mResources = ctx.getResources();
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

	public ArrayList<Advice> getData() {
		return data;
	}

	public void setData(ArrayList<Advice> data) {
		this.data = data;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_advice_item, null);

			holder = new ViewHolder();
			holder.advice_time = (TextView) convertView.findViewById(R.id.item_time);
			holder.advice_item_title = (TextView) convertView.findViewById(R.id.item_title);
			holder.advice_btn = (Button) convertView.findViewById(R.id.advice_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Advice item = data.get(position);
		if (item != null) {
			// `substring(0, 10)` keeps the first ten characters and throws
			// `StringIndexOutOfBoundsException` if the publish time is shorter.
			holder.advice_time.setText(item.getPublishTime().substring(0, 10));
			holder.advice_item_title.setText(JalmetiaUtils.getInstance(mContext).formatString(item.getTitle(), 10));
			// Tag layout: [0] info id, [1] trimmed data type, [2] member id; `onClick` reads these
			// by index.
			String [] titleTag = new String[3];
			titleTag[0] = String.valueOf(item.getInfoId());
			titleTag[1] = item.getDateType().trim();
			titleTag[2] = String.valueOf(item.getMemberId());
			holder.advice_item_title.setTag(titleTag);
			
			// Tag layout: [0] info id, [1] title cut to 8 by `formatString`, [2] member id.
			String [] btnTag = new String[3];
			btnTag[0] = String.valueOf(item.getInfoId());
			btnTag[1] = JalmetiaUtils.getInstance(mContext).formatString(item.getTitle(), 8);
			btnTag[2] = String.valueOf(item.getMemberId());
			holder.advice_btn.setOnClickListener(this);
			holder.advice_btn.setTag(btnTag);
			
			holder.advice_item_title.setOnClickListener(this);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView advice_time;
		TextView advice_item_title;
		Button advice_btn;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_title:
			Intent detialIntent = new Intent(mContext, SupplyBuyDetialActivity.class);
			String [] titleTag = (String[]) v.getTag();
			// "-1" is compared after trimming, so padded ids still count as deleted.
			if("-1".equals(titleTag[0].trim())){
				Toast.makeText(mContext, "对不起，本条信息已删除！", Toast.LENGTH_SHORT).show();
			}else{
				detialIntent.putExtra("id", titleTag[0]);
				// The data type is parsed as an int, so a non-numeric value throws
				// `NumberFormatException` here.
				detialIntent.putExtra("flag", Integer.parseInt(titleTag[1]));
				detialIntent.putExtra("memberId", titleTag[2]);
				mContext.startActivity(detialIntent);
			}
			break;
		case R.id.advice_btn:
			Intent intent = new Intent(mContext, PublishAdviceActivity.class);
			String[] btnTag = (String[]) v.getTag();
			if("-1".equals(btnTag[0].trim())){
				Toast.makeText(mContext, "对不起，本条信息已删除！", Toast.LENGTH_SHORT).show();
			}else{
				intent.putExtra("title", btnTag[1]);
				intent.putExtra("infoId", btnTag[0]);
				intent.putExtra("isAsk", "1");
				intent.putExtra("data_type", 1);
				// The member id sent is the current user's id from `PrefHelper`; `btnTag[2]` is
				// not read on this path.
				intent.putExtra("memberId", String.valueOf(PrefHelper.getUserId(mContext)));
				mContext.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
