/*
 * Supplies a WheelView from a fixed array, showing each element's toString() in a centred 18sp
 * dark grey TextView. Blank slots past either end use the same styling with no text.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的数组适配器，每项显示 toString()
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private Context context;
	private Object[] items;

	public ArrayWheelAdapter(Context context, Object[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A new TextView is built on each call and convertView is not reused.
		TextView text = (TextView) getEmptyItem(convertView, parent);
		// The index must lie in 0..length-1 and the element must be non-null, or this throws.
		text.setText(items[index].toString());
		return text;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// The text size of 18 is in sp, the unit that TextView.setTextSize(float) uses.
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(18);
		text.setTextColor(0xFF333333);
		return text;
	}

	// The array never changes, so there is nothing to tell an observer.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

}
