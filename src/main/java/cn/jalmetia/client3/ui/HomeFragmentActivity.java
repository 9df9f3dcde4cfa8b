/*
 * Builds the app's home screen. It shows a logo title bar, a one-row strip of top-level info
 * categories, a search button, an auto-rotating advert pager with page dots, up to three cached
 * hot-information rows, a four-item navigation grid and a pager of cached recommended users.
 * process() fills each section in a fixed order from the local database, serialized cache files
 * and preferences, and most taps start another activity, often the tab host with a toFlag extra. A
 * daemon Timer posts a message every two seconds to a main-thread Handler that advances the advert
 * pager, and only while onScreen, which onResume and onPause toggle, is true.
 */
package cn.jalmetia.client3.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client3.adapter.HomeAdvertAdapter;
import cn.jalmetia.client3.adapter.HomeGalleryAdapter;
import cn.jalmetia.client3.adapter.HomeNavAdapter;
import cn.jalmetia.client3.adapter.HomeUserViewPagerAdapter;
import cn.jalmetia.client3.custom.NoScrollGridView;
import cn.jalmetia.client3.database.AdvertDaoUtil;
import cn.jalmetia.client3.database.InfoCateDaoUtil;
import cn.jalmetia.client3.simplebean.Advert;
import cn.jalmetia.client3.simplebean.Category;
import cn.jalmetia.client3.simplebean.Information;
import cn.jalmetia.client3.simplebean.Nav;
import cn.jalmetia.client3.simplebean.User;
import cn.jalmetia.client3.ui.main.Constants;
import cn.jalmetia.client3.utils.DensityUtil;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client3.utils.SerializableUtil;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragmentActivity extends BaseActivity {

	private NoScrollGridView home_infocate_gridview;
	private InfoCateDaoUtil infoCateDaoUtil;
	private ImageView home_gallery_right;
	HomeGalleryAdapter adapter;
	private Button search_layout;
	private ViewPager viewPager;
	/**
	 * Adverts read from the database; the timer task wraps its next page index against this list's
	 * size.
	 */
	LinkedList<Advert> adverts;
	private HomeAdvertAdapter vpAdapter;
	private Timer timer;
	/**
	 * Set true in onResume and false in onPause; the timer thread reads it on each tick and skips
	 * the tick while it is false.
	 */
	private boolean onScreen;
	private LinearLayout dots_layout;
	private RelativeLayout viewpagerLayout;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Shared image options: titleProcess builds one set, and hotinfosProcess later replaces it
	 * with the set the hot-info rows use.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private LinkedList<Information> hotinfos;
	private RelativeLayout hotinfos_layout_1;
	private RelativeLayout hotinfos_layout_2;
	private RelativeLayout hotinfos_layout_3;
	private GridView home_nav_gridview;
	private ArrayList<Nav> navList;
	private int position;
	private int oldPosition;
	private int select;
	private ViewPager home_user_viewpager;
	private LinkedList<User> users;
	/**
	 * One dot view per advert, in advert order, so dot i matches pager page i.
	 */
	private List<View> dots = new ArrayList<View>();
	private LinkedList<Category> categories;
	/**
	 * Pseudo-category with id -1 that galleryProcess puts in front of the real categories.
	 */
	private Category parentCate;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_home);
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void process() {
		// Each step below depends on this order: imageLoader and infoCateDaoUtil must exist before
		// the sections that use them, and screenWidth must be read before advertProcess sizes the
		// pager from it.
		imageLoader = ImageLoader.getInstance();
		screenWidth = PrefHelper.getScreenWidth(context);
		screenHeight = PrefHelper.getScreenWidth(context);
		infoCateDaoUtil = new InfoCateDaoUtil(this);
		// titleProcess passes its options to displayImage at once, so hotinfosProcess replacing
		// the options field afterwards does not change the title image.
		titleProcess();
		galleryProcess();
		searchProcess();
		advertProcess();
		hotinfosProcess();
		navProcess();
		recomProcess();
	}

	private void titleProcess() {
		String title_img = PrefHelper.getLogotUrl(context);
		ImageView imgView = (ImageView) findViewById(R.id.home_title_img);
		// With a stored logo path, the image is loaded from the image host, with a stub shown
		// while it loads and memory and disc caching on; without one, the bundled title drawable
		// is used.
		if (title_img != null) {
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.web_image_default_icon_640_80).cacheInMemory()
					.cacheOnDisc().build();
			imageLoader.displayImage(
					"http://images.example" + title_img, imgView,
					options, null);
		} else {
			imgView.setImageResource(R.drawable.home_title);
		}

		Button button = (Button) findViewById(R.id.home_title_right2);
		button.setBackgroundResource(R.drawable.home_usercenter);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeFragmentActivity.this,
						MainTabActivity.class);
				// toFlag tells the tab host which page to open; this button sends 10 and the
				// search button sends 11.
				intent.putExtra("toFlag", 10);
				startActivity(intent);
			}
		});
	}

	private void galleryProcess() {
		// The categories have parent id "0", and the pseudo-category goes at index 0, so grid
		// position p maps to category p-1 for p >= 1.
		categories = infoCateDaoUtil
				.getInfoCateByParentId("0");
		parentCate = new Category();
		parentCate.setCatName("全部");
		parentCate.setId(-1);
		categories.addFirst(parentCate);
		home_infocate_gridview = (NoScrollGridView) findViewById(R.id.home_info_gridview);
		// The column count equals the item count, so all categories sit in one row whose width is
		// count times 80dp; with 5 items at density 2 that is 5 * 160 = 800 px.
		home_infocate_gridview.setNumColumns(categories.size());
		int item_width = DensityUtil.dip2px(HomeFragmentActivity.this, 80);
		home_infocate_gridview.setColumnWidth(item_width);
		home_infocate_gridview.setLayoutParams(new LinearLayout.LayoutParams(
				categories.size() * item_width, LinearLayout.LayoutParams.WRAP_CONTENT));

		home_gallery_right = (ImageView) findViewById(R.id.home_gallery_right);
		// The right-arrow hint is shown only when that row is wider than the screen, so it can
		// scroll sideways.
		if (categories.size() * item_width > PrefHelper
				.getScreenWidth(HomeFragmentActivity.this)) {
			home_gallery_right.setVisibility(View.VISIBLE);
		} else {
			home_gallery_right.setVisibility(View.GONE);
		}

		adapter = new HomeGalleryAdapter(HomeFragmentActivity.this, categories);
		home_infocate_gridview.setAdapter(adapter);

		home_infocate_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HomeFragmentActivity.this,
						InformationLstActivity.class);
				// Only the grid position is passed, including 0 for the pseudo-category, so the
				// list screen must use the same category order.
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	private void searchProcess() {
		search_layout = (Button) findViewById(R.id.home_search_layout);
		search_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeFragmentActivity.this, MainTabActivity.class);
				intent.putExtra("toFlag", 11);
				startActivity(intent);
			}
		});
	}

	private void advertProcess() {
		viewpagerLayout = (RelativeLayout) findViewById(R.id.home_advert_layout);
		viewPager = (ViewPager) findViewById(R.id.home_advert_viewpager);
		dots_layout = (LinearLayout) findViewById(R.id.home_advert_circles);
		int width = screenWidth;
		// The pager keeps a 320:90 ratio of screen width; for a 720 px wide screen the height is
		// 720 * 90 / 320 = 202.5, truncated to 202.
		int height = (int) (width * 90.0 / 320.0);
		viewPager.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		adverts = new AdvertDaoUtil(context).getAllData();
		vpAdapter = new HomeAdvertAdapter(this, adverts, width, height);
		viewPager.setAdapter(vpAdapter);

		for (int i = 0; i < adverts.size(); i++) {
			View child = new View(context);
			int do_len = getResources().getDimensionPixelSize(R.dimen.do_len);
			// The dimension resource is read in pixels and then passed through px2dip before being
			// used as the dot's width and height in pixels.
			do_len = DensityUtil.px2dip(context, do_len);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					do_len, do_len);
			params.setMargins(5, 0, 5, 0);
			child.setLayoutParams(params);
			child.setBackgroundResource(R.drawable.dot_normal);
			dots.add(child);
			dots_layout.addView(child);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// Only the selected page's dot gets the focused drawable; every other dot is reset
				// to normal.
				for (int i = 0; i < dots.size(); i++) {
					if (i == position) {
						dots.get(position).setBackgroundResource(
								R.drawable.dot_focused);
					} else {
						dots.get(i).setBackgroundResource(R.drawable.dot_normal);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Timer(true) runs on a daemon thread; the first tick comes two seconds after scheduling,
		// and another follows every two seconds.
		timer = new Timer(true);
		timer.schedule(task, 2000, 2000);
	}

	private void hotinfosProcess() {
		RelativeLayout no_hotinfo = (RelativeLayout) findViewById(R.id.home_no_hotinfo_layout);
		hotinfos_layout_1 = (RelativeLayout) findViewById(R.id.home_hotinfo_layout_1);
		hotinfos_layout_2 = (RelativeLayout) findViewById(R.id.home_hotinfo_layout_2);
		hotinfos_layout_3 = (RelativeLayout) findViewById(R.id.home_hotinfo_layout_3);
		// The hot items come from a serialized cache file rather than the network; if the file
		// cannot be read, the result is null, which the check below treats as empty.
		hotinfos = (LinkedList<Information>) SerializableUtil.get(new File(
				Constants.CACHE_ROOT, "hotinfos"));
		// These options replace the title's options and are used by every initHotInfo call for the
		// 110x70 cover images.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.web_image_default_icon_110_70).cacheInMemory()
				.cacheOnDisc().build();

		// At most three hot items are shown, and any beyond the third are ignored. Dividers are
		// made visible only between rows that are actually shown. A missing cache file counts as
		// no items.
		if (hotinfos == null || hotinfos.size() == 0) {
			no_hotinfo.setVisibility(View.VISIBLE);
		} else if (hotinfos.size() == 1) {
			hotinfos_layout_1.setVisibility(View.VISIBLE);
			initHotInfo1(hotinfos_layout_1, hotinfos.get(0));
		} else if (hotinfos.size() == 2) {
			hotinfos_layout_1.setVisibility(View.VISIBLE);
			findViewById(R.id.home_hotinfo_divide_1).setVisibility(View.VISIBLE);
			hotinfos_layout_2.setVisibility(View.VISIBLE);
			initHotInfo1(hotinfos_layout_1, hotinfos.get(0));
			initHotInfo2(hotinfos_layout_2, hotinfos.get(1));
		} else {
			hotinfos_layout_1.setVisibility(View.VISIBLE);
			findViewById(R.id.home_hotinfo_divide_1).setVisibility(View.VISIBLE);
			hotinfos_layout_2.setVisibility(View.VISIBLE);
			findViewById(R.id.home_hotinfo_divide_2).setVisibility(View.VISIBLE);
			hotinfos_layout_3.setVisibility(View.VISIBLE);
			initHotInfo1(hotinfos_layout_1, hotinfos.get(0));
			initHotInfo2(hotinfos_layout_2, hotinfos.get(1));
			initHotInfo3(hotinfos_layout_3, hotinfos.get(2));
		}
	}

	/**
	 * Each initHotInfoN fills only the fixed views of its own slot, found by id, and uses the
	 * layout argument only to attach the click that opens the detail screen by infoId.
	 */
	private void initHotInfo1(RelativeLayout layout, final Information info) {
		ImageView img = (ImageView) findViewById(R.id.home_hotinfo_img_1);
		TextView title = (TextView) findViewById(R.id.home_hotinfo_title_1);
		TextView content = (TextView) findViewById(R.id.home_hotinfo_content_1);
		TextView time = (TextView) findViewById(R.id.home_hotinfo_time_1);
		title.setText(info.getTitle());
		content.setText(info.getContent());
		// Keeps the first ten characters, such as the date part of a yyyy-MM-dd HH:mm:ss value;
		// the publish time must be at least ten characters long, or substring throws.
		time.setText(info.getPublishTime().substring(0, 10));
		String cover = info.getCover();
		// A null or empty cover shows the default 110x70 drawable, and the loader is not called.
		if (cover != null && !cover.equals("")) {
			imageLoader.displayImage("http://images.example" + cover, img,
					options);
		} else {
			img.setImageResource(R.drawable.web_image_default_icon_110_70);
		}
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeFragmentActivity.this, InfoDetailActivity.class);
				i.putExtra("infoId", info.getId());
				startActivity(i);
			}
		});
	}

	/**
	 * Same as initHotInfo1 but for slot 2.
	 */
	private void initHotInfo2(RelativeLayout layout, final Information info) {
		ImageView img = (ImageView) findViewById(R.id.home_hotinfo_img_2);
		TextView title = (TextView) findViewById(R.id.home_hotinfo_title_2);
		TextView content = (TextView) findViewById(R.id.home_hotinfo_content_2);
		TextView time = (TextView) findViewById(R.id.home_hotinfo_time_2);
		title.setText(info.getTitle());
		content.setText(info.getContent());
		time.setText(info.getPublishTime().substring(0, 10));
		String cover = info.getCover();
		if (cover != null && !cover.equals("")) {
			imageLoader.displayImage("http://images.example" + cover, img,
					options);
		} else {
			img.setImageResource(R.drawable.web_image_default_icon_110_70);
		}
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeFragmentActivity.this, InfoDetailActivity.class);
				i.putExtra("infoId", info.getId());
				startActivity(i);
			}
		});
	}

	/**
	 * Same as initHotInfo1 but for slot 3.
	 */
	private void initHotInfo3(RelativeLayout layout, final Information info) {
		ImageView img = (ImageView) findViewById(R.id.home_hotinfo_img_3);
		TextView title = (TextView) findViewById(R.id.home_hotinfo_title_3);
		TextView content = (TextView) findViewById(R.id.home_hotinfo_content_3);
		TextView time = (TextView) findViewById(R.id.home_hotinfo_time_3);
		title.setText(info.getTitle());
		content.setText(info.getContent());
		time.setText(info.getPublishTime().substring(0, 10));
		String cover = info.getCover();
		if (cover != null && !cover.equals("")) {
			imageLoader.displayImage("http://images.example" + cover, img,
					options);
		} else {
			img.setImageResource(R.drawable.web_image_default_icon_110_70);
		}
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeFragmentActivity.this, InfoDetailActivity.class);
				i.putExtra("infoId", info.getId());
				startActivity(i);
			}
		});
	}

	private void navProcess() {
		home_nav_gridview = (GridView) findViewById(R.id.home_nav_gridview);
		// The nav grid is built in code, so its item order fixes the position mapping in the click
		// handler below.
		navList = new ArrayList<Nav>();
		Nav nav1 = new Nav();
		nav1.setImgId(R.drawable.home_nav_newinfo);
		nav1.setName("最新资讯");
		navList.add(nav1);

		Nav nav2 = new Nav();
		nav2.setImgId(R.drawable.home_nav_support);
		nav2.setName("供应大全");
		navList.add(nav2);

		Nav nav3 = new Nav();
		nav3.setImgId(R.drawable.home_nav_buy);
		nav3.setName("求购中心");
		navList.add(nav3);

		Nav nav4 = new Nav();
		nav4.setImgId(R.drawable.home_nav_fair);
		nav4.setName("企业展厅");
		navList.add(nav4);

		HomeNavAdapter navAdapter = new HomeNavAdapter(context, navList);
		home_nav_gridview.setAdapter(navAdapter);
		home_nav_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Position 0 opens the information list with no extras, and positions 1 to 3 open
				// the tab host with a toFlag equal to the position.
				switch (position) {
				case 0:
					intent.setClass(HomeFragmentActivity.this,
							InformationLstActivity.class);
					break;
				case 1:
					intent.setClass(HomeFragmentActivity.this,
							MainTabActivity.class);
					intent.putExtra("toFlag", 1);
					break;
				case 2:
					intent.setClass(HomeFragmentActivity.this,
							MainTabActivity.class);
					intent.putExtra("toFlag", 2);
					break;
				case 3:
					intent.setClass(HomeFragmentActivity.this,
							MainTabActivity.class);
					intent.putExtra("toFlag", 3);
					break;
				}
				startActivity(intent);
			}
		});
	}

	private void recomProcess() {
		home_user_viewpager = (ViewPager) findViewById(R.id.home_user_viewpager);
		// Recommended users also come from a serialized cache file, and a null or empty list shows
		// the placeholder instead of the pager.
		users = (LinkedList<User>) SerializableUtil.get(new File(
				Constants.CACHE_ROOT, "users"));
		if (users == null || users.size() == 0) {
			findViewById(R.id.home_no_user_layout).setVisibility(View.VISIBLE);
			ImageView no_user_img = (ImageView) findViewById(R.id.home_no_user_img);
			// The placeholder is the default 80x80 icon with its corners rounded at a radius of
			// 10.
			Bitmap defBitmap = JalmetiaUtils
					.getRoundedCornerBitmap(
							BitmapFactory.decodeResource(context.getResources(),
									R.drawable.web_image_default_icon_80_80), 10);
			no_user_img.setImageBitmap(defBitmap);
			home_user_viewpager.setVisibility(View.GONE);
		} else {
			final ImageView left = (ImageView) findViewById(R.id.left_arrow);
			final ImageView right = (ImageView) findViewById(R.id.right_arrow);
			HomeUserViewPagerAdapter userViewPagerAdapter = new HomeUserViewPagerAdapter(
					this, users);
			home_user_viewpager.setAdapter(userViewPagerAdapter);

			home_user_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int position) {
					// The arrows hint which way more pages exist: the first page hides the left
					// arrow, the last page hides the right, and pages in between show both.
					if (position == 0) {
						left.setVisibility(View.INVISIBLE);
						right.setVisibility(View.VISIBLE);
					} else if (position == users.size() - 1) {
						right.setVisibility(View.INVISIBLE);
						left.setVisibility(View.VISIBLE);
					} else {
						right.setVisibility(View.VISIBLE);
						left.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Exit confirmation: confirm dismisses the dialog and calls app.exit(), and cancel only
	 * dismisses it.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("退出提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				app.exit();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press opens the confirm dialog. Back is consumed here,
		// so the tab host does not close underneath the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		// Every back event, repeats included, returns true, so held-down back presses are consumed
		// without opening extra dialogs; any other key returns false.
		return keyCode == KeyEvent.KEYCODE_BACK;

	}

	/**
	 * Runs on the main thread, where pager changes must happen; message code 10 carries the target
	 * page in arg1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				int position = msg.arg1;
				viewPager.setCurrentItem(position);
			}
		};
	};

	/**
	 * Runs on the timer thread and reads the pager position there, but it leaves the page change
	 * to the handler, and only when onScreen is true.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (onScreen) {
				Message msg = handler.obtainMessage();
				int currentPosition = viewPager.getCurrentItem();
				msg.what = 10;
				// The index wraps to 0 after the last advert; with 3 adverts, position 2 goes to 0
				// and position 0 goes to 1.
				if (adverts.size() - 1 == currentPosition) {
					currentPosition = 0;
				} else {
					currentPosition = currentPosition + 1;
				}
				msg.arg1 = currentPosition;
				handler.sendMessage(msg);
			}
		}
	};

	@Override
	protected void onPause() {
		// Pausing stops the rotation without cancelling the timer, so onResume can restart it just
		// by setting the flag.
		onScreen = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		onScreen = true;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cached bitmaps in memory are cleared when the home screen is destroyed, the advert timer
		// and its pending ticks are stopped, and the view and data references are dropped.
		imageLoader.clearMemoryCache();
		infoCateDaoUtil = null;
		home_infocate_gridview = null;
		home_gallery_right = null;
		categories = null;
		parentCate = null;
		adapter = null;
		search_layout = null;
		viewPager = null;
		adverts = null;
		vpAdapter = null;
		timer.cancel();
		// Drops any advance message already queued, so none runs after viewPager has been set to
		// null above.
		handler.removeMessages(10);
		timer = null;
		dots_layout = null;
		viewpagerLayout = null;
		dots = null;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.d("activity", "home-stop");
		super.onStop();
	}

}
