/*
 * Shows a Baidu map, runs a POI search for the address passed in the launching intent, and lets
 * the user pick one result to store as a location. onCreate sets up the map manager, the map view
 * and an MKSearch whose listener fills a suggestion list and shows it in a dialog. Picking a row
 * marks that POI on the map, centres on it, and writes its coordinates and address to
 * SharedPrefHelper. The map manager starts in onResume and stops in onPause. It is destroyed by
 * Back or by onDestroy, whichever comes first.
 */
package cn.jalmetia.client3.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.PoiOverlay;

import java.util.ArrayList;

public class MyMapActivity extends MapActivity {

	private BMapManager mBMapMan = null;
	private MapView mMapView;
	private MapController mMapController;
	MKSearch mSearch = null; // 搜索模块

	private SharedPrefHelper sp;
	/**
	 * Default map centre, in the E6 integer form that GeoPoint takes (degrees times one million).
	 * It is replaced only when the user picks a search result.
	 */
	private GeoPoint point = new GeoPoint(39915000, 116404000);
	private String addr = "";
	private String province = "";

	protected ListView mSuggestionList;
	private View suggestionView;
	protected AlertDialog dialog;
	/**
	 * Row texts for the suggestion dialog, rebuilt by whichever search callback ran last.
	 */
	protected String[] mStrSuggestions = new String[] {};
	private int pos = 0;
	protected String selectedAddress;
	private boolean flag = false;
	/**
	 * Holds the last POI result that had at least one hit. The row click listener indexes it by
	 * list position, so the rows and the POIs must come from the same result.
	 */
	private MKPoiResult reso = new MKPoiResult();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_map);
		sp = SharedPrefHelper.getSp(this);
		addr = getIntent().getStringExtra("addr");
		province = getIntent().getStringExtra("province");

		// The manager is created and initialised before initMapActivity, which receives the same
		// instance, and before the MapView is looked up.
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init( "YOUR_BAIDU_MAP_KEY", null);
		super.initMapActivity(mBMapMan);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true);
		// 设置启用内置的缩放控件
		mMapController = mMapView.getController();
		mMapController.setZoom(16);

		mSearch = new MKSearch();
		mSearch.init(mBMapMan, new MKSearchListener() {
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int arg1) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// A non-zero error code or a null result shows a failure toast. A valid but empty
				// result only prints a log line and shows no dialog.
				if (error != 0 || res == null) {
					Toast.makeText(MyMapActivity.this, "解析失败", Toast.LENGTH_LONG).show();
				} else {
					System.out.println("onGetPoiResult" + res.getCurrentNumPois());
					if (res.getCurrentNumPois() > 0) {
						reso = res;
						int nSize = res.getCurrentNumPois();
						System.out.println("nSize" + nSize);
						mStrSuggestions = new String[nSize];
						for (int i = 0; i < nSize; i++) {
							// Each row is the POI's city and address joined by one space; for
							// example, city "A" and address "B 1" give "A B 1". selectedAddress is
							// built the same way when a row is picked.
							mStrSuggestions[i] = res.getPoi(i).city + " " + res.getPoi(i).address;
						}
						ArrayAdapter<String> suggestionString = new ArrayAdapter<String>(MyMapActivity.this, android.R.layout.simple_list_item_1, mStrSuggestions);
						mSuggestionList.setAdapter(suggestionString);
						flag = false;
						// A new dialog is created for each result and kept in dialog, so the row
						// click listener can cancel it.
						dialog = new AlertDialog.Builder(MyMapActivity.this).setTitle("您要找的是：").setView(suggestionView).show();
					} else {
						System.out.println("没有结果");
					}
				}

			}

			@Override
			public void onGetRGCShareUrlResult(String result, int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int arg1) {
				System.out.println("onGetSuggestionResult");
				if (arg1 != 0 || result == null) {
					Toast.makeText(MyMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
				} else {
					int nSize = result.getSuggestionNum();
					mStrSuggestions = new String[nSize];
					for (int i = 0; i < nSize; i++) {
						// Suggestion rows join city and key with no separator. The adapter is
						// replaced, so the list shows these rows.
						mStrSuggestions[i] = result.getSuggestion(i).city + result.getSuggestion(i).key;
					}
					ArrayAdapter<String> suggestionString = new ArrayAdapter<String>(MyMapActivity.this, android.R.layout.simple_list_item_1, mStrSuggestions);
					mSuggestionList.setAdapter(suggestionString);
				}
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result, int arg1) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result, int arg1) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

		});

		// Inflated here, before the search starts at the end of onCreate, because onGetPoiResult
		// writes to mSuggestionList and shows suggestionView.
		suggestionView = LayoutInflater.from(this).inflate(R.layout.suggestion_lst, null);
		mSuggestionList = (ListView) suggestionView.findViewById(R.id.places);
		mSuggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pos = position;
				point = reso.getPoi(pos).pt;
				selectedAddress = reso.getPoi(pos).city + " " + reso.getPoi(pos).address;

				PoiOverlay poiOverlay = new PoiOverlay(MyMapActivity.this, mMapView);
				ArrayList<MKPoiInfo> tmp = new ArrayList<MKPoiInfo>();
				tmp.removeAll(tmp);
				tmp.add(reso.getAllPoi().get(pos));
				poiOverlay.setData(tmp);
				// Clearing the overlays first leaves only the chosen POI marked, even after
				// several picks.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(poiOverlay);
				mMapView.invalidate();
				mMapView.getController().animateTo(point);
				dialog.cancel();
				// Coordinates are saved as decimal-degree strings; for example, a latitudeE6 of
				// 39915000 divided by 1E6 is stored as "39.915".
				SharedPrefHelper.setString("latitudeE6", point.getLatitudeE6() / 1E6 + "");
				SharedPrefHelper.setString("longitudeE6", point.getLongitudeE6() / 1E6 + "");
				SharedPrefHelper.setString("address", selectedAddress);
			}
		});

		// The province extra is passed as the city to search in, and addr as the keyword. The
		// result arrives later in onGetPoiResult, so setCenter below shows the default point until
		// a row is picked.
		mSearch.poiSearchInCity(province, addr);// 搜索
		mMapController.setCenter(point);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Returns false because no route is drawn on this map.
		return false;
	}

	@Override
	protected void onDestroy() {
		// The null check is needed because Back may already have destroyed the manager and cleared
		// the field.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mBMapMan != null) {
			// Pairs with start() in onResume, so the manager runs only while the screen is in
			// front. Both calls skip a manager that Back has already destroyed.
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back destroys the map manager and closes the screen, consuming the event. The reference
		// is dropped, so onPause and onDestroy leave the destroyed manager alone.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mBMapMan != null) {
				mBMapMan.destroy();
				mBMapMan = null;
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
