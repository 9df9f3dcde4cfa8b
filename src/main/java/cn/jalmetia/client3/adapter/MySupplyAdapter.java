/*
 * Lists `BuySupply` entries with a thumbnail, title, price or quantity, address, date and hidden
 * id fields. `dataType` chooses the price column: 1 shows the buy-quantity label and the stock,
 * and any other value shows a red "￥" price, or a label when the price is negative. The thumbnail
 * comes from the first image path that `JalmetiaUtils.getfirstImgUrl` extracts, prefixed with the
 * server host. When there is no such path, the placeholder drawable is set directly, so a recycled
 * row never keeps an old picture.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.client3.simplebean.BuySupply;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的供求适配器
 */
public class MySupplyAdapter extends BaseAdapter {
	/**
	 * 1 selects buy mode (quantity column); every other value selects price mode.
	 */
	private int dataType;
	private LayoutInflater inflater = null;
	private ArrayList<BuySupply> data;
	private Context context;
	private Resources mResources;
	public ImageLoader imageLoader;
	DisplayImageOptions options;

	public int getDataType() {
		return dataType;
	}
	
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public MySupplyAdapter(Context ctx) {
		context = ctx;
		mResources = ctx.getResources();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.web_image_default_icon_110_70)
				.showImageForEmptyUri(R.drawable.web_image_default_icon_110_70)
				.showImageOnFail(R.drawable.web_image_default_icon_110_70)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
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

	public ArrayList<BuySupply> getData() {
		return data;
	}

	public void setData(ArrayList<BuySupply> data) {
		this.data = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.supply_item, null);
			holder = new Holder();
			
			holder.supply_icon= (ImageView) convertView.findViewById(R.id.item_icon);
			holder.supply_title= (TextView) convertView.findViewById(R.id.item_title);
			holder.supply_price= (TextView) convertView.findViewById(R.id.item_price);
			holder.supply_add= (TextView) convertView.findViewById(R.id.item_add);
			holder.supply_date= (TextView) convertView.findViewById(R.id.item_date);
			holder.supply_id= (TextView) convertView.findViewById(R.id.item_id);
			holder.member_id= (TextView) convertView.findViewById(R.id.item_member_id);
			holder.buy_num= (TextView) convertView.findViewById(R.id.item_num);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		
		BuySupply supply = data.get(position);
		if(supply != null) {
			holder.supply_id.setText(supply.getId());
			holder.member_id.setText(supply.getMemberId());
			
			// The image string is parsed only when the count is positive; otherwise the
			// placeholder is used.
			int imgNum = supply.getImgCount();
			if (imgNum > 0) {
				String imgurl = JalmetiaUtils.getfirstImgUrl(supply.getImgUrl(), imgNum);
				// A null or blank first path falls back to the placeholder instead of requesting
				// the bare host URL.
				if(imgurl!=null&&!imgurl.trim().equals(""))
					imageLoader.displayImage("http://app-server.example"+imgurl, holder.supply_icon,options);
				else
					holder.supply_icon.setImageResource(R.drawable.web_image_default_icon_110_70);
			} else {
				holder.supply_icon.setImageResource(R.drawable.web_image_default_icon_110_70);
			}
			
			holder.supply_title.setText(JalmetiaUtils.getInstance(context).formatString(supply.getTitle(), 20));
			// `getDataType()` is read on every bind, so changing the mode needs
			// `notifyDataSetChanged` to redraw rows already shown.
			if (1 == getDataType()) {
				holder.supply_price.setText(context.getString(R.string.buy_num));
				holder.buy_num.setVisibility(View.VISIBLE);
				holder.buy_num.setText(String.valueOf(supply.getStock()));
				
			} else {
				// A negative price shows the `person_price_lable` string in place of an amount.
				if (supply.getPrice().doubleValue() < 0.0) {
					holder.supply_price.setText(R.string.person_price_lable);
					
					holder.supply_price.setTextColor(Color.RED);
				}else{
					// The span covers index 0 to 1, only the "￥" sign; for example, a price of
					// 12.5 reads "￥12.5". `setTextColor` then turns the whole text red as well.
					ForegroundColorSpan span=new ForegroundColorSpan(Color.rgb(255, 0, 0));
					SpannableStringBuilder spannable = new SpannableStringBuilder("￥" + supply.getPrice());
					spannable.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
					holder.supply_price.setText(spannable);
					holder.supply_price.setTextColor(Color.RED);
				}
			}
			
			if (supply.getProvinceName() != null) {
				// Province replaces the text and area is appended; with a null province the text
				// is cleared first, so a recycled row does not keep its earlier address.
				holder.supply_add.setText(supply.getProvinceName());
			} else {
				holder.supply_add.setText("");
			}
			if (supply.getAreaName() != null) {
				holder.supply_add.append(supply.getAreaName());
			}
			// Needs a publish time of at least ten characters, or `substring` throws.
			holder.supply_date.setText(supply.getPublishTime().substring(0, 10));
		}
		return convertView;
	}

	public class Holder{
        public ImageView supply_icon;
        public TextView supply_title,supply_price,supply_add,supply_date,supply_id,member_id,buy_num;
	}
}
