/*
 * Background thread that fetches a URL through HttpUtils, using POST when a parameter string is
 * given and GET otherwise, then hands the response string to the given Handler as a Message tagged
 * with the caller's what code.
 */
package cn.jalmetia.client3.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Http访问线程
 */
public class HttpTask extends Thread {
	
	private String url;
	private String param;
	private Handler handler;
	private String resource;
	private int what;
	
	public HttpTask(String url,String param,Handler handler,int what){
		this.url=url;
		this.param=param;
		this.handler=handler;
		this.what=what;
	}
	
	@Override
	public void run() {
		super.run();
		if(param!=null){
			resource=HttpUtils.getInstance().executeHttpPost(url, param);
		}else{
			resource=HttpUtils.getInstance().executeHttpGet(url);
		}
		
		Log.i("tag", "resource=============>"+resource);
		
		Message msg=handler.obtainMessage();
		msg.obj=resource;
		msg.what=what;
		msg.sendToTarget();
		
	}

}
