/*
 * Grid adapter that inflates item_home_nav for each Nav and fills its image with the Nav's
 * drawable id and its title with the name.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.client3.simplebean.Nav;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

/**
 * 首页导航格子适配器：图标和名称
 */
public class HomeNavAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Nav> navs;

	public HomeNavAdapter(Context context, ArrayList<Nav> navs) {
		this.context = context;
		this.navs = navs;
	}

	@Override
	public int getCount() {
		return navs.size();
	}

	@Override
	public Object getItem(int position) {
		return navs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cell is inflated fresh on each call. Passing parent with attach false gives correct
		// layout params without adding the view, and convertView is ignored.
		View cell = LayoutInflater.from(context).inflate(R.layout.item_home_nav, parent, false);
		((ImageView) cell.findViewById(R.id.item_home_nav_img)).setImageResource(navs.get(position).getImgId());
		((TextView) cell.findViewById(R.id.item_home_nav_title)).setText(navs.get(position).getName());
		return cell;
	}

}
