/*
 * Fills a list of five fixed image slots from a bitmap list the caller supplies, and lets the user
 * fill or clear each slot. A tap stores the slot index in `position` and opens a `MenuPop`
 * image-choice menu with a fixed file URI, so the caller can read `getPosition()` afterwards to
 * know which slot to fill. A long press asks for confirmation, then puts the placeholder bitmap
 * back in that slot, clears its upload flag and redraws. The bitmap list and the per-slot upload
 * flags are state shared with the caller through the setters and getters.
 */
package cn.jalmetia.client3.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import cn.jalmetia.client3.custom.MenuPop;
import cn.jalmetia.client3.utils.ImageDownloader;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class ImgAdapter extends BaseAdapter implements ListAdapter{
	/**
	 * One bitmap per slot; `getView` reads indexes 0 to 4, so the list must hold at least five
	 * entries.
	 */
	private ArrayList<Bitmap> imgs;
	private Context mContext;
	/**
	 * Slot tapped most recently, written by the click listener before the menu opens and read by
	 * the caller through `getPosition()`.
	 */
	private int position;
	private ViewHolder holder;
	/**供更新图片使用的view*/
	private View tempView;
	private ArrayList<String> imgPaths = new ArrayList<String>();
	/**
	 * One flag per slot, matching the five slots of `getCount`; an index outside 0 to 4 throws
	 * `ArrayIndexOutOfBoundsException` in `getIsUpload` and `setIsUpload`.
	 */
	private boolean [] isUpload = new boolean[5];
	private boolean flag = false;
	private Fragment fragment;
	
	public ImgAdapter(ArrayList<Bitmap> imgs, Context mContext, View tempView, Fragment fragment){
		this.imgs = imgs;
		this.mContext = mContext;
		this.tempView = tempView;
		this.fragment = fragment;
	}
	
	/**
	 * 获取位置对应的图片是否已上传
	 * @param index
	 * @return
	 */
	public boolean getIsUpload(int index){
		return isUpload[index];
	}
	
	public void setIsUpload(int index, boolean isUpload){
		this.isUpload[index] = isUpload; 
	}
	
	@Override
	public int getCount() {
		// The slot count stays five whatever the size of `imgs`.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setImgs(ArrayList<Bitmap> imgs){
		this.imgs = imgs;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parement) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.publish_supply_buy_item, null);
			holder = new ViewHolder();
			holder.btn = (ImageView) convertView.findViewById(R.id.supply_upload_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.btn.setImageBitmap(imgs.get(position));
		// New listeners are bound on every call, so a recycled view carries this row's index
		// rather than the index of the row it showed before.
		holder.btn.setOnClickListener(new MyOnclickListener(position));
		holder.btn.setOnLongClickListener(new MyOnLongClivkListener(position));
		return convertView; 
	}
	private static class ViewHolder{
		ImageView btn;
	}
	
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	private class MyOnclickListener implements View.OnClickListener{
		private int pos;
		
		public MyOnclickListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			size = imgs.size();
			// The slot index is recorded before the menu shows, because the picked image comes
			// back to the caller, not to this listener.
			position = pos;
			String IMAGE_FILE_LOCATION = "file:///sdcard/temp22.jpg";
			Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
			//弹出图片选择菜单
			MenuPop menuPop = new MenuPop(mContext, fragment, tempView, imageUri);
			menuPop.show();
		}
	}
	public void setFlag(boolean flag){
		this.flag = flag;
	}
	int size;
	public class MyOnLongClivkListener implements View.OnLongClickListener{
		private int pos;
		public MyOnLongClivkListener(int pos) {
			this.pos = pos;
		}
		@Override
		public boolean onLongClick(View v) {
			System.out.println("long click");
			new AlertDialog.Builder(mContext).setTitle("删除").setMessage("是否删除？")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The slot is reset to the placeholder bitmap rather than removed, so the list
					// keeps five entries and stays aligned with `isUpload`.
					imgs.set(pos, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.upload_img_bg));
					setIsUpload(pos, false);
					notifyDataSetChanged();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			
			// Returning true consumes the long press, so releasing the finger does not also click
			// the slot and open the image menu.
			return true;
		}
	}
	public ArrayList<String> getImgPaths() {
		return imgPaths;
	}
	public void setImgPaths(ArrayList<String> imgPaths) {
		this.imgPaths = imgPaths;
	}
	private ImageDownloader imgDownLoader = new ImageDownloader();
}
