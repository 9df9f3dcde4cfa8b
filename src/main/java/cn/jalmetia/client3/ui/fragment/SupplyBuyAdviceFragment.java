/*
 * Lists the advice entries for one supply or buy item. The caller sets itemTitle, itemId and type
 * through the setters. process() sets the title and back button, then requests
 * /service/advc/qadvcuserlst.xml for that item. TaskHandler parses the reply into Response, then
 * either fills a SupplyBuyAdviceAdapter or shows the no-data image. A tap on a row opens
 * PublishAdviceActivity for that advice, and the back button returns to MySupplyBuyFragment.
 */
package cn.jalmetia.client3.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jalmetia.client3.adapter.SupplyBuyAdviceAdapter;
import cn.jalmetia.client3.simplebean.Advice;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.ui.PublishAdviceActivity;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SupplyBuyAdviceFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private ListView adviceList;
	private String itemTitle;
	private String itemId;
	private FragmentActivity parentActivity;
	private Context mContext;
	private SupplyBuyAdviceAdapter adapter;
	private ImageView noData;
	/**
	 * Kept after parsing so that onItemClick can index the same list the adapter shows by
	 * position.
	 */
	private ArrayList<Advice> data;
	/**
	 * Passed on unchanged as the "dateType" extra when a row is opened.
	 */
	private String type;
	
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentActivity = getActivity();
	    mContext = parentActivity.getApplicationContext(); 
		loadLayout(inflater,container);
		return loadLayout(inflater,container);
	}	
	
	
	

	@Override
	protected void findViewById(View container) {
		adviceList = (ListView) container.findViewById(R.id.supply_buy_advice_list);
		noData = (ImageView) container.findViewById(R.id.no_data);
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.supply_buy_advice,container, false);				
		return v;
	}

	@Override
	protected void loadLayout() {
		
	}

	@Override
	protected void process() {
		setTitle(getItemTitle());
		setLeftButtonText(parentActivity.getString(R.string.back));
		// itemId is concatenated into the query as it is, so an unset id is sent as the text
		// "null".
		new HttpTask(buildUrl("/service/advc/qadvcuserlst.xml", "infoId=" + itemId), null, mHandler, 0).start();	
	}
	//评价的解析   下面这块
	private Handler mHandler = new TaskHandler();
	 public class TaskHandler extends Handler {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg); 
				String resource = (String) msg.obj;
				Serializer serializer = new Persister();
					try {
						// Any parse exception is only printed, leaving the list and the no-data
						// image as they were.
						Response response = serializer.read(Response.class,resource);					
						data = response.getAdvices();
						// A missing or empty advice list hides the ListView and shows the no-data
						// image instead.
						if(data == null || data.size() == 0){
							noData.setVisibility(View.VISIBLE);
							adviceList.setVisibility(View.GONE);
						} else {
							// A new adapter is built for each reply, and row clicks are enabled
							// only when there is data.
							SupplyBuyAdviceAdapter adapter = new SupplyBuyAdviceAdapter(parentActivity);
							adapter.setData(data);
							adviceList.setAdapter(adapter);	
							adviceList.setOnItemClickListener(SupplyBuyAdviceFragment.this);
							noData.setVisibility(View.GONE);
						}
					} catch (Exception e) {	
						e.printStackTrace();
					}
							
			}
	 }	
					
	@Override
	protected void setListener() {
		setLeftButtonListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The left title button rebuilds MySupplyBuyFragment with this fragment's flag and
		// replaces the content of usercenter_parent_fragment with it.
		case R.id.home_title_left:
			MySupplyBuyFragment supplyBuyFragment = new MySupplyBuyFragment() ;
			supplyBuyFragment.setFlag(getFlag());
			setFragment(R.id.usercenter_parent_fragment, null, supplyBuyFragment);
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// isAsk is sent as the string "0" but data_type as the int 0. memberId is turned into a
		// trimmed string from the advice at the tapped position.
		Intent intent = new Intent(parentActivity,PublishAdviceActivity.class);
		intent.putExtra("title" , getItemTitle());
		intent.putExtra("infoId" ,itemId);
		intent.putExtra("isAsk", "0");
		intent.putExtra("data_type", 0);
		intent.putExtra("memberId",String.valueOf(data.get(position).getMemberId()).trim());
		intent.putExtra("userLogo",data.get(position).getUserLogo());
		intent.putExtra("dateType",this.type);
		startActivity(intent);
	}

}
