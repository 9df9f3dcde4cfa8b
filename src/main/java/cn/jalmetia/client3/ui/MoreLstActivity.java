/*
 * Shows a "more" menu as a list of labelled icons and sends each tap to another screen. process()
 * fills two parallel lists, one of label strings and one of drawable ids, and an anonymous adapter
 * reads both by row position. Most rows start MainTabActivity with a different "toFlag" extra, and
 * one opens the barcode CaptureActivity. Row 6 instead starts an HttpTask whose reply reaches
 * TaskHandler, which then opens MainTabActivity with that reply. Back opens a confirmation dialog
 * whose confirm button calls app.exit().
 */
package cn.jalmetia.client3.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;
import cn.jalmetia.mbrowser.zing.camera.CaptureActivity;

import java.util.ArrayList;

public class MoreLstActivity extends BaseActivity {

	private ListView menuLst;
	private TextView columnName, title;
	private ImageView columnImg;
	/**
	 * Row labels. Entry i pairs with entry i of menuDrawableIds, and the size of this list is the
	 * row count the adapter reports.
	 */
	private ArrayList<String> menuNames = new ArrayList<String>();
	/**
	 * Icon resource ids, read by row position in getView. This list needs at least as many entries
	 * as menuNames, or getView throws IndexOutOfBoundsException for the last rows.
	 */
	private ArrayList<Integer> menuDrawableIds = new ArrayList<Integer>();
	private BaseAdapter adapter;
	private SharedPrefHelper sp;
	private LayoutInflater inflater;
	private RelativeLayout progbar;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can start
	 * activities. It receives the HttpTask reply for row 6.
	 */
	private TaskHandler mHandler = new TaskHandler();

	@Override
	protected void findViewById() {
		menuLst = (ListView) findViewById(R.id.supply_list);
		progbar = (RelativeLayout) findViewById(R.id.progbar);

	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.buy_supply);

	}

	@Override
	protected void process() {


		// The spinner from the layout stays hidden, because this screen loads nothing before
		// showing the list.
		progbar.setVisibility(View.GONE);
		sp = SharedPrefHelper.getSp(this);
		setTitle(getString(R.string.block_name11));
		
		// The order of these calls sets the row positions that the click switch below maps to
		// screens: row 0 is block_name06, row 6 is shangquan and row 7 is aboutus_tip.
		menuNames.add(getString(R.string.block_name06));
		menuNames.add(getString(R.string.block_name6));
		menuNames.add(getString(R.string.block_name7));
		menuNames.add(getString(R.string.block_name8));
		menuNames.add(getString(R.string.make_tdcode));
		menuNames.add(getString(R.string.block_name9));
		menuNames.add(getString(R.string.shangquan));
		menuNames.add(getString(R.string.aboutus_tip));

		
		// 图标
		menuDrawableIds.add(R.drawable.tab_usercenter);
		menuDrawableIds.add(R.drawable.tab_search);
		menuDrawableIds.add(R.drawable.tab_msg);

		menuDrawableIds.add(R.drawable.tab_tdcode);
		menuDrawableIds.add(R.drawable.tab_make_tdcode);
		menuDrawableIds.add(R.drawable.tab_apn);		
		
		menuDrawableIds.add(R.drawable.tab_shangquan);
		menuDrawableIds.add(R.drawable.tab_aboutus_tip);

		adapter = new BaseAdapter() {

			public int getCount() {
				return menuNames.size();
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			// Reuses a recycled row view when the list passes one in, and inflates more_lst_item
			// only when it does not. Either way the label and icon are set again, because a
			// recycled view still shows its previous row.
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					inflater = LayoutInflater.from(MoreLstActivity.this);
					convertView = inflater.inflate(R.layout.more_lst_item, null);
				}
				columnName = (TextView) convertView.findViewById(R.id.column_name);
				columnImg = (ImageView) convertView.findViewById(R.id.img);
				columnImg.setImageResource(menuDrawableIds.get(position));
				columnName.setText(menuNames.get(position));
				return convertView;
			}
		};
		menuLst.setAdapter(adapter);

		menuLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The switch is keyed on row position, so reordering menuNames needs matching
				// changes here. Rows 0, 1, 2, 4, 5 and 7 differ only in the toFlag value they
				// send: 10, 11, 12, 13, 14 and 16.
				switch (position) {
				case 0: {
					Intent intent = new Intent(MoreLstActivity.this, MainTabActivity.class);
					intent.putExtra("toFlag", 10);
					startActivity(intent);
					break;
				}
				case 1: {// 搜索

					Intent intent = new Intent(MoreLstActivity.this, MainTabActivity.class);
					intent.putExtra("toFlag", 11);
					startActivity(intent);
					break;
				}
				case 2: {

					Intent intent = new Intent(MoreLstActivity.this, MainTabActivity.class);
					intent.putExtra("toFlag", 12);
					startActivity(intent);

					break;
				}
				case 3: {// 条码 
					Intent intent = new Intent(MoreLstActivity.this, CaptureActivity.class);
					startActivity(intent);

					break;
				}
				case 4: {// 制作条码
					Intent intent = new Intent(MoreLstActivity.this, MainTabActivity.class);
					intent.putExtra("toFlag", 13);
					startActivity(intent);
					break;
				}
				case 5: {

					Intent intent = new Intent(MoreLstActivity.this, MainTabActivity.class);
					intent.putExtra("toFlag", 14);
					startActivity(intent);
					break;
				}

				// Row 6 does not navigate at once. It fetches qusrpositionlst.xml through an
				// HttpTask given mHandler, and TaskHandler opens the next screen when the reply
				// arrives.
				case 6:
					/**
					 * 商圈类型
					 */
					new HttpTask(buildUrl("/service/usr/qusrpositionlst.xml", null), null, mHandler, 0).start();
					break;

				case 7: {
					Intent intent = new Intent(MoreLstActivity.this, MainTabActivity.class);
					intent.putExtra("toFlag", 16);
					startActivity(intent);
					break;
				}

				case 8:
					buildProgrssDialog(null, "正在检测新版本......");
					new TaskHandler().postDelayed(new Runnable() {
						public void run() {
							if (progress.isShowing())
								progress.dismiss();
							new AlertDialog.Builder(MoreLstActivity.this).setTitle("版本检测").setMessage("当前为最新版本").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
						}
					}, 1000);
					break;

				}

			}
		});

	}

	@Override
	protected void setListener() {

	}



	/**
	 * 退出对话框
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("确认退出吗？");
		builder.setTitle("退出提示");

		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// app is inherited from BaseActivity. Confirming closes the dialog and then calls
				// its exit().
				app.exit();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getRepeatCount() == 0 lets only the first event of a held Back key open the dialog, so
		// holding the key does not stack dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		// Back is consumed, so the tab host does not also handle it under the exit dialog.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}


	
	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is cast to String, so whatever posts to this handler must put the response
			// text there. The text is forwarded unchanged as vip_position, together with toFlag
			// 15.
			String resource = (String) msg.obj;
			System.out.println("resource:   " + resource);
			Intent intent = new Intent(MoreLstActivity.this, MainTabActivity.class);
			intent.putExtra("vip_position", resource);
			intent.putExtra("toFlag", 15);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the adapter reference before the base class teardown runs.
		adapter=null;
		super.onDestroy();
	}
	
}
