/*
 * Lazily created singleton around the "jalmetia_pref" preferences file, plus a SHA-256 hex helper
 * used for passwords. getSp must run before any static getter or setter, because they all read the
 * static sp that only the constructor sets; calling them earlier throws NullPointerException.
 * Later getSp calls ignore their Context and reuse the first one's preferences.
 */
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

	public static boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public static String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public static void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public static void setInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public static void setLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public static void setString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	/** 密码只以 SHA-256（十六进制）保存，不存明文；核对旧密码时比较摘要 */
	public static String hash(String password) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits. "%02x" keeps leading zeros, so
			// byte 0x0a gives "0a", and the result is always 64 characters.
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any failure, including a null password, surfaces as an unchecked
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
