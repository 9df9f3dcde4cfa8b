/*
 * Shows a paged list of one member's buy or supply entries, chosen by the "datetype" and
 * "memberId" intent extras. process builds the XML request body once, then workThread starts an
 * HttpTask for page 1. Every response arrives in TaskHandler, which parses it, builds the adapter
 * on page 1 or appends later pages, and advances pages. The scroll listener asks for the next page
 * when the list stops at its footer, guarded by isLoading and isLoadMore. A later page with no
 * entries removes the footer and ends loading, and tapping a row opens its detail screen.
 */
package cn.jalmetia.client3.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.jalmetia.client3.adapter.MySupplyAdapter;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.BuySupply;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 某会员的采购或供应信息列表
 * **/
public class HisSupplybuyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ArrayList<BuySupply> buySupplys = new ArrayList<BuySupply>();
	/**
	 * Next page to request; it starts at 1 and grows only when a response carries a non-null list.
	 */
	private int pages = 1 ;
	// 用来标识是 采购显示还是 供货显示
	private int dataType ;
	/**
	 * Built once in process and reused for every page request; only the URL's page parameter
	 * changes.
	 */
	private String paramXML;
	private TaskHandler myHandler = new TaskHandler();
	private ListView buySupplyLst;
	private int memId;
	/**
	 * Total count from the last response's page info; zero empties the list.
	 */
	public int total;
	protected MySupplyAdapter adapter;
	
	/**
	 * Cleared once a later page comes back empty and never set again, which stops both footer
	 * display and further requests.
	 */
	private boolean isLoadMore = true;
	/** Set while a next page is being fetched, so a second stop at the bottom does not ask for it again. */
	private boolean isLoading;
	//以最后一个可以看见的item 作为参照。如果其==作为值适配器的最后一个。没有数据的时候 =0
	private int lastVisiable;
	private int visibleCount;
	/**
	 * Item count reported by onScroll; it includes the footer view.
	 */
	private int totalCount;
	private View loadingView;

	private RelativeLayout progbar;
	private ImageView noData;
	
	@Override
	protected void findViewById() {
		buySupplyLst =  (ListView) findViewById(R.id.supply_list);
		// 进度条
		progbar = (RelativeLayout) findViewById(R.id.progbar);
		noData = (ImageView) findViewById(R.id.no_data_supply);
	}
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.buy_supply);
		// 参照 历史消息的刷新  加更多
		loadingView = getLayoutInflater().inflate(R.layout.history_message_lv_footer_loading, null);
	}

	@Override
	protected void process() {
		
		setLeftButtonText(getString(R.string.go_home));
		pages = 1;
		// Removing the list from itself empties it.
		buySupplys.removeAll(buySupplys);
		// Both extras default to -1 when missing.
		dataType = getIntent().getIntExtra("datetype", -1);
		memId = getIntent().getIntExtra("memberId", -1);
		// Only 1 selects the buy title and image; any other value, -1 included, selects supply.
		if (dataType == 1) {
			setTitle(getString(R.string.his_buy));
			noData.setImageResource(R.drawable.no_data_buy);
		} else {
			setTitle(getString(R.string.his_supply));
			noData.setImageResource(R.drawable.no_data_supply);
		}
		// paramXML must exist before workThread, since the task sends it as the request body.
		makeParameterXml();
		workThread();
		
		buySupplyLst.addFooterView(loadingView);
		buySupplyLst.setOnCreateContextMenuListener(this);
		buySupplyLst.setOnItemClickListener(this);
		
		buySupplyLst.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目）
		        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
		                adapter != null && lastVisiable == adapter.getCount() && visibleCount < totalCount && isLoadMore && !isLoading) {
		                	isLoading = true;
		                	new HttpTask(buildUrl("/service/buysup/qmybuysuplstp.xml", "page="
		                	+ pages), paramXML, myHandler, 0).start();  
		        }
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				  //计算最后可见条目的索引  
				  lastVisiable = firstVisibleItem + visibleItemCount - 1;
				  //所有的条目等于一页
				  visibleCount = visibleItemCount;
				  totalCount = totalItemCount;
				  //一页的条目小于总数目,说明还没有加载全，继续加载fotter 循环
				  if(visibleCount < totalCount && isLoadMore){
					  loadingView.setVisibility(View.VISIBLE);
				  }else{
					  loadingView.setVisibility(View.GONE);
				  }
			}});
		buySupplyLst.setOnItemClickListener(this);
	}
	
	private void workThread() {
		noData.setVisibility(View.GONE);
		// The progress bar appears only for page 1 with a network connection; the request is sent
		// either way.
		if (pages == 1 && JalmetiaUtils.isNetworkConnected(this)) {
			progbar.setVisibility(View.VISIBLE);
		}
		new HttpTask(buildUrl("/service/buysup/qmybuysuplstp.xml", "page="
				+ pages), paramXML, myHandler, 0).start();
	}
	
	private void makeParameterXml() {
		ArrayList<Paramater> params = new ArrayList<Paramater>();
		Paramater memberIdPara = new Paramater("memberId", memId + "");
		Paramater dateTypePara = new Paramater("dateType", dataType +"");
		params.add(memberIdPara);
		params.add(dateTypePara);
		paramXML = buildXML("buysupply", params);
	}
	
	@Override
	protected void setListener() {
		setLeftButtonListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes buySupplys directly; a tap on the footer (position == size) opens nothing.
		if (position >= buySupplys.size()) {
			return;
		}
		BuySupply item = buySupplys.get(position);
			Intent intent = new Intent(this, SupplyBuyDetialActivity.class);
			intent.putExtra("id", item.getId());
			// The type string is trimmed first because parseInt rejects surrounding spaces.
			intent.putExtra("flag", Integer.parseInt(item.getDateType().trim()));
			intent.putExtra("memberId", item.getMemberId());
			startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.home_title_left:
			finish();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		adapter = null;
		super.onDestroy();
	}

	public class TaskHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cleared for every message, failures included, so a later stop at the bottom can
			// request the page again.
			isLoading = false;
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();
			try {
				// A null body is handled as a network failure.
				if (resource == null) {
					// 如果得到的内容为null 那么认为是获取数据错误 可能是网络数据问题
					progbar.setVisibility(View.GONE);
					showToast("网络状态不佳，请重试");
				} else {
					Response response = serializer.read(Response.class, resource);
					total = response.getPage().getTotal();
					if (total == 0) {
						buySupplys.removeAll(buySupplys);
					}
						ArrayList<BuySupply> tmpLst = response.getBuysupplys();
						if (null != tmpLst) {
							// 第一页的时候
							if (pages == 1) {
								buySupplys.removeAll(buySupplys);
								buySupplys.addAll(tmpLst);
								adapter = new MySupplyAdapter(
										HisSupplybuyActivity.this);
								adapter.setData(buySupplys);
								adapter.setDataType(dataType);
								buySupplyLst.setAdapter(adapter);
							} else {
								// 第n页的时候
								buySupplys.addAll(tmpLst);
								adapter.notifyDataSetChanged();
							}
							// pages advances only here, so a failed or unparsable response leaves
							// the same page to be asked for again.
							pages += 1;
						} else {
							if (pages == 1) {
								noData.setVisibility(View.VISIBLE);
							}
							buySupplys.remove(buySupplys);
							if (null != adapter) {
								adapter.notifyDataSetChanged();
							}
							// The end of the data is only declared past page 1; an empty page 1
							// shows the no-data image instead.
							if (pages != 1) {
								loadingView.setVisibility(View.GONE);
								buySupplyLst.removeFooterView(loadingView);
								// 访问服务器到底了 开关关闭 不再加载
								isLoadMore = false;
							}
						}
						progbar.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				progbar.setVisibility(View.GONE);
				showToast("网络状态不佳，请重试");
			}
		}
	}
	
}
