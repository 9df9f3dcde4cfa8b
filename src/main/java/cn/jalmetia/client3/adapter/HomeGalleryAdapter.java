/*
 * Adapter for a horizontal strip of named cells in which one cell, chosen by setSelectIndex, gets
 * the pressed background and the rest get the normal one. Items are held as an untyped list, so a
 * subclass can use another element type by overriding getName. The public constructor takes
 * categories.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalmetia.client3.simplebean.Category;
import cn.jalmetia.client8_375.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 分类横条适配器：每格一个分类名，选中的一格高亮（第 0 格是"全部"）
 */
public class HomeGalleryAdapter extends BaseAdapter {

	private Context context;
	private List<?> items;
	/**
	 * This starts at 0, so the first cell is highlighted until setSelectIndex is called. An index
	 * outside the list highlights none.
	 */
	private int selectIndex;

	public HomeGalleryAdapter(Context context, LinkedList<Category> categories) {
		this(context, (List<?>) categories);
	}

	protected HomeGalleryAdapter(Context context, List<?> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * The index is only stored. Cells already on screen keep their old background until the
	 * adapter view rebinds them, for example after notifyDataSetChanged.
	 */
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	/**
	 * 格子里显示的名称
	 */
	protected String getName(Object item) {
		// The item is cast to Category, so the list must hold categories unless a subclass
		// overrides this.
		return ((Category) item).getCatName();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) LayoutInflater.from(context).inflate(R.layout.item_home_gallery, parent, false);
		cell.setText(getName(items.get(position)));
		cell.setBackgroundResource(position == selectIndex ? R.drawable.home_gallery_press
				: R.drawable.home_gallery_normal);
		return cell;
	}

}
