/*
 * Bottom popup offering camera, gallery or cancel. A chosen source starts an activity from the
 * fragment, so the result comes back to that fragment's onActivityResult. Every tap dismisses the
 * popup first, so the cancel button (button3) only closes it.
 */
package cn.jalmetia.client3.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.jalmetia.client8_375.R;

/**
 * 选择图片来源的弹出菜单（拍照 / 从相册选择 / 取消），结果回到 fragment 的 onActivityResult。
 * With an output Uri (publish/edit posts): 1 = camera, 2 = gallery, both writing to that Uri.
 * Without one (avatar): 1 = gallery (data.getData()), 2 = camera (bitmap in the "data" extra).
 */
public class MenuPop implements View.OnClickListener {

	private Fragment fragment;
	private View anchor;
	/**
	 * Null selects the mode without an output Uri. When it is set, both camera and gallery are
	 * asked to write the picked image there.
	 */
	private Uri output;
	private PopupWindow popupWindow;

	public MenuPop(Context context, Fragment fragment, View anchor) {
		this(context, fragment, anchor, null);
	}

	public MenuPop(Context context, Fragment fragment, View anchor, Uri output) {
		this.fragment = fragment;
		this.anchor = anchor;
		this.output = output;
		View view = LayoutInflater.from(context).inflate(R.layout.user_center_pop_layout, null);
		view.findViewById(R.id.button1).setOnClickListener(this);
		view.findViewById(R.id.button2).setOnClickListener(this);
		view.findViewById(R.id.button3).setOnClickListener(this);
		// Focusable true lets touches outside the popup and the back key dismiss it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background drawable is set because older platforms dismiss a PopupWindow
		// on outside touch only when it has a background.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	public void show() {
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
		if (v.getId() == R.id.button1) {// 拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (output != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
			}
			fragment.startActivityForResult(intent, output != null ? 1 : 2);
		} else if (v.getId() == R.id.button2) {// 从相册选择
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			if (output != null) {
				// crop and return-data are not standard Intent extras. Pickers that honour them
				// crop the image and write it to the output Uri instead of returning a bitmap in
				// the result.
				intent.putExtra("crop", "true");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
				intent.putExtra("return-data", false);
			}
			fragment.startActivityForResult(intent, output != null ? 2 : 1);
		}
	}

}
