// Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

/** One search suggestion. */
public class MKSuggestionInfo {

	public String city;
	public String key;

}
