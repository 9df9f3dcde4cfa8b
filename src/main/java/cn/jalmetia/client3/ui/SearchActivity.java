/*
 * Runs a search screen where the user picks a search kind from a dropdown popup, types a keyword
 * and gets results page by page from XML services, parsed with Simple XML into lists shown in one
 * ListView. The Enter key and the search button both reset paging, copy the picked kind (selType)
 * into type and call getData, which builds the request XML and starts an HttpTask with a new
 * TaskHandler and a code of 0, 1 or 2. TaskHandler parses the reply, appends it to the list for
 * that kind, builds a fresh adapter on page 1 or refreshes the existing one later, and advances
 * pageNo. When scrolling stops with the loading footer in view, the next page is fetched. The
 * state shared by these steps is pageNo, type, isLoading and isLoadMore.
 */
package cn.jalmetia.client3.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalmetia.client3.adapter.HomeHotInfosAdapter;
import cn.jalmetia.client3.adapter.HomeUserAdapter;
import cn.jalmetia.client3.adapter.MySupplyAdapter;
import cn.jalmetia.client3.adapter.OptionsAdapter;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.BuySupply;
import cn.jalmetia.client3.simplebean.Information;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.simplebean.User;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Implements Handler.Callback so that the handler given to OptionsAdapter brings the picked menu
 * row back here as a message with what 1 and "selIndex" in its data.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback {
	private ImageView searchBtn;
	private ListView listView;
	private MySupplyAdapter mySupplyAdapter;
	/**
	 * The next page to request. Page 1 means a new search, for which TaskHandler builds a new
	 * adapter. The value only goes up after a non-empty page arrives.
	 */
	private int pageNo = 1;
	/**
	 * Index of the last visible row, footer included. With 10 results the footer sits at position
	 * 10, so first 5 plus 6 visible minus 1 gives 10, which equals the adapter count and means the
	 * footer is on screen.
	 */
	private int lastVisiable;
	private HomeHotInfosAdapter searchListViewAdapter;
	private HomeUserAdapter userListViewAdapter;
	private View loadingView;
	private EditText searchText;
	private EditText searchTypeText;
	private Handler handler;
	private String title;
	/**
	 * Cleared when a later page comes back empty, which also removes the footer; each new search
	 * sets it again.
	 */
	private boolean isLoadMore = true;
	/** Set while a request is out, so a second stop at the bottom does not ask for the same page again. */
	private boolean isLoading;
	/**
	 * Rows shown for types 1 and 2; the temp list holds only the last page taken from a reply.
	 */
	private ArrayList<BuySupply> buySupplylist = new ArrayList<BuySupply>();
	private ArrayList<BuySupply> tempbuySupplylist = new ArrayList<BuySupply>();
	private LinkedList<Information> infolist = new LinkedList<Information>();
	private LinkedList<Information> tempInfolist = new LinkedList<Information>();
	private LinkedList<User> userlist = new LinkedList<User>();
	private LinkedList<User> tempUserlist = new LinkedList<User>();
    /**
     * Both come from onScroll; visibleCount < totalCount means the rows overflow the screen, so
     * scrolling can reach the footer.
     */
    private int visibleCount;
    private int totalCount;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// The showing popup takes the focus; it is not replaced, so picking an option closes it.
    	if (selectPopupWindow == null || !selectPopupWindow.isShowing()) {
    		initWedget();
    	}
    }
    private LinearLayout parent;
	private int pwidth;
	/**
	 * Each call makes a new Handler and popup and re-registers the listeners, replacing the ones
	 * set before.
	 */
	private void initWedget(){
		handler = new Handler(this);
		searchTypeText =(EditText) findViewById(R.id.search_type);
		searchText =(EditText) findViewById(R.id.search_key);
		searchText.setHint("输入关键字");
		parent =(LinearLayout) findViewById(R.id.parent);
		image = (ImageView) findViewById(R.id.btn_select);
		pwidth = parent.getWidth();
		searchText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					// Same reset as the search button: pageNo 1 makes TaskHandler build a new
					// adapter. The footer is re-added because the end of results removes it. The
					// lists are cleared and the adapter dropped so old rows vanish while the
					// request is out.
					pageNo =1;
					isLoadMore =true;
					type = selType;
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(loadingView);
					}
					buySupplylist.clear();
					infolist.clear();
					userlist.clear();
					listView.setAdapter(null);
					getData();
					// consumed is false here, so this returns true and the Enter key is used up.
					return !consumed;
				}
				return consumed;
			}
		});
		
		image.setClickable(true);
		 image.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
			 popupWindwShowing();
		 }
		 });
		// Must come after the Handler is created, because the options adapter is given that
		// handler.
		initPopuWindow();
	}
	private ImageView image;
	private PopupWindow selectPopupWindow = null;
	private OptionsAdapter optionsAdapter = null;
	private ArrayList<String> datas = new ArrayList<String>();
	private ListView optionListView = null;
	/** The type of the shown results; the type picked in the menu (selType) takes over when a search starts. */
	private int type = 1;
	private int selType = 1;

	public void popupWindwShowing() {
		selectPopupWindow.showAsDropDown(parent, 0, 0);
	}

	/**
	 * The order of these labels matters: handleMessage maps indexes 0 to 3 to types 1, 2, 4 and 5,
	 * and there is no type 3.
	 */
	private void initDatas() {
		datas.clear();
		datas.add("搜供应");
		datas.add("搜求购");
		datas.add("搜资讯");
		datas.add("搜企业");
	}

	private void initPopuWindow() {
		initDatas();
		View optionsView = this.getLayoutInflater().inflate(
				R.layout.options, null);
		optionListView = (ListView) optionsView.findViewById(R.id.list);
		optionsAdapter = new OptionsAdapter(this, handler, datas);
		optionListView.setAdapter(optionsAdapter);
		// Sized to parent's width and focusable, so while it shows, it holds the window focus.
		selectPopupWindow = new PopupWindow(optionsView, pwidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		// A background is set together with outside-touchable so that a touch outside the popup
		// can close it.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}


	@Override
	protected void findViewById() {
		
	}
	@Override
	protected void loadLayout() {
		setContentView(R.layout.search);
	}

	@Override
	protected void process() {
		searchBtn = (ImageView) findViewById(R.id.search_btn);
		setLeftButtonText(null);
		setTitle("搜索");
		setLeftButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.search_listview);
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.history_message_lv_footer_loading, null);
		// The footer doubles as the "loading more" row; onScroll switches its visibility.
		listView.addFooterView(loadingView);
		listView
		.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A next page is loaded only when scrolling has stopped, the footer is the last
				// visible row, the list is longer than the screen, more pages may exist and no
				// request is out. Types 1 and 2 share mySupplyAdapter.
				if ((type ==1||type ==2)&&scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisiable == mySupplyAdapter.getCount()
						&& visibleCount < totalCount
						&& isLoadMore && !isLoading) {
					// 加载更多数据
					getData();
				}
				if (type == 4&&scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisiable == searchListViewAdapter.getCount()
						&& visibleCount < totalCount
						&& isLoadMore && !isLoading) {
					// 加载更多数据
					getData();
				}

				if (type == 5&&scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisiable == userListViewAdapter.getCount()
						&& visibleCount < totalCount
						&& isLoadMore && !isLoading) {
					// 加载更多数据
					getData();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				 lastVisiable = firstVisibleItem + visibleItemCount -1 ;
				 visibleCount =visibleItemCount;
				 totalCount = totalItemCount;
				 // The footer shows only while rows overflow the screen and more pages may come;
				 // otherwise it is hidden.
				 if (visibleCount < totalCount&&isLoadMore) {
					 loadingView.setVisibility(View.VISIBLE);
				 }
				 else {
					 loadingView.setVisibility(View.GONE);
				 }
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				BuySupply tempSupplySearch ;
				Intent SupplyIntent;
				// The loading footer is no result.
				if (view == loadingView) {
					return;
				}
				// Switches on type, the kind of the shown results, so picking a new kind without
				// searching leaves clicks opening the old kind.
				switch (type) {
				case 1:
					// 搜供应
					tempSupplySearch = buySupplylist.get(position);
					SupplyIntent = new Intent(SearchActivity.this,
							SupplyBuyDetialActivity.class);
					SupplyIntent.putExtra("id", tempSupplySearch.getId());
					// flag 0 marks a supply entry here; the buy case below passes 1.
					SupplyIntent.putExtra("flag", 0);
					SupplyIntent.putExtra("memberId", tempSupplySearch.getMemberId());
					startActivity(SupplyIntent);
					break;

				case 2:
					// 搜求购
					BuySupply tempBuySearch = buySupplylist.get(position);
					Intent buyIntent = new Intent(SearchActivity.this,
							SupplyBuyDetialActivity.class);
					buyIntent.putExtra("id", tempBuySearch.getId());
					buyIntent.putExtra("flag", 1);
					buyIntent.putExtra("memberId", tempBuySearch.getMemberId());
					startActivity(buyIntent);
					break;
		
				case 4:
					// 搜资讯
					Information mInformation =infolist.get(position);
					Intent i = new Intent(SearchActivity.this, InfoDetailActivity.class);
					i.putExtra("infoId",mInformation.getId() );
					startActivity(i);
					break;
				case 5:
					// 搜企业
					Intent qiyeIntent = new Intent(SearchActivity.this,UserDetailActivity.class);
					qiyeIntent.putExtra("userID", userlist.get(position).getId());
					qiyeIntent.putExtra("proArea",new StringBuilder().append(userlist.get(position).getProvinceName()).append(" ").append(userlist.get(position).getAreaName()).toString());
					startActivity(qiyeIntent);
					break;

				default:
					break;
				}
			}
			
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same reset as the Enter key path in initWedget.
				pageNo =1;
				isLoadMore =true;
				type = selType;
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(loadingView);
				}
				infolist.clear();
				buySupplylist.clear();
				userlist.clear();
				listView.setAdapter(null);
				getData();
			}
		});
		initWedget();
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
    /**
     * With no network nothing happens: no dialog is shown, and isLoading stays false. Otherwise
     * isLoading is set before the request, and the progress dialog appears only for page 1, so
     * paging is silent.
     */
    private void getData(){
    	if (JalmetiaUtils.isNetworkConnected(SearchActivity.this)) {
    		isLoading = true;
    		title =searchText.getText().toString().trim();
    		if(pageNo ==1){
    		buildProgrssDialog("搜  索", "正在搜索请稍候...");
    		}
    	// Case 1 falls through into case 2: both call the same service and differ only in
    	// dateType.
    	switch (type) {
    	case 1:
    		//搜供应
    	case 2:
    		//搜求购
	    	ArrayList<Paramater> params = new ArrayList<Paramater>();
			// dateType is type - 1, so supply (type 1) sends "0" and buy (type 2) sends "1".
			Paramater typePara = new Paramater("dateType", "" + (type - 1));
			params.add(typePara);
			// A blank keyword leaves out the title element, so only dateType is sent.
			if (title != null && !"".equals(title.trim())) {
				Paramater titlePara = new Paramater("title", title);
				params.add(titlePara);
			}
			String paramXml = buildXML("buysupply", params);
			String url = buildUrl("/service/buysup/v1002/qbuysuplstp.xml",null);
			// The last argument is the code that TaskHandler's cases 0, 1 and 2 line up with; the
			// page number is added to the URL.
			new HttpTask(url+"&page="+pageNo, paramXml, new TaskHandler(), 0).start();
			break;

		case 4:
			// 搜资讯
			
			if (title != null && !"".equals(title.trim())) {
				params = new ArrayList<Paramater>();
				Paramater titlePara = new Paramater("title", title);
				params.add(titlePara);
				paramXml = buildXML("information", params);
				url = buildUrl("/service/infrm/qinfrmlstp.xml",null);
				new HttpTask(url+"&page="+pageNo, paramXml, new TaskHandler(), 1).start();
			} else {
				// With no keyword, an empty information element is sent in place of one with a
				// title.
				paramXml = "<information></information>";
				url = buildUrl("/service/infrm/qinfrmlstp.xml",null);
				new HttpTask(url+"&page="+pageNo, paramXml, new TaskHandler(), 1).start();
			}
			break;

		case 5:
			// 搜企业
		if (title != null && !"".equals(title.trim())) {
			params = new ArrayList<Paramater>();
			Paramater titlePara = new Paramater("comName", title);
			params.add(titlePara);
			paramXml = buildXML("user", params);
			url = buildUrl("/service/usr/qcomlstp.xml",null);
			new HttpTask(url+"&page="+pageNo, paramXml, new TaskHandler(), 2).start();
		} else {
			paramXml = "<user></user>";
			url = buildUrl("/service/usr/qcomlstp.xml",null);
			new HttpTask(url+"&page="+pageNo, paramXml, new TaskHandler(), 2).start();
		}
			break;

		default:
			break;
		}

    	}
    	
    }

	@Override
	public boolean handleMessage(Message message) {
		 Bundle data = message.getData();
		 int selIndex;
		 switch (message.what) {
		case 1:
			selIndex = data.getInt("selIndex");
			searchTypeText.setText(datas.get(selIndex));
			dismiss();
			if (selIndex == 0) {
				selType = 1;
			} else if (selIndex == 1) {
				selType = 2;
			} else if (selIndex == 2) {
				selType = 4;
			} else if (selIndex == 3) {
				selType = 5;
			}
			break;
		default:
			break;
		}
		 return false;
	}
    /**
     * Sets the reference to null after dismissing, which is why onWindowFocusChanged rebuilds the
     * popup.
     */
    public void dismiss(){
    	Log.i("tag", "---------yuji-->dismiss"+selectPopupWindow.isShowing());
    	if(selectPopupWindow!=null&&selectPopupWindow.isShowing()){
    		Log.i("tag", "----------->dismiss");
    		selectPopupWindow.dismiss();
    		selectPopupWindow = null;
    	}
    }
	/**
	 * Created with no looper argument in getData, so it is bound to the thread that made it and
	 * handleMessage runs there.
	 */
	class TaskHandler extends Handler {
         
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cleared first so that a failed or empty reply still lets the next scroll ask again.
			isLoading = false;
			try {
					String resource = (String) msg.obj;
					// A null reply body is treated as a network failure.
					if (resource == null) {
							progress.dismiss();
							showToast( "网络状态不佳，请重试");
					}else{
							// Persister maps the XML onto Response; a parse error throws into the
							// catch block below.
							Serializer serializer = new Persister();
							Response response = serializer.read(
									Response.class, resource);
							ArrayList<Information> informations;
							ArrayList<User> users;
							switch (msg.what) {
							case 0:
								//供应求购
								tempbuySupplylist = response
										.getBuysupplys();
							// On page 1 a new adapter is made. dataType is 2 for supply (type 1)
							// and 1 for buy (type 2), and pageNo then moves to 2 for the next
							// scroll.
							if (pageNo == 1) {
								if (null != tempbuySupplylist) {
									buySupplylist.addAll(tempbuySupplylist);
									mySupplyAdapter = new MySupplyAdapter(SearchActivity.this);
									mySupplyAdapter.setData(buySupplylist);
									int dataType =1;
									if(type ==1){
										dataType =2;
									}
									else{
										dataType =1;
									}
									mySupplyAdapter.setDataType(dataType);
									listView.setAdapter(mySupplyAdapter);
									Log.i("tag", "setAdapter");
									pageNo++;
								} else {
									// An empty first page means nothing matched; pageNo stays 1
									// and the list shows nothing.
									showToast("对不起，没找到您想要的内容");
									listView.setAdapter(null);

								}
							} else {
								// 不是刷新数据，需要更新界面
								if (tempbuySupplylist != null) {
									buySupplylist
											.addAll(tempbuySupplylist);
									mySupplyAdapter.notifyDataSetChanged();
									pageNo++;
								} else {
									// An empty later page ends the results: the footer is removed
									// and isLoadMore cleared, so onScroll stops loading until a
									// new search re-adds it.
									showToast("没有更多的数据了");
									loadingView.setVisibility(View.GONE);
									listView.removeFooterView(loadingView);
									isLoadMore = false;

								}
							}
								
								break;
							case 1:
								//资讯
								
								informations =response.getInformations();
								// Unlike case 0, the page is appended before the page check;
								// either way the list ends up the same before the adapter is built
								// or refreshed.
								if (informations !=null) {
									infolist.addAll(informations);
								}
							if (pageNo == 1) {
								if (null != informations) {
									searchListViewAdapter = new HomeHotInfosAdapter(SearchActivity.this,infolist);
									listView.setAdapter(searchListViewAdapter);
									Log.i("tag", "setAdapter");
									pageNo++;
								} else {
									showToast("对不起，没找到您想要的内容");
									listView.setAdapter(null);

								}
							} else {
								// 不是刷新数据，需要更新界面
								if (informations != null) {
									searchListViewAdapter.notifyDataSetChanged();
									pageNo++;
								} else {
									showToast("没有更多的数据了");
									loadingView.setVisibility(View.GONE);
									listView.removeFooterView(loadingView);
									isLoadMore = false;
								}
							}
								break;
							case 2:
								//搜企业
								users =response.getUsers();
								if (users !=null) {
									// As with information, the users are added first, and the
									// adapter then wraps or refreshes the same userlist.
									userlist.addAll(users);
								}
							if (pageNo == 1) {
								if (null != users) {
									userListViewAdapter = new HomeUserAdapter(SearchActivity.this, userlist);
									listView.setAdapter(userListViewAdapter);
									Log.i("tag", "setAdapter");
									pageNo++;
								} else {
									showToast("对不起，没找到您想要的内容");
									listView.setAdapter(null);

								}
							} else {
								// 不是刷新数据，需要更新界面
								if (users != null) {
									userListViewAdapter.notifyDataSetChanged();
									pageNo++;
								} else {
									showToast("没有更多的数据了");
									loadingView.setVisibility(View.GONE);
									listView.removeFooterView(loadingView);
									isLoadMore = false;
								}
							}
								break;

							default:
								break;
							}
						}
					// This runs for null and parsed replies alike. A parse error skips it and goes
					// to the catch block, which dismisses the dialog too.
					progress.dismiss();
			} catch (Exception e) {
					// Any exception, parse errors included, is reported as a network problem to
					// the user.
					e.printStackTrace();
					progress.dismiss();
					showToast("网络状态不佳，请重试");
			}
		}
	}

}
