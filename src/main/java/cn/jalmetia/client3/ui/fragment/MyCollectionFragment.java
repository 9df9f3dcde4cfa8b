/*
 * Shows the saved items of the member whose id is stored under user_id, and lets the user open or
 * delete each one. process() starts the list request, TaskHandler parses the XML reply into
 * collections and binds a MyCollectionAdapter to the list, and each row's touch listener feeds a
 * GestureDetector whose callbacks flip shared flags and redraw the list. A delete is started
 * either from the long-press context menu or from a row button revealed by a left fling. Both post
 * the item id as XML, and DeleteTaskHandler drops the row at itemPosition when the reply code is
 * 1.
 */
package cn.jalmetia.client3.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client3.custom.JalmetiaGestureListener;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.Collection;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.ui.InfoDetailActivity;
import cn.jalmetia.client3.ui.SupplyBuyDetialActivity;
import cn.jalmetia.client3.ui.UserDetailActivity;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/***
 * 我的收藏
 */
public class MyCollectionFragment extends BaseFragment implements
		View.OnClickListener, View.OnCreateContextMenuListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	/**
	 * Replaced wholesale by TaskHandler, and the same list object is handed to the adapter, so
	 * removing an entry here also removes the row the adapter draws.
	 */
	private ArrayList<Collection> collections = new ArrayList<Collection>();
	// 所有控件的声明
	private ListView collectionList;
	private ImageView noData;

	private Handler mHandler = new TaskHandler();
	private MyCollectionAdapter adapter;

	/**
	 * Row to drop after a successful delete reply; set by the long press or by a row's delete
	 * button before its request starts.
	 */
	private int itemPosition;
	/**
	 * Id of the long-pressed item, sent by the context-menu delete.
	 */
	private int itemId;
	private Context mContext;

	private GestureDetector mGestureDetector;

	/**
	 * True after a left fling; getView then shows the delete button on the row at flingIndex.
	 */
	private boolean hasFling;
	private boolean hasLongTouch;
	/**
	 * Position of the row last touched, written by each row's touch listener; -1 means no row.
	 */
	private int flingIndex = -1;
	private int longIndex = -1;
	private FragmentActivity parentActivity;

	private SharedPrefHelper sp;

	public ImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentActivity = getActivity();
		mContext = parentActivity.getApplicationContext();
		loadLayout(inflater, container);

		// Shared image loader used by every adapter row to fill the icon.
		imageLoader = ImageLoader.getInstance();
		return loadLayout(inflater, container);
	}

	@Override
	protected void findViewById(View v) {
		collectionList = (ListView) v.findViewById(R.id.collection_list);
		noData = (ImageView) v.findViewById(R.id.no_data);
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.mycollection, container, false);
		return v;
	}

	@Override
	protected void loadLayout() {
	}

	@Override
	protected void process() {
		// 给listview长按创建上下文菜单
		registerForContextMenu(collectionList);
		setTitle(parentActivity.getString(R.string.user_center_lv4));
		setLeftButtonText(parentActivity.getString(R.string.back));

		// Builds a query such as memberId=42 from the stored user id.
		String pars = "memberId="
				+ SharedPrefHelper.getInt("user_id", 0);
		new HttpTask(buildUrl("/service/cllct/qcllctlst.xml", pars), null,
				mHandler, 0).start();

		// Each row's touch listener feeds this detector, so the callbacks below act on the row
		// recorded in flingIndex.
		mGestureDetector = new GestureDetector(new JalmetiaGestureListener(
				new JalmetiaGestureListener.GestureCallBack() {

					@Override
					public void flingLeft() {
						hasFling = true;
						adapter.notifyDataSetChanged();
					}

					@Override
					public void flingRight() {
						hasFling = false;
						flingIndex = -1;
						adapter.notifyDataSetChanged();
					}

					@Override
					public void longPress() {
						adapter.notifyDataSetChanged();
					}

					@Override
					public void singleTap() {
						// While a delete button is showing, a tap only hides it; otherwise the tap
						// opens the touched row as a normal item click would.
						if (hasFling) {
							hasFling = false;
							flingIndex = -1;
							adapter.notifyDataSetChanged();
						} else {
							// onItemClick reads only the position, so the null view and the id
							// argument go unused.
							onItemClick(collectionList, null, flingIndex, flingIndex);
						}

					}
				}));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("删除操作");

		// Item id 1 is the case that onContextItemSelected handles.
		menu.add(0, 1, 1, "删除本条");

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
		setRightButtonListener(this);
		collectionList.setOnCreateContextMenuListener(this);
		collectionList.setOnItemLongClickListener(this);
		collectionList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_title_left:
			// Removes this fragment and pops the back stack to return to the previous screen.
			getFragmentManager().beginTransaction().remove(this).commit();
			getFragmentManager().popBackStack();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			ArrayList<Paramater> params = new ArrayList<Paramater>();
			// Uses the itemId that onItemLongClick stored, because the long click fires before the
			// menu is built.
			Paramater param = new Paramater("id", String.valueOf(itemId));
			params.add(param);
			String paramXml = buildXML("collect", params);
			new HttpTask(buildUrl("/service/cllct/dcllct.xml", null), paramXml,
					new DeleteTaskHandler(), 0).start();
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Collection collDetail = collections.get(position);
		itemPosition = position;
		itemId = collDetail.getId();
		// Returning false leaves the long click unconsumed, so the list goes on to open the
		// context menu.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Picks the detail screen by content type. Types 1 and 2 both open the supply/buy screen,
		// with flag 0 or 1 and the content id as a string. Type 4 opens the info screen and type 5
		// the user screen.
		Collection collDetail = collections.get(position);
		Intent intent = new Intent();
		// 内容类型,1供应2求购3展会4资讯5企业
		int type = collDetail.getContentType();

		// Content type 3, an exhibition, has no screen to open, so a tap on it starts nothing.
		if (type == 1) {
			intent.putExtra("flag", 0);
			intent.putExtra("id", String.valueOf(collDetail.getContentId()));
			intent.setClass(parentActivity, SupplyBuyDetialActivity.class);
		}
		if (type == 2) {
			intent.putExtra("flag", 1);
			intent.putExtra("id", String.valueOf(collDetail.getContentId()));
			intent.setClass(parentActivity, SupplyBuyDetialActivity.class);
		}
		if (type == 4) {
			intent.putExtra("infoId", collDetail.getContentId());
			intent.setClass(parentActivity, InfoDetailActivity.class);
		}
		if (type == 5) {
			intent.putExtra("userID", collDetail.getContentId());
			intent.setClass(parentActivity, UserDetailActivity.class);
		}
		intent.putExtra("memberId", "-100");
		// The component stays null for any type without a case above, so only mapped types start
		// an activity.
		if (intent.getComponent() != null) {
			startActivity(intent);
		}
	}

	class DeleteTaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A reply whose code is 1 counts as success. For example, deleting row 2 of 5 leaves 4
			// rows, and the later rows shift up one place. A parse failure is printed and leaves
			// the list unchanged.
			super.handleMessage(msg);
			try {
				String source = (String) msg.obj;
				Serializer serializer = new Persister();
				Response response = serializer.read(Response.class, source);
				if (response.getCode() == 1) {
					showToast("数据删除成功!");
					collections.remove(itemPosition);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class MyCollectionAdapter extends BaseAdapter {
		private int dataType;
		private ViewHolder holder;
		private LayoutInflater mInflater;
		private Resources mResources;
		private Context mContext;
		private ArrayList<Collection> data;

		public int getDataType() {
			return dataType;
		}

		public void setDataType(int dataType) {
			this.dataType = dataType;
		}

		public MyCollectionAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			mResources = context.getResources();
			data = new ArrayList<Collection>();
		}

		@Override
		public int getCount() {
			// A null data list counts as empty rather than failing.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Collection; callers read from collections
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public ArrayList<Collection> getData() {
			return data;
		}

		public void setData(ArrayList<Collection> data) {
			this.data = data;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup par) {
			// Inflates and caches the subviews only for a new row view; recycled views get their
			// cached holder back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_collection_item,
						null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView
						.findViewById(R.id.coll_time);
				holder.title = (TextView) convertView
						.findViewById(R.id.coll_title);
				holder.type = (TextView) convertView
						.findViewById(R.id.coll_type);
				holder.img = (ImageView) convertView
						.findViewById(R.id.coll_icon);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.mycollection_layout);
				holder.delete = (Button) convertView
						.findViewById(R.id.mycollection_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Collection item = data.get(position);
			String imgName;

			// A null or blank URL hides the icon. A URL that already contains the image host is
			// used as is; otherwise the host is put in front of the relative path, so "/a/b.jpg"
			// becomes the host followed by "/a/b.jpg".
			if (item.getImgUrl() != null
					&& !"".equals(item.getImgUrl().trim())) {
				if (item.getImgUrl().trim().contains("http://img.example")) {
					// 已包含主机地址，表示完整的图片路径，图片直接从网络上加载
					holder.img.setVisibility(View.VISIBLE);
					imgName = item.getImgUrl().trim();

				} else {
					holder.img.setVisibility(View.VISIBLE);
					imgName = "http://img.example"
							+ item.getImgUrl().trim();// 名字补全
				}
				imageLoader.displayImage(imgName, holder.img);
			} else {
				holder.img.setVisibility(View.GONE);
			}

			holder.title.setText(item.getTitle());
			// Sets the bracketed label for content types 1 to 5; any other value leaves the label
			// text unchanged.
			if (item.getContentType() == 1) {// 供应
				holder.type.setText("【供应】");
			}
			if (item.getContentType() == 2) {// 求购
				holder.type.setText("【求购】");
			}
			if (item.getContentType() == 3) {// 展会
				holder.type.setText("【展会】");
			}
			if (item.getContentType() == 4) {// 资讯
				holder.type.setText("【资讯】");
			}
			if (item.getContentType() == 5) {// 企业
				holder.type.setText("【企业】");
			}

			if (item.getPublishTime() != null) {
				// Keeps only the first ten characters; a publishTime shorter than ten characters
				// makes substring throw.
				holder.time.setText(item.getPublishTime().substring(0, 10));
			}

			holder.layout.setLongClickable(true);
			holder.layout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Records this row before the detector runs, so the fling, tap and long-press
					// callbacks apply to the row under the finger.
					flingIndex = position;
					longIndex = position;
					return mGestureDetector.onTouchEvent(event);
				}
			});

			// Only the flung row shows its delete button. The button deletes by the item's own id
			// and records its position so DeleteTaskHandler removes the right row.
			if (position == flingIndex && hasFling) {
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<Paramater> params = new ArrayList<Paramater>();
						Paramater param = new Paramater("id", String.valueOf(item.getId()));
						params.add(param);
						String paramXml = buildXML("collect", params);
						// 删除成功后按此位置从列表中移除
						itemPosition = position;
						new HttpTask(buildUrl("/service/cllct/dcllct.xml", null), paramXml, new DeleteTaskHandler(), 0).start();
						hasFling = false;
					}
				});
			} else if (position == longIndex && hasLongTouch) {
				holder.layout.setBackgroundResource(R.drawable.gray_dark_bg);
			} else {
				// Every other row hides the button and resets its background, because a recycled
				// view may still carry a previous row's state.
				holder.delete.setVisibility(View.INVISIBLE);
				holder.layout.setBackgroundResource(R.drawable.gray_bg);
			}

			return convertView;
		}

	}

	// 用来传送数据和消息
	public class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Parses the list reply. An empty or missing list shows the no-data image and creates
			// no adapter. A parse failure is printed and leaves the screen as it was.
			super.handleMessage(msg);
			String source = (String) msg.obj;
			Serializer serializer = new Persister();
			try {
				Response response = serializer.read(Response.class, source);
				collections = response.getCollections();
				if (collections != null && collections.size() > 0) {
					adapter = new MyCollectionAdapter(parentActivity);
					adapter.setData(collections);
					collectionList.setAdapter(adapter);
				} else {
					noData.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Caches a row's subviews so that binding a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		TextView title;
		TextView time;
		TextView type;
		ImageView img;
		RelativeLayout layout;
		Button delete;
	}

}
