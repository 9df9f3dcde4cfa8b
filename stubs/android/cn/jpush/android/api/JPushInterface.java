// Stand-in for the JPush push SDK (cn.jpush.android.api), which can't be had here: only the
// members the app calls. It connects to no push server and delivers no notification itself.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	/** Intent extra: the title of an opened notification. */
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

	/** Intent extra: the text of an opened notification. */
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	/** Broadcast action: a notification has arrived. */
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

	/** Broadcast action: the user opened a notification. */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	private static boolean debug;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void init(Context context) {
		if (debug) {
			Log.d("JPush", "init " + context.getPackageName());
		}
	}

}
