/*
 * Binds Advice items to supply_buy_advice_item rows that show a member name and a logo. A null or
 * blank name shows fixed placeholder text; any other name is shortened to 10 by formatString. The
 * logo is loaded through ImageLoader from a fixed host prefix plus the trimmed logo path. The data
 * list is null until setData is called, and getCount treats that as zero rows.
 */
package cn.jalmetia.client3.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.client3.simplebean.Advice;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SupplyBuyAdviceAdapter extends BaseAdapter {
	private LayoutInflater mInflater;// 声明一个LayoutInflater
	private EditText adviceTxt;
	private Context mContext;
	private Resources mResources;
	private ViewHolder holder;
	private ArrayList<Advice> data;// 数据列表
	private int dataType;
	private Dialog dialog;
	private int currentId;
	public ImageLoader imageLoader;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public SupplyBuyAdviceAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);// 把它实例化
		mContext = ctx;
		mResources = ctx.getResources();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return (null == data) ? 0 : data.size();

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Advice; use getData().get(position) to get the
		// item.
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

		// A recycled row reuses the holder stored in its tag instead of looking up its child views
		// again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.supply_buy_advice_item,
					null);
			holder = new ViewHolder();
			holder.member_name = (TextView) convertView
					.findViewById(R.id.member_name);
			holder.member_icon = (ImageView) convertView
					.findViewById(R.id.member_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Advice advice = data.get(position);
		// A null entry skips all binding and leaves whatever the view already shows.
		if (advice != null) {
			// The name is trimmed before the blank check, so a name made only of spaces also gets
			// the placeholder.
			if (advice.getMemberName() == null
					|| "".equals(advice.getMemberName().trim())) {
				holder.member_name.setText("暂无企业名称");
			} else {
				holder.member_name.setText(JalmetiaUtils.getInstance(mContext)
						.formatString(advice.getMemberName(), 10));
			}
			// With no logo path the icon is not reloaded.
			if (advice.getUserLogo() != null)
				imageLoader.displayImage("http://app.example"
						+ advice.getUserLogo().trim(), holder.member_icon);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView member_name;// 用户名字
		ImageView member_icon;// 图片url地址

	}

}
