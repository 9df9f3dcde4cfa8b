// Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

/** Engine state callbacks (never called by the stand-in). */
public interface MKGeneralListener {
}
