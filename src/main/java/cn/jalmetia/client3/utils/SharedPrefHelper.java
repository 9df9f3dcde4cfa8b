package cn.jalmetia.client3.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

public class SharedPrefHelper {
	private static SharedPreferences sp = null;
	private static SharedPrefHelper spHelper = null;

	private SharedPrefHelper(Context ctx) {
		sp = ctx.getSharedPreferences("jalmetia_pref", Context.MODE_PRIVATE);

	}

	public static SharedPrefHelper getSp(Context ctx) {
		if (spHelper == null) {
			spHelper = new SharedPrefHelper(ctx);
		}
		return spHelper;
	}

	public static boolean getBoolean(String mString, boolean mBoolean) {
		return sp.getBoolean(mString, mBoolean);
	}

	public static int getInt(String mString, int mInt) {
		return sp.getInt(mString, mInt);
	}

	public static long getLong(String mString, long mInt) {
		return sp.getLong(mString, mInt);
	}

	public static String getString(String mString1, String mString2) {
		return sp.getString(mString1, mString2);
	}

	public static void setBoolean(String mString, boolean mBoolean) {
		sp.edit().putBoolean(mString, mBoolean).commit();
	}

	public static void setInt(String mString, int mInt) {
		sp.edit().putInt(mString, mInt).commit();
	}

	public static void setLong(String mString, long mInt) {
		sp.edit().putLong(mString, mInt).commit();
	}

	public static void setString(String mString1, String mString2) {
		sp.edit().putString(mString1, mString2).commit();
	}

	/** 密码只以 SHA-256（十六进制）保存，不存明文；核对旧密码时比较摘要 */
	public static String hash(String password) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
