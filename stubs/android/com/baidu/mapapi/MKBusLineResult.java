// Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

/** A search result type the app only names (the stand-in never returns one). */
public class MKBusLineResult {
}
