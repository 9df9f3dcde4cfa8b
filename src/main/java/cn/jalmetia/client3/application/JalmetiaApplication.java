/*
 * Application-wide holder that, at startup, enables push notifications, sets shared Constants,
 * fetches an industry list and a category tree over HTTP, copies a bundled province/city database
 * to external storage when needed, and configures the image loader. HTTP results arrive on
 * TaskHandler, which parses the XML with Simple and then either fills the industry list, map and
 * name lists, or flattens categories into the shared list and the local database. The
 * province/city fields may be filled on a background thread, so until that finishes their getters
 * return the initial empty collections. Activities register through addActivity so that exit can
 * finish them all.
 */
package cn.jalmetia.client3.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jalmetia.client3.database.InfoCateDaoUtil;
import cn.jalmetia.client3.simplebean.AppVersion;
import cn.jalmetia.client3.simplebean.Category;
import cn.jalmetia.client3.simplebean.Industry;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.ui.main.Constants;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client3.utils.ProvinceCityDao;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class JalmetiaApplication extends Application {

	/**
	 * Created in initApplication before either request starts; TaskHandler case 1 uses it to
	 * replace the stored categories.
	 */
	private InfoCateDaoUtil infoCateDaoUtil;
	// 行业分类列表
	private LinkedList<Industry> industries = new LinkedList<Industry>();

	// 行业父目录列表
	private LinkedList<String> industriesCatNames = new LinkedList<String>();

	// 行业子目录列表
	private ArrayList<String> industrieStrs = new ArrayList<String>();

	// 行业对照表
	private HashMap<Integer, String> industriesMap = new HashMap<Integer, String>();

	/**
	 * Province-to-city-names map that query replaces as a whole rather than mutating; volatile so
	 * a reference set on the copy thread is seen by other threads.
	 */
	private volatile HashMap<String, ArrayList<String>> data = new HashMap<String, ArrayList<String>>();

	private volatile ArrayList<String> pros = new ArrayList<String>();

	/**
	 * Replaced together with data and pros from ProvinceCityDao.
	 */
	private volatile HashMap<String, Integer> proCityBean = new HashMap<String, Integer>();

	private LinkedList<Category> categories = new LinkedList<Category>();

	private AppVersion appVersion;

	/**
	 * Built in a field initializer while the Application is constructed on the main thread, so the
	 * no-argument Handler binds to the main looper and handleMessage runs there.
	 */
	private TaskHandler mHandler = new TaskHandler();

	// 将管理的activity添加到list容器中，exit（）方法动态结束接合中所有Activity，最终调用system.exit(0)退出程序
	private LinkedList<Activity> activityList = new LinkedList<Activity>();

	// 调用该方法将activity添加到list中
	public void addActivity(Activity activity) {

		activityList.add(activity);

	}

	// 结束所有Activity并退出程序
	public void exit() {

		// Walks from the most recently added activity to the oldest, finishing each.
		for (int i = activityList.size() - 1; i >= 0; i--) {

			activityList.get(i).finish();

		}
		System.gc();

		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 以下是极光推送集成使用。
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		// These Constants are set before initApplication and query run.
		Constants.APPID = getString(R.string.appid);
		Constants.CACHE_ROOT = getFilesDir().getAbsolutePath();
		Constants.DENSITY = getResources().getDisplayMetrics().density;

		initApplication();
		query();
		initImageLoader(getApplicationContext());
	}

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)// 设置线程的优先级
				.denyCacheImageMultipleSizesInMemory()// 内存中不缓存同一图片的多种尺寸
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				// 设置缓存文件的名字
				.tasksProcessingOrder(QueueProcessingType.LIFO)// 设置图片下载和显示的工作队列排序
				.enableLogging()
				// 开启调试
				.build();

		// 初始化imageloader
		ImageLoader.getInstance().init(config);
	}

	public void initApplication() {

		infoCateDaoUtil = new InfoCateDaoUtil(this);
		// Without a connection neither request starts, so the industry and category collections
		// stay empty for this process.
		if (JalmetiaUtils.isNetworkConnected(JalmetiaApplication.this)) {
			// TaskHandler parses case 0 as this industry response and case 1 as the category
			// response, matching the last argument of each HttpTask.
			new HttpTask(JalmetiaUtils.getInstance(JalmetiaApplication.this).buildUrl(
					"/service/indst/qindstlst.xml", null), null, new TaskHandler(), 0).start();

			String cate_url = JalmetiaUtils.getInstance(JalmetiaApplication.this).buildUrl(
					"/service/category/v1002/qctglst.xml", null);

			new HttpTask(cate_url, null, mHandler, 1).start();

		} else {
			Toast.makeText(JalmetiaApplication.this, "暂无网络", 1000).show();
		}

	}

	public void query() {
		final File file = new File(Environment.getExternalStorageDirectory(), "aike.db");
		// The asset copy is skipped only when the file exists and PrefHelper.getFirstInstall
		// returns true; otherwise the asset is written over any existing file.
		if (file.exists() && PrefHelper.getFirstInstall(JalmetiaApplication.this)) {
			data = ProvinceCityDao.getData();
			pros = ProvinceCityDao.getProNames();
			proCityBean = ProvinceCityDao.getProCity();
		} else {
			// The copy runs off the main thread, so data, pros and proCityBean keep their empty
			// initial values until it finishes.
			new Thread() {
				public void run() {
					try {
						FileOutputStream fos = new FileOutputStream(file);
						InputStream is = getResources().getAssets().open("aike.db");
						byte[] buffer = new byte[1024];
						int len;
						// read returns -1 at end of stream, and len can be below 1024 for the last
						// chunk, so only len bytes are written each time.
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						fos.flush();
						fos.close();
						is.close();

						data = ProvinceCityDao.getData();
						pros = ProvinceCityDao.getProNames();
						proCityBean = ProvinceCityDao.getProCity();

					} catch (Exception e) {
						// On any failure the three province/city fields keep their previous
						// values.
						System.out.println("error");
						e.printStackTrace();
					}
				};
			}.start();
		}

	}

	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				try {
					String resource = (String) msg.obj;
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class, resource);

					// Only code 1 is handled; any other code leaves the industry collections
					// unchanged.
					if (response.getCode() == 1) {
						ArrayList<Industry> listtemp = response.getIndustries();// 获取所有基础行业部分的行业
						// industries is emptied before the refill, while industriesMap,
						// industrieStrs and industriesCatNames are only added to.
						industries.removeAll(industries);
						if (listtemp != null) {
							industries.addAll(listtemp);
						}

						if (industries != null && industries.size() > 0) {

							// Example: categories A, B, A with ids 1, 2, 3 give industriesMap
							// {1=A, 2=B, 3=A}, industrieStrs [A, B, A] and industriesCatNames [A,
							// B] in first-seen order.
							for (Industry item : industries) {
								String cate = item.getCategory();
								industriesMap.put(item.getId(), cate);
								industrieStrs.add(item.getCategory());
								if (!industriesCatNames.contains(cate)) {
									industriesCatNames.add(cate);
								}

							}

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case 1: {
				try {
					String resource = (String) msg.obj;
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class, resource);
					// The tree is flattened into categories first, then all stored rows are
					// deleted and rewritten from that list, so the database follows its order.
					makeCategories(response.getCategories());
					infoCateDaoUtil.deleteAllInfoCates();
					for (Category cate : categories) {
						infoCateDaoUtil.addInfoCate(cate);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			}

		}
	}

	/**
	 * Depth-first, with children appended before their parent: for A with children B and C the
	 * list gets B, C, A. It appends to the shared categories list and does not clear it.
	 */
	private void makeCategories(ArrayList<Category> categoryList) {
		if (categoryList != null) {
			for (int i = 0; i < categoryList.size(); i++) {
				if (categoryList.get(i).getCategories() != null) {
					makeCategories(categoryList.get(i).getCategories());
				}
				categories.add(categoryList.get(i));
			}
		}

	}

	/**
	 * These getters return the live collections rather than copies, so a caller's changes are seen
	 * by every other user.
	 */
	public LinkedList<String> getIndustriesCatNames() {
		return industriesCatNames;
	}

	public void setIndustriesCatNames(LinkedList<String> industriesCatNames) {
		this.industriesCatNames = industriesCatNames;
	}

	public AppVersion getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(AppVersion appVersion) {
		this.appVersion = appVersion;
	}

	public HashMap<Integer, String> getIndustriesMap() {
		return industriesMap;
	}

	public void setIndustriesMap(HashMap<Integer, String> industriesMap) {
		this.industriesMap = industriesMap;
	}

	public HashMap<String, ArrayList<String>> getData() {
		return data;
	}

	public ArrayList<String> getPros() {
		return pros;
	}

	public HashMap<String, Integer> getProCityBean() {
		return proCityBean;
	}

	public LinkedList<Industry> getIndustries() {
		return industries;
	}

	public ArrayList<String> getIndustrieStrs() {
		return industrieStrs;
	}

	public LinkedList<Category> getCategories() {
		return categories;
	}

	public void setCategories(LinkedList<Category> categories) {
		this.categories = categories;
	}

}
