// Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.app.Activity;

import java.util.ArrayList;

/** Marks places on a MapView. */
public class PoiOverlay extends Overlay {

	private ArrayList<MKPoiInfo> data = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		this.data = data;
	}

}
