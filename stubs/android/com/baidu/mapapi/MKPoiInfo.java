// Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

/** One place found by a search. */
public class MKPoiInfo {

	public String city;
	public String address;
	public GeoPoint pt;

}
