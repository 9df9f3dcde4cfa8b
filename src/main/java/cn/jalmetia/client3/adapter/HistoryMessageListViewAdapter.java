/*
 * Shows a message history in which each row holds the user's question and, when there is one, the
 * reply. getView inflates history_message_lv_item for new rows, keeps its views in a MyView tag,
 * and sets the avatar from a local image file named after the stored user name. When that file is
 * absent, it downloads the stored logo path instead. Each timestamp is then split at its last 'T'
 * and last '+' into separate date and time texts.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client3.simplebean.Msg;
import cn.jalmetia.client3.utils.ImageDownloader;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import java.io.File;
import java.util.ArrayList;

public class HistoryMessageListViewAdapter extends BaseAdapter {
	private ArrayList<Msg> aList;
	private Context mContext;


	public HistoryMessageListViewAdapter(Context context,
			ArrayList<Msg> newlvList) {
		mContext = context;
		this.aList = newlvList;
	}

	@Override
	public int getCount() {
		// The list is held by reference from the constructor, and a null list makes this throw.
		return aList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	static class MyView {
		ImageView left_iv;
		TextView left_contentTv;
		TextView left_dateTv;
		TextView left_timeTv;

		ImageView right_iv;
		TextView right_contentTv;
		TextView right_dateTv;
		TextView right_timeTv;
		RelativeLayout right_layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Msg msg = aList.get(position);
		MyView tag;
		if (convertView == null) {
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.history_message_lv_item, null);
			tag = new MyView();
			tag.left_iv = (ImageView) v
					.findViewById(R.id.history_message_lv_item_icon);
			tag.left_contentTv = (TextView) v.findViewById(R.id.history_message_lv_item_askTextView);
			tag.left_dateTv = (TextView) v.findViewById(R.id.history_message_lv_item_dateTextView);
			tag.left_timeTv = (TextView) v.findViewById(R.id.history_message_lv_item_timeTextView);

			tag.right_contentTv = (TextView) v.findViewById(R.id.history_message_lv_item_askTextView_reply);
			tag.right_dateTv = (TextView) v.findViewById(R.id.history_message_lv_item_dateTextView_reply);
			tag.right_timeTv = (TextView) v.findViewById(R.id.history_message_lv_item_timeTextView_reply);
			tag.right_layout = (RelativeLayout) v.findViewById(R.id.history_message_lv_item_reply_layout);

			// 加载自己的Logo
			String sdcard = Environment.getExternalStorageDirectory() + "";
			SharedPrefHelper.getSp(mContext);
			// The avatar file is <external storage>/myImage/<user_name>.obj, with the name read
			// from shared preferences.
			String filepath = sdcard + "/myImage/"
					+ SharedPrefHelper.getString("user_name", "") + ".obj";
			File mFile = new File(filepath);
			SharedPrefHelper.getSp(mContext);
			String url = SharedPrefHelper.getString("user_logo", "");
			// The avatar is set only when a row is first inflated, so recycled rows keep the image
			// they already have.
			if (mFile.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(filepath);
				tag.left_iv.setImageBitmap(bm);
			} else if (url != null) {
				ImageDownloader imgDownLoader = new ImageDownloader();
				imgDownLoader.download("http://media.example"+url,
						tag.left_iv);
			}
			
			v.setTag(tag);
			convertView = v;
		} else {
			tag = (MyView) convertView.getTag();
		}
		// The question text always gets a question mark appended.
		tag.left_contentTv.setText(msg.getContent() + "?");
		// The date is everything before the last 'T'; if the last 'T' is at index 10, characters
		// 0–9 are kept. A value without 'T' makes lastIndexOf return -1 and substring throw.
		tag.left_dateTv.setText(msg.getPublishTime().substring(0, msg.getPublishTime().lastIndexOf("T")));
		// The time is the span between the last 'T' and the last '+'; with 'T' at 10 and '+' at
		// 19, characters 11–18 are kept. This needs a '+' after the 'T'.
		tag.left_timeTv.setText(msg.getPublishTime().substring(msg.getPublishTime().lastIndexOf("T")+1, msg.getPublishTime().lastIndexOf("+")));
		
		// A missing reply hides the whole reply block, so the else branch must show it again
		// because a recycled row may still have it hidden.
		if (msg.getReply() == null) {
			tag.right_layout.setVisibility(View.GONE);
		} else {

			tag.right_layout.setVisibility(View.VISIBLE);
			tag.right_contentTv.setText(msg.getReply());
			tag.right_dateTv.setText(msg.getReplyTime().substring(0,
					msg.getReplyTime().lastIndexOf("T")));
			tag.right_timeTv.setText(msg.getReplyTime().substring(msg.getReplyTime().lastIndexOf("T")+1, msg.getReplyTime().lastIndexOf("+")));
		}

		return convertView;
	}
}
