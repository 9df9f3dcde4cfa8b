/*
 * Lists information items page by page, filtered by a row of category tabs drawn from the local
 * category database. The tabs form a tree walked one level at a time: a tab with children replaces
 * the row with itself followed by its children, the stack remembers which tab each level was
 * entered from, and tapping the first tab goes back up. Every change rebuilds the request XML with
 * makeParameterXml and then calls requestInfo, and TaskHandler uses the reply to replace or extend
 * infos depending on pages. The header opens search through the main tab screen, and the footer
 * asks for the next page.
 */
package cn.jalmetia.client3.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jalmetia.client3.adapter.HomeGalleryAdapter;
import cn.jalmetia.client3.adapter.HomeHotInfosAdapter;
import cn.jalmetia.client3.custom.NoScrollGridView;
import cn.jalmetia.client3.custom.WheelView;
import cn.jalmetia.client3.database.InfoCateDaoUtil;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.Category;
import cn.jalmetia.client3.simplebean.Information;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.utils.DensityUtil;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Stack;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class InformationLstActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView infoLst;
	private RelativeLayout search_layout;
	private View searchView;
	/**
	 * Tabs shown in the grid; index 0 is either the synthetic all entry with id -1 or, after
	 * drilling down, the parent whose children follow it.
	 */
	public LinkedList<Category> categories = new LinkedList<Category>();
	private HomeHotInfosAdapter adapter;
	/**
	 * Loaded items in list order; the list's header view shifts list positions by one.
	 */
	private LinkedList<Information> infos = new LinkedList<Information>();
	private TaskHandler mHandler = new TaskHandler();
	public WheelView category;
	private NoScrollGridView home_infocate_gridview;
	private ImageView noData;
	private String paramXML;
	private ImageView home_gallery_right;
	private HomeGalleryAdapter galleryAdapter;
	/**
	 * Index highlighted when setAdapter builds a new grid adapter.
	 */
	private int select;
	private View loadingView;
	/**
	 * Positions of the tabs drilled into, one per level, popped when index 0 is tapped to go back
	 * up.
	 */
	private Stack<Integer> stack = new Stack<Integer>();
	private InfoCateDaoUtil infoCateDaoUtil;
	/**
	 * 1-based page number sent in the query string; page 1 replaces the list, higher pages append
	 * to it.
	 */
	private int pages = 1;
	private boolean cityScrolling = false;
	/**
	 * -1 means all categories and leaves categoryId out of the request.
	 */
	private int categoryId = -1;
	/**
	 * Category of the last reply with a non-zero total; the dialog listener compares it to skip a
	 * repeated load.
	 */
	private int preCategoryId = -1;
	private boolean categoryClick = false;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_infos_list);
	}

	@Override
	protected void findViewById() {
		infoLst = (ListView) findViewById(R.id.infos_listview);
		loadingView = this.getLayoutInflater().inflate(R.layout.load_more,
				null);
		noData = (ImageView) this.findViewById(R.id.no_data_supply);
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
		loadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The next page uses the current category, and the results are appended to the
				// list. Offline nothing is sent, so the page number stays.
				if (JalmetiaUtils.isNetworkConnected(InformationLstActivity.this)) {
					pages++;
				}
				makeParameterXml();
				requestInfo();
			}
		});
	}

	@Override
	protected void process() {
		infoCateDaoUtil = new InfoCateDaoUtil(this);
		int position = this.getIntent().getIntExtra("position", 0);
		titleProcess();
		searchView = View.inflate(context, R.layout.logo_search, null);
		// The search header is added before any adapter is set; the item listener below treats
		// position 0 as this header.
		infoLst.addHeaderView(searchView);
		searchProcess(searchView);
		galleryProcess(position);
		infoLst.addFooterView(loadingView);
		infoLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(InformationLstActivity.this,
						InfoDetailActivity.class);

				if (position == 0) {
					return;
				}
				// Item i sits at list position i + 1 because of the header.
				i.putExtra("infoId", infos.get(position - 1).getId());

				startActivity(i);
			}
		});
	}

	private void galleryProcess(int position) {

		RelativeLayout home_gallery_layout = (RelativeLayout) findViewById(R.id.home_gallery_layout);
		home_gallery_layout.setVisibility(View.VISIBLE);
		home_infocate_gridview = (NoScrollGridView) findViewById(R.id.home_info_gridview);

		home_gallery_right = (ImageView) findViewById(R.id.home_gallery_right);
		// Top-level categories have parent id "0"; with the all entry put in front, intent
		// position p picks database category p - 1, so position 2 picks the second one.
		categories = infoCateDaoUtil.getInfoCateByParentId("0");
		Category parentCate = new Category();
		parentCate.setCatName("全部");
		parentCate.setId(-1);
		categories.addFirst(parentCate);
		Category category = categories.get(position);
		categoryId = category.getId();
		if (position == 0) {
			select = 0;
		} else {
			LinkedList<Category> tempCategories = infoCateDaoUtil
					.getInfoCateByParentId(categoryId + "");
			// A leaf is highlighted in place; a category with children replaces the tabs with
			// itself followed by its children, and its position is pushed so going back can
			// highlight it again.
			if (tempCategories.size() == 0) {
				select = position;
			} else {
				stack.push(position);
				categories.removeAll(categories);
				categories.addAll(tempCategories);
				categories.addFirst(category);
				select = 0;
			}
		}
		this.setAdapter(categories);
		makeParameterXml();
		requestInfo();
		home_infocate_gridview
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Category cate = categories.get(position);
				categoryId = cate.getId();
				LinkedList<Category> tempCategories;
				// Index 0 with id -1 is the all entry: only the highlight moves, and the load
				// below runs without a category.
				if (position == 0 && categoryId == -1) {

					galleryAdapter.setSelectIndex(0);
					galleryAdapter.notifyDataSetChanged();

				} else if (position == 0 && categoryId != -1) {
					// Index 0 with a real id is the current parent: going up restores the pushed
					// highlight and lists its siblings with their own parent in front, or the all
					// entry when the database has no such parent.
					select = stack.pop();
					categoryId = cate.getParentId();
					Category parentCate = infoCateDaoUtil
							.getInfoCateById(categoryId + "");
					tempCategories = infoCateDaoUtil
							.getInfoCateByParentId(categoryId + "");
					// The category left stays selected one level up, and its news are loaded.
					categoryId = cate.getId();
					if (parentCate == null) {
						parentCate = new Category();
						parentCate.setCatName("全部");
						parentCate.setId(-1);
					}
					tempCategories.addFirst(parentCate);
					categories.removeAll(categories);
					categories.addAll(tempCategories);
					setAdapter(categories);

				} else {
					// Any other tab descends when it has children, and otherwise only moves the
					// highlight.
					tempCategories = infoCateDaoUtil
							.getInfoCateByParentId(categoryId + "");
					if (tempCategories.size() == 0) {
						galleryAdapter.setSelectIndex(position);
						galleryAdapter.notifyDataSetChanged();
					} else {
						stack.push(position);
						categories.removeAll(categories);
						categories.addAll(tempCategories);
						categories.addFirst(cate);
						select = 0;
						setAdapter(categories);
					}

				}
				// The footer is removed after an empty later page, so footer and header are
				// re-added when missing before the new category loads.
				if (infoLst.getFooterViewsCount() == 0) {

					infoLst.addFooterView(loadingView);
				}
				if (infoLst.getHeaderViewsCount() == 0) {

					infoLst.addHeaderView(searchView);
				}

				// A tab change always restarts at page 1, so the reply replaces the list.
				pages = 1;
				makeParameterXml();
				requestInfo();
			}
		});

	}

	private void setAdapter(LinkedList<Category> tempCategories) {
		// Each tab is 80 dp wide and the grid as wide as all tabs; the right arrow shows when that
		// exceeds the screen, e.g. 5 tabs at 160 px make 800 px, wider than a 720 px screen.
		int item_width = DensityUtil.dip2px(this, 80);
		int size = categories.size();
		home_infocate_gridview.setNumColumns(categories.size());
		home_infocate_gridview.setColumnWidth(item_width);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				size * item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
		home_infocate_gridview.setLayoutParams(params);
		if (categories.size() * item_width > PrefHelper.getScreenWidth(this)) {
			home_gallery_right.setVisibility(View.VISIBLE);
		} else {
			home_gallery_right.setVisibility(View.GONE);
		}
		// A new adapter is built on each call, so the current select value becomes the highlight.
		galleryAdapter = new HomeGalleryAdapter(getBaseContext(), categories);
		galleryAdapter.setSelectIndex(select);
		home_infocate_gridview.setAdapter(galleryAdapter);
	}

	private void titleProcess() {
		setTitle(getString(R.string.infolist));
		setLeftButtonText("");
	}

	/**
	 * 处理搜索框
	 * 
	 * @param view
	 */
	private void searchProcess(View view) {
		search_layout = (RelativeLayout) view
				.findViewById(R.id.home2_search_layout);
		search_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(InformationLstActivity.this,
						MainTabActivity.class);
				intent.putExtra("toFlag", 11);
				startActivity(intent);
			}
		});
	}

	/**
	 * 封装请求参数
	 */
	private void makeParameterXml() {
		ArrayList<Paramater> Params = new ArrayList<Paramater>();

		// Only a real category id adds a parameter; with -1 the information element is built from
		// an empty list.
		if (categoryId >= 0) {
			Paramater categoryIdPara = new Paramater("categoryId", this.categoryId
					+ "");
			Params.add(categoryIdPara);
		}
		paramXML = buildXML("information", Params);
	}

	/**
	 * 请求信息
	 */
	private void requestInfo() {
		// Offline nothing is sent and no dialog shows, so the list stays as it was.
		if (JalmetiaUtils.isNetworkConnected(this)) {
			this.buildProgrssDialog(null, "加载中...");
			infoLst.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			new HttpTask(buildUrl("/service/infrm/v1002/qinfrmlstp.xml", "page="
					+ pages), paramXML, mHandler, 0).start();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.home_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	public class TaskHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();
			int what = msg.what;
			try {
				// The dialog is hidden first, for every reply including a null one.
				hideProgressDialog();
				if (resource == null) {
					showToast("网络状态不佳，请重试");
				} else {
					Response response = serializer.read(Response.class, resource);
					switch (what) {
					case 0:
						int total = response.getPage().getTotal();
						// A zero total clears the items and shows the no-data image; the break
						// skips the preCategoryId update below.
						if (total == 0) {
							infos.removeAll(infos);
							infoLst.setVisibility(View.GONE);
							noData.setVisibility(View.VISIBLE);
							break;
						} else {
							ArrayList<Information> tmpLst = response
									.getInformations();
							
							// An empty later page marks the end, so the footer is dropped until a
							// tab change re-adds it; an empty first page with a non-zero total
							// leaves the list unchanged.
							if (tmpLst == null || tmpLst.size() <= 0) {
								if (pages != 1) {
									infoLst.removeFooterView(loadingView);
									Toast.makeText(context, "没有更多数据",
											Toast.LENGTH_SHORT).show();
								}
							} else if (pages == 1) {
								infos.removeAll(infos);
								infos.addAll(tmpLst);
								adapter = new HomeHotInfosAdapter(
										InformationLstActivity.this, infos);
								infoLst.setAdapter(adapter);
							} else {
								infos.addAll(tmpLst);
								adapter.notifyDataSetChanged();
							}
						}
						preCategoryId = categoryId;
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

		/**
		 * Walks nested category lists depth first, appending to categories only entries without a
		 * sub-list.
		 */
		private void makeCategories(ArrayList<Category> tmp) {
			for (int i = 0; i < tmp.size(); i++) {
				if (tmp.get(i).getCategories() != null) {
					makeCategories(tmp.get(i).getCategories());
				} else {
					categories.add(tmp.get(i));
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Fields are dropped and both views' adapters cleared before the image loader's memory
		// cache is emptied.
		categories = null;
		infos = null;
		home_infocate_gridview.setAdapter(null);
		infoLst.setAdapter(null);
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, finishes; repeated events go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {// 按下的如果是BACK，同时没有重复
			adapter = null;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class dialogOnclickLisener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {

				// With the positive button and no scrolling, a choice equal to the last loaded
				// category does nothing; otherwise the parameters are rebuilt and page 1 is
				// requested.
				if (!cityScrolling) {
					System.out.println("2    onClick");
					categoryClick = false;
					if (preCategoryId == categoryId) {

						return;

					}
					makeParameterXml();
					pages = 1;
					requestInfo();
				}

			}
			System.out.println("2    onClick");
			// categoryClick ends false on every path, since it is also reset before the early
			// return above.
			categoryClick = false;

		}

	}

}
