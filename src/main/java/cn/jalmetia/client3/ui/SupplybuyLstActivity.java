/*
 * Shows a paged list of buy or supply posts, chosen by the "datetype" extra, with a search header
 * and a one-row industry filter strip above it. process() sets up the header, filter grid and
 * footer. makeParameterXml() then turns dateType and any non-negative area, province or category
 * id into parameter XML, and workThread() posts it with the current page number on a background
 * HttpTask. TaskHandler parses the reply with Simple XML and either replaces the list on page 1,
 * appends to it on later pages, or shows the no-data image. The tap handlers and TaskHandler share
 * pages, categoryId and supplys, so the page and filters must be set before makeParameterXml() and
 * workThread() run.
 */
package cn.jalmetia.client3.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jalmetia.client3.adapter.HomeGalleryUsersAdapter;
import cn.jalmetia.client3.adapter.MySupplyAdapter;
import cn.jalmetia.client3.custom.NoScrollGridView;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.BuySupply;
import cn.jalmetia.client3.simplebean.Industry;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.utils.DensityUtil;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * setListener() and process() both use loadingView, so loadLayout() must have run before either of
 * them.
 */
public class SupplybuyLstActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button buy, supply;
	private ImageView noData;

	/** 供求列表 */
	private ArrayList<BuySupply> supplys = new ArrayList<BuySupply>();
	private MySupplyAdapter adapter;
	private ListView supplyBuyList;
	private LinkedList<Industry> industries = new LinkedList<Industry>();
	private Handler mHandler = new TaskHandler();

	/**
	 * Total record count from the reply's page element; only zero versus non-zero changes what is
	 * shown.
	 */
	private int total;

	/**
	 * Built by makeParameterXml() and read by workThread(), so it must be rebuilt after any filter
	 * change or the request still carries the old filters.
	 */
	private String paramXML;

	private NoScrollGridView home_infocate_gridview;
	private HomeGalleryUsersAdapter galleryAdapter;

	/**
	 * 1 selects the buy list; any other value, including the default -1 when the extra is missing,
	 * selects the supply list. It is also sent unchanged as the dateType parameter.
	 */
	private int dateType;
	private ImageView home_gallery_right;
	/**
	 * One-based page sent as the "page=" query. A category tap resets it to 1, and each footer tap
	 * raises it by one while online.
	 */
	private int pages = 1;
	/**
	 * -1 means no filter: makeParameterXml() only sends ids that are >= 0. The pre* fields copy
	 * the current filters after each reply with a non-zero total.
	 */
	private int areaId = -1;
	private int preAreaId = -1;
	private int provinceId = -1;
	private int preProvinceId = -1;
	private int categoryId = -1;
	private int preCategoryId = -1;
	/**
	 * "Load more" footer row. It is removed when a later page comes back empty and is added again
	 * on a category tap.
	 */
	private View loadingView;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_buy_supply_list);
		loadingView = getLayoutInflater().inflate(R.layout.load_more, null);
	}

	@Override
	protected void findViewById() {
		buy = (Button) findViewById(R.id.home_buy_button);
		buy.setText(R.string.block_name03);
		supply = (Button) findViewById(R.id.home_supply_button);
		supply.setText(R.string.block_name02);

		supplyBuyList = (ListView) findViewById(R.id.supply_listview);
		noData = (ImageView) findViewById(R.id.no_data_supply);

	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this); // 设置返回按钮监听

		loadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap on the footer asks for the next page with the current filters. The
				// handler appends that page to supplys instead of replacing it. Offline nothing is
				// sent, so the page number stays.
				if (JalmetiaUtils.isNetworkConnected(SupplybuyLstActivity.this)) {
					pages++;
				}
				makeParameterXml();
				workThread();
			}
		});
	}

	@Override
	protected void process() {
		titleProcess(); // 标题处理
		View searchView = View.inflate(context, R.layout.logo_search, null);
		// The header is added before any adapter exists, since the adapter is only created in
		// TaskHandler. It becomes row 0, which onItemClick skips.
		supplyBuyList.addHeaderView(searchView);
		searchProcess(searchView);
		galleryProcess(); // 行业分类处理
		supplyBuyList.setOnItemClickListener(this);
		supplyBuyList.addFooterView(loadingView);

		// The first request is page 1 with only dateType, because area, province and category all
		// start at -1.
		makeParameterXml(); // 制作xml参数
		workThread(); // 线程处理
	}

	private void titleProcess() {
		dateType = getIntent().getIntExtra("datetype", -1);

		// dateType为1时显示求购列表
		if (dateType == 1) {
			setTitle(getResources().getString(R.string.buylist));
			supply.setBackgroundResource(R.drawable.supply_normal);
			buy.setBackgroundResource(R.drawable.buy_pressed);
			// Only the button for the other list gets a listener, so tapping the current list's
			// button does nothing.
			supply.setOnClickListener(this);
			noData.setImageResource(R.drawable.no_data_buy);
		} else { // 否则显示供应列表
			setTitle(getResources().getString(R.string.supplylist));
			supply.setBackgroundResource(R.drawable.supply_pressed);
			buy.setBackgroundResource(R.drawable.buy_normal);
			buy.setOnClickListener(this);
			noData.setImageResource(R.drawable.no_data_supply);
		}
	}

	// 搜索处理
	private void searchProcess(View view) {

		RelativeLayout search_layout = (RelativeLayout) view
				.findViewById(R.id.home2_search_layout);

		search_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SupplybuyLstActivity.this,
						MainTabActivity.class);
				intent.putExtra("toFlag", 11);
				startActivity(intent);
			}
		});
	}

	// 行业分类gallery处理
	private void galleryProcess() {
		home_infocate_gridview = (NoScrollGridView) findViewById(R.id.home_info_gridview);

		// 获取行业分类数据
		industries.removeAll(industries);
		industries = app.getIndustries();

		// The check looks for id -1, so the "全部" entry is inserted at most once. Its id -1 later
		// clears the category filter when tapped.
		if (!containIndustry()) {
			Industry in = new Industry();
			in.setCategory("全部");
			in.setId(-1);
			industries.addFirst(in);
		}

		// One column per industry, so the grid is always a single row whose width is count × 80dp.
		home_infocate_gridview.setNumColumns(industries.size());

		// 每个item的宽度
		int itemWidth = DensityUtil.dip2px(this, 80);
		home_infocate_gridview.setColumnWidth(itemWidth); // 设置列表项宽
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(industries.size()
				* itemWidth, 100); // 设置布局

		home_infocate_gridview.setLayoutParams(params); // 设置布局
		home_gallery_right = (ImageView) findViewById(R.id.home_gallery_right);
		// 判断超出屏幕才显示
		int screenWidth = PrefHelper.getScreenWidth(this);
		// For example, with 6 industries at density 2, itemWidth is 160px and the row is 960px, so
		// the right arrow shows on any screen narrower than 960px.
		if ((industries.size() * itemWidth) > screenWidth) {
			home_gallery_right.setVisibility(View.VISIBLE);
		} else {
			home_gallery_right.setVisibility(View.GONE);
		}

		galleryAdapter = new HomeGalleryUsersAdapter(this, industries);
		home_infocate_gridview.setAdapter(galleryAdapter);
		home_infocate_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A new category starts again from page 1, and the footer comes back if an earlier
				// empty page removed it.
				pages = 1;
				if (supplyBuyList.getFooterViewsCount() == 0) {
					supplyBuyList.addFooterView(loadingView);
				}
				// Tapping "全部" sets -1, so categoryIds is left out of the next request.
				categoryId = industries.get(position).getId();

				galleryAdapter.setSelectIndex(position);
				galleryAdapter.notifyDataSetChanged();

				makeParameterXml();
				workThread();
			}
		});
	}

	/**
	 * For example, dateType 1 with categoryId 5 and no area or province gives just dateType=1 and
	 * categoryIds=5, wrapped under the name "buysupply".
	 */
	private void makeParameterXml() {
		ArrayList<Paramater> paramater = new ArrayList<Paramater>();
		Paramater dateTypePara = new Paramater("dateType",
				dateType + "");
		paramater.add(dateTypePara);
		if (areaId >= 0) {
			Paramater areaIdPara = new Paramater("areaId",
					areaId + "");
			paramater.add(areaIdPara);
		}
		if (provinceId >= 0) {
			Paramater provinceIdPara = new Paramater("provinceId",
					provinceId + "");
			paramater.add(provinceIdPara);
		}
		if (categoryId >= 0) {
			Paramater categoryIdPara = new Paramater("categoryIds",
					categoryId + "");
			paramater.add(categoryIdPara);
		}
		paramXML = buildXML("buysupply", paramater);
	}

	// 线程
	private void workThread() {

		// With no network, nothing is requested and no progress dialog is shown.
		if (JalmetiaUtils.isNetworkConnected(this)) {
			buildProgrssDialog(null, "加载中...");
			// The list is shown again in case an earlier zero-total reply hid it behind the
			// no-data image.
			supplyBuyList.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			HttpTask ht = new HttpTask(buildUrl(
					"/service/buysup/qbuysuplstp.xml", "page=" + pages),
					paramXML, mHandler, 0);
			ht.start();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home_supply_button:
			intent.setClass(SupplybuyLstActivity.this, MainTabActivity.class);
			intent.putExtra("toFlag", 1);
			startActivity(intent);
			break;
		case R.id.home_buy_button:
			intent.setClass(SupplybuyLstActivity.this, MainTabActivity.class);
			intent.putExtra("toFlag", 2);
			startActivity(intent);
			break;
		case R.id.home_title_left:
			super.backHome();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the search header added in process(), so list rows are offset by one from
		// supplys; the footer row would index past the end of supplys. The header opens nothing.
		if (position == 0) {
			return;
		}
		BuySupply mem = supplys.get(position - 1);
		Intent intent = new Intent(SupplybuyLstActivity.this,
				SupplyBuyDetialActivity.class);
		intent.putExtra("id", mem.getId());
		// The item's dateType text is trimmed and parsed to an int, which becomes the detail
		// screen's flag.
		intent.putExtra("flag", Integer.parseInt(mem.getDateType().trim()));
		intent.putExtra("memberId", mem.getMemberId());
		startActivity(intent);

	}

	/**
	 * Returns true as soon as any industry has id -1, the id used for the "全部" entry.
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
	 * mHandler is created with the activity, so its messages run on the main thread and may touch
	 * views. msg.obj carries the reply text, and null is treated as a failed request.
	 */
	public class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String resource = (String) msg.obj;
			Serializer serializer = new Persister();
			int what = msg.what;
			Response response;
			try {
				// The dialog is hidden first so that it closes on every path, including the parse
				// failures caught below.
				hideProgressDialog();
				if (resource == null) {
					showToast("网络状态不佳，请重试");
				} else {
					response = serializer.read(Response.class, resource);
					switch (what) {
					case 0:
						total = response.getPage().getTotal();
						// A zero total clears and hides the list whatever page was requested.
						if (total == 0)// 如无数据
						{
							supplys.removeAll(supplys);
							supplyBuyList.setVisibility(View.GONE);
							noData.setVisibility(View.VISIBLE);
						} else {
							ArrayList<BuySupply> tmpLst = response
									.getBuysupplys();
							if (null != tmpLst && tmpLst.size() > 0) {
								// Page 1 replaces the list and installs a fresh adapter. Later
								// pages append to supplys and refresh the adapter created by an
								// earlier page-1 reply.
								if (pages == 1) {
									supplys.removeAll(supplys);
									supplys.addAll(tmpLst);

									adapter = new MySupplyAdapter(context);
									adapter.setData(supplys);
									adapter.setDataType(dateType);
									supplyBuyList.setAdapter(adapter);

								} else {
									supplys.addAll(tmpLst);
									adapter.notifyDataSetChanged();
								}

							} else {
								// An empty later page means the end of the data, so the footer is
								// removed. An empty page 1 with a non-zero total changes nothing.
								if(pages!=1){
									supplyBuyList.removeFooterView(loadingView);
									Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
								}
							}
							preAreaId = areaId;
							preProvinceId = provinceId;
							preCategoryId = categoryId;
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("网络状态不佳，请重试");
			}
		}
	}
	
	/**
	 * Confirming calls app.exit(); cancelling only closes the dialog.
	 */
	protected void dialog(){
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

		// Repeated key events are ignored, so holding Back opens the exit dialog only once.
		// Back is consumed, so the tab host does not also handle it under the exit dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			dialog();
		}
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	protected void onDestroy() {
		// This clears ImageLoader's shared memory cache, not only the images from this screen.
		ImageLoader.getInstance().clearMemoryCache();		
		supplys = null;
		industries = null;
		supplyBuyList = null;
		home_infocate_gridview = null;
		galleryAdapter = null;
		adapter = null;
		Log.d("activity", "supplybuy-destroy");
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.d("activity", "supplybuy-stop");
		super.onStop();
	}
	
	
}
