/*
 * Shows the title and body of a push notification and, on leaving, returns to MainTabActivity.
 * When the launching intent carries a non-empty apn_id, the text is loaded from the local database
 * by that id; otherwise it comes from the JPush title and alert extras. apn_id also decides which
 * tab exit() asks for, so process() must store it before exit() can run.
 */
package cn.jalmetia.client3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jalmetia.client3.database.ApnDaoUtil;
import cn.jalmetia.client3.simplebean.ApnData;
import cn.jalmetia.client8_375.R;

public class JpushNotificationDetailActivity extends BaseActivity {
	private TextView title;
	private TextView content;
	private Button back;
	String notificationUri;
	String notificationId;
	String notificationApiKey;
	String notificationTitle;
	String notificationMessage;
	String apn_id;

	@Override
	protected void findViewById() {
		title = (TextView) findViewById(R.id.notificationdetail_title);
		content = (TextView) findViewById(R.id.notificationdetail_content);
		back = (Button) findViewById(R.id.notificationdetail_uri);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_androidpn_detail);
	}

	@Override
	protected void process() {

		setTitle(getResources().getString(R.string.app_name));
		Intent intent = getIntent();
		if (intent != null) {
			apn_id = intent.getStringExtra("apn_id");
			// A non-empty apn_id marks a notification already stored locally; for example, apn_id
			// "7" makes ApnDaoUtil load the stored record for "7" instead of reading the intent's
			// JPush extras.
			if (apn_id != null && !apn_id.equals("")) {
				//从本地数据库中取
				ApnDaoUtil apnDaoUtil = new ApnDaoUtil(context);
				ApnData apnData = apnDaoUtil.getApnDataById(apn_id);
				notificationId = apnData.getId();
				notificationTitle = apnData.getTitle();
				notificationMessage = apnData.getContent();
			} else {
				Bundle bundle = intent.getExtras();
				notificationTitle = bundle
						.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
				notificationMessage = bundle
						.getString(JPushInterface.EXTRA_ALERT);
			}
			title.setText(notificationTitle);
			content.setText(notificationMessage);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exit();
				}
			});
		}
	}

	@Override
	protected void setListener() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back;
		// Back is consumed here so that it goes through exit() and reopens the tab screen instead
		// of only finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	/**
	 * 返回&退出
	 */
	public void exit() {
		Intent intent = new Intent(this, MainTabActivity.class);
		if (apn_id != null && !apn_id.equals("")) {
			// 14 makes MainTabActivity add and open its extra tab with ApnListActivity; 0 opens
			// the home page tab.
			intent.putExtra("toFlag", 14);
		} else {
			intent.putExtra("toFlag", 0);
		}
		startActivity(intent);
		finish();
	}
}
