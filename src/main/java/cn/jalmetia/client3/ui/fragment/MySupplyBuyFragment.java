/*
 * Lists the member's own posts page by page and routes to the publish, edit or inquiry fragment.
 * process builds the request XML once from the stored user_id and the flag, keeps it in paramXML,
 * and fetches page 1. The scroll listener reuses that XML for later pages. TaskHandler appends
 * each page to buySupplys, which the adapter shares, advances pages, and recomputes isLoadMore.
 * The scroll listener clears isLoadMore before each request and only the handler sets it again, so
 * scrolling cannot start a second page until a reply arrives. The empty-state image is shown
 * whenever the list ends up empty.
 */
package cn.jalmetia.client3.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jalmetia.client3.adapter.MySupplyAdapter;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.BuySupply;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 我的供应 / 我的求购：flag 0 供应，1 求购。
 * 右上角发布；点击一条信息可编辑或查看它的咨询。
 */
public class MySupplyBuyFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private FragmentActivity parentActivity;
	private ListView supplyList;
	private ImageView noData;
	private MySupplyAdapter adapter;
	/**
	 * The same list instance the adapter was given, so changes appear after notifyDataSetChanged.
	 */
	private ArrayList<BuySupply> buySupplys = new ArrayList<BuySupply>();
	/**
	 * Built once in process and sent unchanged with every page request. Only the page query
	 * changes.
	 */
	private String paramXML;
	/**
	 * Next page to request. It starts at 1 and advances only when a reply carries items.
	 */
	private int pages = 1;
	/**
	 * True while fewer items are loaded than the server's total. It gates the scroll-triggered
	 * request.
	 */
	private boolean isLoadMore;
	private Handler mHandler = new TaskHandler();

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.mysupply, container, false);
		return v;
	}

	@Override
	protected void loadLayout() {
	}

	@Override
	protected void findViewById(View view) {
		supplyList = (ListView) view.findViewById(R.id.supply_list);
		noData = (ImageView) view.findViewById(R.id.no_data_buy);
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
		setRightButtonListener(this);
		supplyList.setOnItemClickListener(this);
		// 滑到底部后加载下一页
		supplyList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last loaded item visible. For example,
				// with 20 items loaded the last visible position must be 19.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLoadMore
						&& view.getLastVisiblePosition() == buySupplys.size() - 1) {
					// Cleared before the request, so further idle events at the bottom do not send
					// the same page again.
					isLoadMore = false;
					new HttpTask(buildUrl("/service/buysup/qmybuysuplstp.xml", "page=" + pages),
							paramXML, mHandler, 0).start();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	@Override
	protected void process() {
		parentActivity = getActivity();
		if (getFlag() == 0) {
			setTitle("我的供应");
			noData.setImageResource(R.drawable.no_data_supply);
		} else {
			setTitle("我的求购");
			noData.setImageResource(R.drawable.no_data_buy);
		}
		setLeftButtonText(parentActivity.getString(R.string.back));
		setRightButtonText("发布");

		adapter = new MySupplyAdapter(parentActivity);
		adapter.setDataType(getFlag());
		adapter.setData(buySupplys);
		supplyList.setAdapter(adapter);

		ArrayList<Paramater> params = new ArrayList<Paramater>();
		// A missing user_id is sent as 0.
		params.add(new Paramater("memberId", SharedPrefHelper.getInt("user_id", 0) + ""));
		params.add(new Paramater("dateType", getFlag() + ""));
		paramXML = buildXML("buysupply", params);
		// Resetting to 1 makes the handler clear the list before adding, so a second process call
		// does not duplicate items.
		pages = 1;
		new HttpTask(buildUrl("/service/buysup/qmybuysuplstp.xml", "page=" + pages), paramXML,
				mHandler, 0).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_title_left:
			// Removes this fragment and then pops the back stack to return to the previous screen.
			getFragmentManager().beginTransaction().remove(this).commit();
			getFragmentManager().popBackStack();
			break;
		case R.id.home_title_right:// 发布
			PublishSupplyBuyFragment publishFragment = new PublishSupplyBuyFragment();
			publishFragment.setFlag(getFlag());
			setFragment(R.id.usercenter_parent_fragment, "mysupply", publishFragment);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes buySupplys directly.
		final BuySupply item = buySupplys.get(position);
		new AlertDialog.Builder(parentActivity).setTitle(item.getTitle())
				.setItems(new String[] { "编辑", "查看咨询" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dialog index 0 opens the editor. Any other index opens the inquiries.
						if (which == 0) {// 编辑
							EditSupplyBuyFragment editFragment = new EditSupplyBuyFragment();
							editFragment.setItemId(item.getId());
							editFragment.setCatggory(item.getCategoryName());
							editFragment.setFlag(getFlag());
							setFragment(R.id.usercenter_parent_fragment, "mysupply", editFragment);
						} else {// 咨询
							SupplyBuyAdviceFragment adviceFragment = new SupplyBuyAdviceFragment();
							adviceFragment.setItemId(item.getId());
							adviceFragment.setItemTitle(item.getTitle());
							// The inquiry fragment gets the flag twice: as type text ("0" or "1")
							// and as its flag.
							adviceFragment.setType(String.valueOf(getFlag()));
							adviceFragment.setFlag(getFlag());
							setFragment(R.id.usercenter_parent_fragment, "mysupply", adviceFragment);
						}
					}
				}).show();
	}

	public class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();
			// A null reply means the request failed. The list and isLoadMore are left as they
			// were.
			if (resource == null) {
				showToast("网络状态不佳，请重试");
				return;
			}
			try {
				Response response = serializer.read(Response.class, resource);
				ArrayList<BuySupply> tmpLst = response.getBuysupplys();
				// Page 1 replaces the list instead of extending it.
				if (pages == 1) {
					buySupplys.clear();
				}
				if (tmpLst != null) {
					buySupplys.addAll(tmpLst);
					// A reply without items leaves pages unchanged, so the same page is asked for
					// next time.
					pages += 1;
				}
				// For example, a total of 25 with 20 loaded gives true, and once all 25 are loaded
				// it gives false.
				isLoadMore = buySupplys.size() < response.getPage().getTotal();
				adapter.notifyDataSetChanged();
				// The empty-state image replaces the list only when no item was loaded.
				noData.setVisibility(buySupplys.size() == 0 ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
