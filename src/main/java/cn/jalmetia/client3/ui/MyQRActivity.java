/*
 * Lists the QR code images saved for the current user and lets the user delete them. process()
 * loads every file in the user's folder into qrList on a background thread, then sends message 1
 * to TDCodeHandler. On the main thread, the handler attaches the adapter, or shows a toast when
 * nothing was found. A long click asks for confirmation, then removes the image from qrList and
 * deletes its file.
 */
package cn.jalmetia.client3.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalmetia.client3.adapter.MyQRListViewAdapter;
import cn.jalmetia.client3.localbean.QrBean;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class MyQRActivity extends BaseActivity {

	private TDCodeHandler mHandler = new TDCodeHandler();
	/**
	 * Shared by the loader thread and the main thread. The main thread reads it only after message
	 * 1 arrives, and that message is sent after loading finishes.
	 */
	private ArrayList<QrBean> qrList = new ArrayList<QrBean>();
	private ListView listView;
	private String userName;
	public MyQRListViewAdapter adapter;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.my_qr);
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void process() {
		setTitle("我的二维码");

		new Thread(new Runnable() {
			public void run() {
				// The user name defaults to "default" when none is stored. It chooses the folder
				// and is kept for building the delete path.
				userName = SharedPrefHelper.getString("user_name", "default");
				readBitmapFromFile("/sdcard/my2dCode/" + userName + "/");
				mHandler.sendEmptyMessage(1);

			}
		}).start();

		listView = (ListView) findViewById(R.id.my_qr_listView);
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Copied to a final local so the dialog's click listener can use it.
				final int tempPosition = position;
				new AlertDialog.Builder(MyQRActivity.this)
				.setTitle("删除")
				.setMessage(qrList.get(position).getName()+"  将被删除")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteBitmapFromFile(tempPosition);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
				return true;
			}
		});
	}

	public ArrayList<QrBean> readBitmapFromFile(String path) {
		File file = new File(path);
		File[] childFiles = file.listFiles();
		// listFiles returns null when the folder does not exist. qrList then stays empty and the
		// handler shows the toast.
		if(childFiles != null){
			for (int i = 0; i < childFiles.length; i ++) {
				try {
					FileInputStream inputStream = new FileInputStream(childFiles[i]);
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					QrBean qrBean = new QrBean();
					qrBean.setBitmap(bitmap);
					// The name drops the last four characters, so "shop.png" becomes "shop".
					// deleteBitmapFromFile adds ".png" back to find the file.
					qrBean.setName(childFiles[i].getName().substring(0, childFiles[i].getName().length() - 4));
					qrList.add(qrBean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return qrList;
	}
	
	public void deleteBitmapFromFile (int position) {
		// The row leaves qrList before the file is deleted, so the list updates whatever delete()
		// returns. adapter is already set here, because rows can be long-clicked only after it is
		// attached.
		String remove = qrList.remove(position).getName();
		File f = new File("/sdcard/my2dCode/" + userName + "/" + remove + ".png");
		f.delete();
		adapter.notifyDataSetChanged();
	}

	public class TDCodeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (qrList.size() > 0) {
					adapter = new MyQRListViewAdapter(MyQRActivity.this, qrList);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
				} else {
					showToast("您还没有已生成的二维码");
				}

				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
}
