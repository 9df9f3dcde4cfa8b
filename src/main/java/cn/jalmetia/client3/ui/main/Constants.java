package cn.jalmetia.client3.ui.main;

/**
 * Values set once by JalmetiaApplication at start and read across the app.
 */
public class Constants {

	/** 应用编号，取自 R.string.appid */
	public static String APPID;

	/** 缓存根目录（应用的 files 目录） */
	public static String CACHE_ROOT;

	/** 屏幕密度 */
	public static float DENSITY;

}
