/*
 * Background thread that uploads a local file through HttpUtils and posts the server response to
 * the Handler with the caller's what code. A null filePath skips the upload and posts a null obj.
 */
package cn.jalmetia.client3.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 上传文件线程
 */
public class UploadFileTask extends Thread {
	private String url;
	private String filePath;
	private Handler handler;
	private String resource;
	private int what;

	public UploadFileTask(String url, String filePath, Handler handler,
			int what) {
		this.url = url;
		this.filePath = filePath;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		super.run();
		if (filePath != null) {
			resource = HttpUtils.getInstance().uploadFile(url, filePath);
		}
		Message msg = handler.obtainMessage();
		msg.obj = resource;
		msg.what = what;
		msg.sendToTarget();
	}
}
