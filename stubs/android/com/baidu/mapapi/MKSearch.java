// Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * POI search over the short list of places in places.txt beside this class. A place matches when
 * its province or city is the given city (or none is given) and the keyword holds its street or
 * its address holds the keyword. The result reaches the listener later on the main thread, as the
 * real search does.
 */
public class MKSearch {

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int poiSearchInCity(String city, String key) {
		final MKPoiResult result = new MKPoiResult();
		int error = 0;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					MKSearch.class.getResourceAsStream("places.txt"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|");
				boolean inCity = city == null || city.length() == 0 || f[0].equals(city) || f[1].equals(city);
				if (inCity && key != null && key.length() > 0
						&& (key.contains(f[2]) || f[3].contains(key))) {
					MKPoiInfo poi = new MKPoiInfo();
					poi.city = f[1];
					poi.address = f[3];
					poi.pt = new GeoPoint(Integer.parseInt(f[4]), Integer.parseInt(f[5]));
					result.getAllPoi().add(poi);
				}
			}
			in.close();
		} catch (Exception e) {
			error = 1;
		}
		final int code = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onGetPoiResult(code == 0 ? result : null, 0, code);
			}
		});
		return code;
	}

}
