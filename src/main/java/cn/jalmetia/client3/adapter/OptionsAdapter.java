/*
 * Dropdown adapter whose rows report clicks through a Handler instead of a listener. Clicking row
 * n posts a message with what 1 and a Bundle where selIndex is n. The handler's owner reads it
 * later on the handler's looper thread.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

/**
 * 下拉选项适配器：点击一行时向 handler 发送 what=1，数据 "selIndex" 为该行位置
 */
public class OptionsAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private ArrayList<String> options;

	public OptionsAdapter(Context context, Handler handler, ArrayList<String> options) {
		this.context = context;
		this.handler = handler;
		this.options = options;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final so that each row's anonymous listener captures its own index.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.option_item, parent, false);
		row.setText(options.get(position));
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// obtainMessage returns a pooled Message already targeted at this handler, with
				// what set to 1.
				Message msg = handler.obtainMessage(1);
				Bundle data = new Bundle();
				data.putInt("selIndex", position);
				msg.setData(data);
				// Delivery is asynchronous, so the click handler returns before the owner reacts.
				handler.sendMessage(msg);
			}
		});
		return row;
	}

}
