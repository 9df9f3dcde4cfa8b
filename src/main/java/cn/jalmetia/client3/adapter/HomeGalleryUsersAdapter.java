/*
 * Shows the same highlighted strip over industries, labelling each cell with its category text.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;

import cn.jalmetia.client3.simplebean.Industry;

import java.util.LinkedList;
import java.util.List;

/**
 * 行业横条适配器
 */
public class HomeGalleryUsersAdapter extends HomeGalleryAdapter {

	public HomeGalleryUsersAdapter(Context context, LinkedList<Industry> industries) {
		// The cast sends the list to the protected untyped constructor.
		super(context, (List<?>) industries);
	}

	@Override
	protected String getName(Object item) {
		return ((Industry) item).getCategory();
	}

}
