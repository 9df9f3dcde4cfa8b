/*
 * Writes info logs under the tag "zt" only while the static flag is true.
 */
package cn.jalmetia.client3.utils;

import android.util.Log;

public class LogZt {
	public static boolean flag=true;
	
	public static void log(String msg){
		if(flag){
			Log.i("zt", msg);
		}
	}

}
