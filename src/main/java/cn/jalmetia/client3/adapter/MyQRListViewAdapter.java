/*
 * List adapter for saved QR codes that inflates my_qr_lv_item per row and shows each QrBean's
 * bitmap beside its name.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.client3.localbean.QrBean;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

/**
 * 我的二维码列表适配器：图片和文件名
 */
public class MyQRListViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The adapter keeps the caller's list, so the bitmaps stay referenced for as long as the
	 * adapter lives.
	 */
	private ArrayList<QrBean> qrList;

	public MyQRListViewAdapter(Context context, ArrayList<QrBean> qrList) {
		this.context = context;
		this.qrList = qrList;
	}

	@Override
	public int getCount() {
		return qrList.size();
	}

	@Override
	public Object getItem(int position) {
		return qrList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row is inflated fresh and convertView is not reused. Passing parent with attach
		// false keeps its layout params without adding it.
		View row = LayoutInflater.from(context).inflate(R.layout.my_qr_lv_item, parent, false);
		((ImageView) row.findViewById(R.id.my_qr_imageView)).setImageBitmap(qrList.get(position).getBitmap());
		((TextView) row.findViewById(R.id.my_qr_image_name)).setText(qrList.get(position).getName());
		return row;
	}

}
