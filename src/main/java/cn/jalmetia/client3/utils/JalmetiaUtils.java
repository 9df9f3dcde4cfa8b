/*
 * Gathers the service URL builders, request XML, image helpers and login check used across the
 * client. Instance methods read strings and preferences through the application context held by a
 * lazily created singleton. getAllImgUrl also reads through that singleton, so it returns an empty
 * list until getInstance has run once. The static network, XML and bitmap helpers need no
 * instance.
 */
package cn.jalmetia.client3.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.ui.main.Constants;
import cn.jalmetia.client8_375.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 工具类：服务地址、请求 XML、图片处理与登录状态。
 * getInstance keeps the context that the address and the login state are read from.
 */
public class JalmetiaUtils {

	private static JalmetiaUtils instance;
	private Context context;

	private JalmetiaUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public static JalmetiaUtils getInstance(Context context) {
		if (instance == null) {
			instance = new JalmetiaUtils(context);
		}
		// Reassigned on every call. The held context is always the application context, never an
		// Activity.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager or no active network both count as disconnected.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 服务地址 + path + "?appId=..."，query 不为空时追加在后面，如 "page=2"。
	 */
	public String buildUrl(String path, String query) {
		// Constants.APPID is read at call time. If it is still unset, the URL contains the text
		// "null".
		String url = context.getString(R.string.link) + path + "?appId=" + Constants.APPID;
		return query == null ? url : url + "&" + query;
	}

	/**
	 * 头像上传地址
	 */
	public String buildUploadUrl(String path, String query, String appid, String userid, String uuidNo) {
		// Unlike buildUrl, the app id comes from the caller, along with the user id and uuidNo.
		String url = context.getString(R.string.link) + path + "?appId=" + appid + "&userId=" + userid
				+ "&uuidNo=" + uuidNo;
		return query == null ? url : url + "&" + query;
	}

	/**
	 * 图片上传地址，path 以 "?" 结尾，如 "/upload?"
	 */
	public String buildUploadFileUrl(String path, String method, int stype, int height, int width,
			String cutFlag) {
		return context.getString(R.string.link) + path + "method=" + method + "&stype=" + stype
				+ "&height=" + height + "&width=" + width + "&cutFlag=" + cutFlag + "&appId="
				+ Constants.APPID;
	}

	/**
	 * 生成 &lt;root&gt;&lt;key&gt;value&lt;/key&gt;...&lt;/root&gt;，按列表顺序；null 写成空元素。
	 */
	public static String buildXML(String root, ArrayList<Paramater> params) {
		StringBuilder xml = new StringBuilder("<" + root + ">");
		if (params != null) {
			for (Paramater p : params) {
				// Keys are written unescaped, so they must be valid element names.
				xml.append("<").append(p.key).append(">");
				if (p.value != null) {
					// & is replaced first so that the &lt; and &gt; entities added next are not
					// escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c".
					xml.append(p.value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
				}
				xml.append("</").append(p.key).append(">");
			}
		}
		return xml.append("</").append(root).append(">").toString();
	}

	/**
	 * 逗号分隔的图片相对路径 → 最多 count 个完整地址
	 */
	public static ArrayList<String> getAllImgUrl(String imgUrl, int count) {
		ArrayList<String> urls = new ArrayList<String>();
		if (imgUrl != null && instance != null) {
			String host = instance.context.getString(R.string.link);
			// For example, "a.jpg, ,b.jpg" with count 1 gives only host+"a.jpg". Blank parts are
			// skipped, and parts after count is reached are ignored.
			for (String part : imgUrl.split(",")) {
				if (urls.size() < count && part.trim().length() > 0) {
					urls.add(host + part.trim());
				}
			}
		}
		return urls;
	}

	/**
	 * 第一张图片的相对路径
	 */
	public static String getfirstImgUrl(String imgUrl, int count) {
		// count only matters when it is zero or less. The first part is returned even if it is
		// blank, so ",a.jpg" gives "".
		if (imgUrl == null || count <= 0) {
			return null;
		}
		return imgUrl.split(",")[0].trim();
	}

	/**
	 * Bitmap圆角处理
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		// Draws an opaque rounded rectangle on a fresh ARGB bitmap. SRC_IN then keeps the source
		// pixels only inside that shape.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap, int radius) {
		// The int radius is widened to float and used for both corner axes.
		return getRoundedCornerBitmap(bitmap, radius);
	}

	/**
	 * 保存图片到SD卡 dir/fileName（PNG），目录不存在时创建
	 */
	public static void writeToCard(Bitmap bitmap, String dir, String fileName) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(new File(folder, fileName));
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否已登录（登录时勾选自动登录或本次已登录）
	 */
	public boolean checkIsUserLogin() {
		// Hands the context to SharedPrefHelper before its static reads.
		SharedPrefHelper.getSp(context);
		// Either flag counts as logged in.
		return SharedPrefHelper.getBoolean("auto_login", false)
				|| SharedPrefHelper.getBoolean("is_login", false);
	}

	/**
	 * 截取前 maxLen 个字符，过长时加 "..."
	 */
	public String formatString(String text, int maxLen) {
		// A null text passes through unchanged. For example, "abcdefg" with maxLen 5 gives
		// "abcde...".
		if (text == null || text.length() <= maxLen) {
			return text;
		}
		return text.substring(0, maxLen) + "...";
	}

	/**
	 * 只含字母或数字
	 */
	public boolean checkIsLetterOrDigit(String text) {
		// Empty text also matches, since * allows zero characters.
		return text.matches("[A-Za-z0-9]*");
	}

}
