/*
 * Shows a paged list of users filtered by industry category, province and area, fetched as XML
 * from a web service. The filter ids live in fields. makeParameterXml turns the non-negative ones
 * into a parameter document, and requestUsers sends it with the current page number. TaskHandler
 * parses the reply and either replaces the list on page 1 or appends to it on later pages. The
 * category grid, the load-more footer and the region dialog each change the filters or the page,
 * then call makeParameterXml before requestUsers.
 */
package cn.jalmetia.client3.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jalmetia.client3.adapter.ArrayWheelAdapter;
import cn.jalmetia.client3.adapter.HomeGalleryUsersAdapter;
import cn.jalmetia.client3.adapter.HomeUserAdapter;
import cn.jalmetia.client3.application.JalmetiaApplication;
import cn.jalmetia.client3.custom.NoScrollGridView;
import cn.jalmetia.client3.custom.OnWheelChangedListener;
import cn.jalmetia.client3.custom.OnWheelScrollListener;
import cn.jalmetia.client3.custom.WheelView;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.Industry;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.simplebean.User;
import cn.jalmetia.client3.utils.DensityUtil;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class UserLstActivity extends BaseActivity implements OnClickListener {

	/**
	 * Rows shown by the list adapter; list position minus one (for the search header) indexes into
	 * it.
	 */
	private LinkedList<User> users = new LinkedList<User>();
	private LinkedList<Industry> industries = new LinkedList<Industry>();

	/**
	 * One-based page number sent as the page query parameter; a filter change resets it to 1, so
	 * the next reply replaces the list instead of appending.
	 */
	private int pages = 1;
	private int total;
	private String paramXML;
	private ListView UserLst;
	private NoScrollGridView home_infocate_gridview;
	private HomeGalleryUsersAdapter adapter;
	private ImageView noData, home_gallery_right;
	private HomeUserAdapter userAdapter;
	private JalmetiaApplication app;
	private View loadingView;
	private TaskHandler mHandler = new TaskHandler();

	/**
	 * A value of -1 means no filter, because makeParameterXml only sends ids of zero or more. The
	 * pre copies hold the filters of the last reply whose total was non-zero.
	 */
	private int areaId = -1;
	private int preAreaId = -1;
	private int provinceId = -1;
	private int preProvinceId = -1;
	private int categoryId = -1;
	private int preCategoryId = -1;

	/**
	 * True while a wheel is mid-scroll; the dialog's 确定 button does nothing while either flag is
	 * set.
	 */
	private boolean proScrolling = false;
	private boolean cityScrolling = false;

	/**
	 * Names used as keys into data and proCityBean, so they must match those maps exactly.
	 */
	private String curCityName = "全部";
	private String curProName = "全部";

	/**
	 * Maps a province name to its city names; proCityBean maps both province and city names to
	 * their ids. Both are filled in process from the application.
	 */
	private HashMap<String, ArrayList<String>> data = new HashMap<String, ArrayList<String>>();
	public WheelView category;
	private WheelView pro;
	private WheelView city;
	private ArrayList<String> pros = new ArrayList<String>();
	private HashMap<String, Integer> proCityBean = new HashMap<String, Integer>();
	private boolean categoryClick = false;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_users_list);
		// Inflated once and reused as the list footer; it is removed when a later page comes back
		// empty, and a category click adds it again.
		loadingView = getLayoutInflater().inflate(R.layout.load_more, null);

	}

	@Override
	protected void findViewById() {
		// app must be set before galleryProcess, which reads the industries from it.
		app = (JalmetiaApplication) getApplication();
		setTitle(getString(R.string.userslist));

		/**
		 * 处理返回键
		 */
		setLeftButtonListener(this);
		setRightButtonText("地区");
		setRightButtonListener(this);
		// The category grid is set up before UserLst is looked up; its click listener only touches
		// UserLst when a category is clicked.
		galleryProcess();

		UserLst = (ListView) findViewById(R.id.user_listview);
		noData = (ImageView) findViewById(R.id.no_data_supply);
		View searchView = View.inflate(context, R.layout.logo_search, null);
		// The header takes list position 0, so item positions in the click listener are offset by
		// one against users.
		UserLst.addHeaderView(searchView);
		searchProcess(searchView);
	}

	@Override
	protected void setListener() {
		loadingView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Load more asks for the next page with the current filters; the page count is
				// raised before the request is sent, and only when it can be sent.
				if (JalmetiaUtils.isNetworkConnected(UserLstActivity.this)) {
					UserLstActivity.this.pages++;
				}
				makeParameterXml();
				requestUsers();

			}
		});

	}

	private void galleryProcess() {

		RelativeLayout home_gallery_layout = (RelativeLayout) findViewById(R.id.home_gallery_layout);
		home_gallery_layout.setVisibility(View.VISIBLE);
		home_infocate_gridview = (NoScrollGridView) findViewById(R.id.home_info_gridview);

		// containIndustry checks for id -1, so the "全部" entry, which clears the category filter,
		// is put at the front of this list at most once.
		industries = app.getIndustries();
		if (!containIndustry()) {
			Industry industry = new Industry();
			industry.setCategory("全部");
			industry.setId(-1);
			industries.addFirst(industry);
		}
		// All categories sit in one row of 80dp columns. For example, 6 categories at a density of
		// 2 give a row 6 × 160 = 960 px wide.
		home_infocate_gridview.setNumColumns(industries.size());
		int item_width = DensityUtil.dip2px(this, 80);
		home_infocate_gridview.setColumnWidth(item_width);

		LinearLayout.LayoutParams params = new LayoutParams(industries.size() * item_width, LayoutParams.WRAP_CONTENT);
		home_infocate_gridview.setLayoutParams(params);

		/**
		 * 处理右箭头
		 */
		home_gallery_right = (ImageView) findViewById(R.id.home_gallery_right);
		int total_width = industries.size() * item_width;
		int screen_width = PrefHelper.getScreenWidth(this);
		// The right arrow hints at hidden categories and appears only when the row is wider than
		// the screen; for example, 960 px on a 720 px screen shows it.
		if (total_width > screen_width)
			home_gallery_right.setVisibility(View.VISIBLE);
		else
			home_gallery_right.setVisibility(View.GONE);

		adapter = new HomeGalleryUsersAdapter(this, industries);
		home_infocate_gridview.setAdapter(adapter);

		home_infocate_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer may have been removed by an empty later page, so it is restored
				// before a new filter is loaded.
				if (UserLst.getFooterViewsCount() == 0)
					UserLst.addFooterView(loadingView);

				// Choosing "全部" sets categoryId to -1, so hyType is left out of the request.
				categoryId = industries.get(position).getId();
				pages = 1;

				adapter.setSelectIndex(position);
				adapter.notifyDataSetChanged();
				makeParameterXml();
				requestUsers();

			}
		});

	}

	@Override
	protected void process() {
		// Empties pros before it is refilled, so a second call does not duplicate the provinces.
		pros.removeAll(pros);
		data.putAll(app.getData());
		pros.addAll(app.getPros());
		proCityBean.putAll(app.getProCityBean());

		makeParameterXml();
		requestUsers();
		UserLst.addFooterView(loadingView);
		UserLst.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The search header opens nothing.
				if (position == 0) {
					return;
				}
				Intent i = new Intent(UserLstActivity.this, UserDetailActivity.class);
				// The header row was already excluded above, so position - 1 maps the tapped row
				// to its user.
				i.putExtra("userID", users.get(position - 1).getId());
				i.putExtra("proArea", users.get(position - 1).getProvinceName() + " " + users.get(position - 1).getAreaName());
				startActivity(i);
			}
		});

	}

	private void searchProcess(View view) {
		RelativeLayout search_layout = (RelativeLayout) view.findViewById(R.id.home2_search_layout);

		search_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserLstActivity.this, MainTabActivity.class);
				intent.putExtra("toFlag", 11);
				startActivity(intent);
			}
		});
	}

	private void makeParameterXml() {
		ArrayList<Paramater> params = new ArrayList<Paramater>();

		// For example, areaId 5, provinceId -1 and categoryId 3 produce only the areaId and hyType
		// parameters.
		if (areaId >= 0) {
			Paramater areaIdPara = new Paramater("areaId", areaId + "");
			params.add(areaIdPara);
		}
		if (provinceId >= 0) {
			Paramater provinceIdPara = new Paramater("provinceId", provinceId + "");
			params.add(provinceIdPara);
		}
		if (categoryId >= 0) {
			Paramater categoryIdPara = new Paramater("hyType", categoryId + "");
			params.add(categoryIdPara);
		}
		paramXML = buildXML("user", params);
	}

	private void requestUsers() {
		// Without a network nothing is sent and no progress dialog is shown, so the list keeps its
		// current contents.
		if (JalmetiaUtils.isNetworkConnected(this)) {
			buildProgrssDialog(null, "加载中...");
			UserLst.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			// The page number travels in the query string, and the filters travel in the posted
			// XML body.
			String url = buildUrl("/service/usr/qcomlstp.xml", "page=" + pages);
			HttpTask task = new HttpTask(url, paramXML, mHandler, 0);
			task.start();
		}
	}

	public class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null body stands for a failed request; parse errors and any other exceptions land
			// in the catch and show the same toast.
			String resource = (String) msg.obj;
			int what = msg.what;
			Serializer serializer = new Persister();
			try {
				hideProgressDialog();
				if (resource == null) {

					showToast("网络状态不佳，请重试");
				} else {
					Response response = serializer.read(Response.class, resource);
					switch (what) {
					case 0:
						total = response.getPage().getTotal();

						// A total of zero empties the list and shows the no-data image in its
						// place.
						if (total == 0) {
							users.removeAll(users);
							UserLst.setVisibility(View.GONE);
							noData.setVisibility(View.VISIBLE);
						} else {
							ArrayList<User> tmpLst = response.getUsers();

							// 刷新数据
							if (tmpLst != null && tmpLst.size() > 0) {
								// Page 1 builds a fresh adapter over users. Later pages append to
								// users and only notify the existing adapter, which therefore has
								// to come from an earlier page-1 reply.
								if (pages == 1) {
									users.removeAll(users);
									users.addAll(tmpLst);
									userAdapter = new HomeUserAdapter(UserLstActivity.this, users);
									UserLst.setAdapter(userAdapter);

								} else {

									users.addAll(tmpLst);
									userAdapter.notifyDataSetChanged();
								}
							} else {
								// An empty later page means the end of the data, so the footer
								// goes away; pages keeps its increased value.
								if (pages != 1) {
									UserLst.removeFooterView(loadingView);
									Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
								}
							}
							// Records the filters this reply answered, so the region dialog can
							// tell whether anything changed.
							preAreaId = areaId;
							preProvinceId = provinceId;
							preCategoryId = categoryId;

						}
						break;

					default:
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				showToast("网络状态不佳，请重试");
			}

		}
	}

	private class dialogOnclickLisener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Ignores the button while a wheel is still scrolling, because the ids are only final
			// once the scroll-finished listeners have run.
			if (which == DialogInterface.BUTTON_POSITIVE && proScrolling == false && cityScrolling == false) {
				// Asks for data only when a filter differs from the last loaded reply; otherwise
				// confirming leaves the list as it is.
				if ((preAreaId != areaId) || (preCategoryId != categoryId) || (preProvinceId != provinceId)) {

					makeParameterXml();
					// makeParameterXml does not read pages, so resetting it after building the XML
					// still sends page 1.
					pages = 1;
					requestUsers();

					categoryClick = false;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_title_left:
			backHome();
			break;
		case R.id.home_title_right:
			LayoutInflater inflater = getLayoutInflater();
			// Each press builds a new wheel layout and new listeners, so the wheels never carry
			// state from an earlier dialog.
			View layout = inflater.inflate(R.layout.cities_layout, (ViewGroup) findViewById(R.id.dialog));
			pro = (WheelView) layout.findViewById(R.id.city1);
			city = (WheelView) layout.findViewById(R.id.city2);
			city.setVisibility(View.VISIBLE);

			city.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
					cityScrolling = true;
					// Locks the province wheel while the city wheel moves, so the two selections
					// cannot change at the same time.
					pro.setEnabled(false);
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					cityScrolling = false;
					pro.setEnabled(true);
					// Every city and province name must have an entry in proCityBean, because the
					// looked-up Integer is unboxed into an int.
					curCityName = data.get(curProName).get(city.getCurrentItem());
					areaId = proCityBean.get(curCityName);
				}
			});

			city.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Changes fired during a scroll are skipped; the scroll-finished listener then
					// reads the final item once.
					if (!cityScrolling) {
						curCityName = data.get(curProName).get(city.getCurrentItem());
						areaId = proCityBean.get(curCityName);
					}
				}
			});

			int len = pros.size();
			pro.setViewAdapter(new ArrayWheelAdapter<String>(this, pros.toArray()));

			pro.addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingStarted(WheelView wheel) {
					proScrolling = true;
					city.setEnabled(false);
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					proScrolling = false;
					city.setEnabled(true);
					// A new province swaps the city wheel's items for that province's cities, sets
					// both ids, and moves the city wheel back to its first entry.
					city.setViewAdapter(new ArrayWheelAdapter<String>(UserLstActivity.this, data.get(pros.get(pro.getCurrentItem())).toArray()));
					curProName = pros.get(pro.getCurrentItem());
					provinceId = proCityBean.get(curProName);
					curCityName = data.get(curProName).get(city.getCurrentItem());
					areaId = proCityBean.get(curCityName);
					city.setCurrentItem(0);
				}
			});

			pro.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if (!proScrolling) {
						city.setViewAdapter(new ArrayWheelAdapter<String>(UserLstActivity.this, data.get(pros.get(pro.getCurrentItem())).toArray()));
						curProName = pros.get(pro.getCurrentItem());
						provinceId = proCityBean.get(curProName);
						curCityName = data.get(curProName).get(city.getCurrentItem());
						areaId = proCityBean.get(curCityName);
						city.setCurrentItem(0);
					}
				}
			});

			// The wheels open on the first province and its first city.
			pro.setCurrentItem(0);
			curProName = pros.get(pro.getCurrentItem());
			city.setViewAdapter(new ArrayWheelAdapter<String>(this, data.get(pros.get(pro.getCurrentItem())).toArray()));
			city.setCurrentItem(0);
			// Keeps the ids of the listed region, then clears both, so the dialog starts with no
			// region filter until a wheel sets one.
			final int shownProvinceId = provinceId;
			final int shownAreaId = areaId;
			provinceId = -1;
			areaId = -1;

			new AlertDialog.Builder(this).setTitle("请选择").setView(layout).setPositiveButton("确定", new dialogOnclickLisener())
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Backed out without 确定: the shown list's region stays the filter.
							provinceId = shownProvinceId;
							areaId = shownAreaId;
						}
					}).show();

			break;
		default:
			break;
		}
	}

	/**
	 * Returns true as soon as any industry has id -1, and false for an empty list.
	 */
	public boolean containIndustry() {
		for (Industry in : industries) {
			if (in.getId() == -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 监听退出键
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks before leaving the app, and is consumed, so the tab host does not also handle
		// it under the exit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		// Repeated back events are consumed too but open no second dialog.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	/**
	 * Exit prompt; 确认 calls app.exit, and 取消 only closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("退出提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				app.exit();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		// Drops references to lists, adapters and views. Clearing the ImageLoader memory cache
		// affects the whole process, because the loader is a singleton.
		UserLst = null;
		users = null;
		industries = null;
		home_infocate_gridview = null;
		adapter = null;
		userAdapter = null;
		data = null;
		pros = null;
		proCityBean = null;
		ImageLoader.getInstance().clearMemoryCache();
		Log.d("activity", "users-destroy");
		super.onDestroy();
	}

}
