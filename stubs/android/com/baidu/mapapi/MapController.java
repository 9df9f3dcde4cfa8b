// Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

/** Centre and zoom of a MapView. */
public class MapController {

	private GeoPoint center;
	private int zoom;

	public int setZoom(int level) {
		zoom = level;
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public GeoPoint getCenter() {
		return center;
	}

}
