/*
 * Downloads an APK on a new thread into download/client_<version>.apk on external storage. It then
 * posts to the main looper to start a view intent that hands the file to the package installer.
 * Any failure is only printed, and then no install screen appears.
 */
package cn.jalmetia.client3.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 下载新版本 apk，完成后交给系统安装
 */
public class DownloadItem {

	private Context context;
	private String apkUrl;
	private String version;

	public DownloadItem(Context context, String apkUrl, String version) {
		// Keeps the application context, so the download does not hold an Activity.
		this.context = context.getApplicationContext();
		this.apkUrl = apkUrl;
		this.version = version;
	}

	/**
	 * 在后台线程下载，不阻塞界面
	 */
	public void startDownload() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					File dir = new File(Environment.getExternalStorageDirectory(), "download");
					dir.mkdirs();
					final File apk = new File(dir, "client_" + version + ".apk");
					InputStream in = new URL(apkUrl).openStream();
					FileOutputStream out = new FileOutputStream(apk);
					HttpUtils.copy(in, out);
					out.close();
					in.close();
					handler.post(new Runnable() {
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// Needed because the intent is started from the application context,
							// not from an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
