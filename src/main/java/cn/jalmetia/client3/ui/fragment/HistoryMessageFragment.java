/*
 * Shows the logged-in member's own messages as a paged list that grows as the user scrolls.
 * onStart resets the paging state and asks for page 1. getData builds a request from the stored
 * user id and pageNo, then starts an HttpTask whose reply goes to TaskHandler. TaskHandler parses
 * the XML into a Response. On page 1 it creates the adapter and shows the total; on later pages it
 * appends to msgList. The scroll listener asks for the next page when the list stops at its
 * footer. pageNo, isLoadMore and msgList are shared between the listener, getData and the handler.
 */
package cn.jalmetia.client3.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalmetia.client3.adapter.HistoryMessageListViewAdapter;
import cn.jalmetia.client3.simplebean.Msg;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.ui.LeaveMessageActivity;
import cn.jalmetia.client3.ui.UserCenterFragmentActivity;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class HistoryMessageFragment extends BaseFragment implements View.OnClickListener {
	private UserCenterFragmentActivity parentActivity;
	private ImageView noData;
	private LinearLayout countContainer;
	private TextView totalTv;
	private TextView totalTv_right;
	private FragmentTransaction ft;
	private ListView listView;
	private Context mContext;
	private View lvHeader;
	private View lvFooter;
	private View loadingView;
	private ProgressBar proBar;
	/**
	 * Updated on every onScroll call and read when scrolling stops. lastVisiable is the list
	 * position of the last row on screen, footer included.
	 */
	private int lastVisiable;
	private int visibleCount;
	private int totalCount;
	/**
	 * Becomes false once a later page comes back with no messages. The scroll listener then stops
	 * requesting pages and hides the footer.
	 */
	private boolean isLoadMore = true;
	private int pageNo = 1;
	private HistoryMessageListViewAdapter listAdapter;
	/**
	 * Holds the messages parsed from the latest reply, which may be null. msgList is the list the
	 * adapter shows and keeps growing across pages.
	 */
	private ArrayList<Msg> tempAlist = new ArrayList<Msg>();
	private ArrayList<Msg> msgList = new ArrayList<Msg>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The context is taken from the parent container, so onCreateView expects a non-null
		// container.
		mContext = container.getContext();
		parentActivity = (UserCenterFragmentActivity) getActivity();
		loadLayout(inflater, container);
		return loadLayout(inflater, container);
	}

	/**
	 * Adds the loading footer before any adapter exists, because the adapter is only set in
	 * TaskHandler once page 1 arrives. Older ListView versions require a footer to be added before
	 * setAdapter.
	 */
	protected void findViewById(View container) {
		listView = (ListView) container.findViewById(R.id.history_message_listView);
		noData = (ImageView) container.findViewById(R.id.no_data);
		countContainer = (LinearLayout) container.findViewById(R.id.counter_container);
		totalTv = (TextView) container.findViewById(R.id.history_message_total_textView);
		totalTv_right = (TextView) container.findViewById(R.id.history_message_total_textView_right);

		LinearLayout centerLayout = (LinearLayout) container.findViewById(R.id.counter_container);
		totalTv = (TextView) centerLayout.findViewById(R.id.history_message_total_textView);
		totalTv_right = (TextView) centerLayout.findViewById(R.id.history_message_total_textView_right);

		// 添加上拉加载控件
		listView.addFooterView(loadingView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A next page is loaded only when all of these hold: scrolling is idle, the list
				// is longer than the screen, and more pages may exist. It also needs the last
				// visible position to equal the adapter count. With 10 messages plus the footer,
				// the footer sits at position 10, and the adapter count is also 10.
				switch (scrollState) {
					// 当不滚动时
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// 判断滚动到底部
						if (listAdapter != null && lastVisiable == listAdapter.getCount() && visibleCount < totalCount
								&& isLoadMore) {
							getData();
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: if the first visible row is 3 and 8 rows are visible, the last visible
				// position is 3 + 8 - 1 = 10.
				lastVisiable = firstVisibleItem + visibleItemCount - 1;
				visibleCount = visibleItemCount;
				totalCount = totalItemCount;
				// The footer is shown only while the list overflows the screen and further pages
				// may still come.
				if (visibleCount < totalCount && isLoadMore) {
					loadingView.setVisibility(View.VISIBLE);
				} else {
					loadingView.setVisibility(View.GONE);
				}

			}
		});

	}

	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.history_message, container, false);
		lvHeader = inflater.inflate(R.layout.history_message_lv_header, null);
		lvFooter = inflater.inflate(R.layout.history_message_lv_footer_loading, null);
		// The footer view doubles as the pull-up loading indicator.
		loadingView = lvFooter; // 默认显示上拉加载
		return v;
	}

	protected void loadLayout() {
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitle("我的留言");
		setRightButtonText("发表留言");
		setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LeaveMessageActivity.class);
				startActivity(intent);
			}
		});
		// Runs each time the fragment starts, including on return from LeaveMessageActivity.
		// Clearing msgList and restarting at page 1 reloads the list without duplicate rows.
		pageNo = 1;
		isLoadMore = true;
		msgList.clear();
		getData();
	}

	protected void process() {
		setLeftButtonText(parentActivity.getString(R.string.back));
	}

	protected void setListener() {
		setLeftButtonListener(this);
	}

	private void getData() {
		noData.setVisibility(View.GONE);
		countContainer.setVisibility(View.VISIBLE);
		// Only the first page shows a blocking dialog; later pages rely on the footer indicator.
		if (pageNo == 1) {
			buildProgrssDialog("我的留言", "正在获取留言信息，请稍候...");
		}
		// The user id defaults to 0 when nothing has been stored under "user_id".
		String userId = SharedPrefHelper.getInt("user_id", 0) + "";
		String url = buildUrl("/service/msg/msglist.xml", "page=" + pageNo + "&memberId=" + userId);
		new HttpTask(url, null, new TaskHandler(), 0).start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.home_title_left:// 回退
				// When the parent activity returns 1 from getMyLeaveMessage, the whole activity
				// closes. Otherwise this fragment is removed and the back stack is popped.
				if (parentActivity.getMyLeaveMessage() == 1) {
					parentActivity.finish();
				} else {
					getFragmentManager().beginTransaction().remove(this).commit();
					getFragmentManager().popBackStack();
				}
				break;
		}
	}

	class TaskHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resource = (String) msg.obj;
				// A null reply body is treated as a network failure.
				if (resource == null) {
					progress.dismiss();
					showToast("网络状态不佳，请重试");
				} else {
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class, resource);
					response.getCode();
					tempAlist = response.getMsgs();
					// Empty results mean different things by page: on page 1 they show the no-data
					// image, on later pages they mark the end of the list.
					if (pageNo == 1) {
						if (tempAlist == null) {
							progress.dismiss();
							noData.setVisibility(View.VISIBLE);
							countContainer.setVisibility(View.GONE);
						} else {
							msgList.addAll(tempAlist);
							listAdapter = new HistoryMessageListViewAdapter(mContext, msgList);
							listView.setAdapter(listAdapter);
							// pageNo advances only after a page with messages arrives, so a failed
							// page is asked for again on the next qualifying scroll.
							pageNo++;
							totalTv.setTextColor(getResources().getColor(R.color.txt_color));
							totalTv.setText(response.getPage().getTotal() + "");
							totalTv_right.setTextColor(getResources().getColor(R.color.txt_color));
							totalTv_right.setText("（共" + response.getPage().getTotal() + "条留言信息）");
						}
					} else {
						if (tempAlist == null) {
							// 显示没有更多数据
							showToast("没有更多的数据了");
							loadingView.setVisibility(View.GONE);
							listView.removeFooterView(loadingView);
							// Removing the footer and clearing isLoadMore stop both the indicator
							// and any further requests.
							isLoadMore = false;
						} else {
							msgList.addAll(tempAlist);
							listAdapter.notifyDataSetChanged();
							pageNo++;
						}
					}
				}
				// The dialog is dismissed on every non-exception path. A parse failure or other
				// exception falls into the catch block, which also dismisses it.
				progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				progress.dismiss();
				showToast("网络状态不佳，请重试");
			}

		}
	}

}
