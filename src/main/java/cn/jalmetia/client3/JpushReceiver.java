/*
 * Handles JPush broadcasts in two cases. When a notification arrives, its title, alert text and
 * the current local time are saved through ApnDaoUtil. When the user opens one, the detail screen
 * starts with the broadcast's extras. Any other action is ignored.
 */
package cn.jalmetia.client3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jalmetia.client3.database.ApnDaoUtil;
import cn.jalmetia.client3.simplebean.ApnData;
import cn.jalmetia.client3.ui.JpushNotificationDetailActivity;
import cn.jpush.android.api.JPushInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 极光推送通知：收到时存入推送消息列表，点开时显示通知详情
 */
public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			ApnData data = new ApnData();
			// A missing extra makes Bundle.getString return null, so title or content may be
			// stored as null.
			data.setTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
			data.setContent(bundle.getString(JPushInterface.EXTRA_ALERT));
			// The time is text at second precision in the device's default time zone, taken when
			// the broadcast arrives rather than when it was sent.
			data.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			new ApnDaoUtil(context).addApn(data);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent detail = new Intent(context, JpushNotificationDetailActivity.class);
			detail.putExtras(bundle);
			// A receiver's context is not an activity, so starting one from here needs
			// FLAG_ACTIVITY_NEW_TASK.
			detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(detail);
		}
	}
}
