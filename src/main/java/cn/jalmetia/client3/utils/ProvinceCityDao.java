/*
 * Reads a province and city table from the SQLite file aike.db at the root of external storage
 * into static collections. getData rebuilds them on each call: the province name list, one
 * name-to-id map covering provinces and cities, and a returned map from each province to its city
 * list. Every list starts with "全部", whose id is -1. getProNames and getProCity return what the
 * last getData call built.
 */
package cn.jalmetia.client3.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ProvinceCityDao {
	private static ArrayList<String> proNames = new ArrayList<String>();
	private static HashMap<String, Integer> ProCityBean = new HashMap<String, Integer>();
	private static HashMap<String, ArrayList<String>> data;
	private static ArrayList<String> all=new ArrayList<String>();
	
	public static HashMap<String, ArrayList<String>> getData(){
		// A new map is returned each call. But all, ProCityBean and proNames are the same
		// instances cleared in place, so references handed out earlier change as well.
		data = new HashMap<String, ArrayList<String>>();
		all.clear();
		ProCityBean.clear();
		proNames.clear();
		all.add("全部");
		data.put("全部", all);
		ProCityBean.put("全部", -1);
		proNames.add("全部");

		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(Environment.getExternalStorageDirectory(), "aike.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		// pid=0 selects the top-level rows, which are treated as provinces.
		String sql = "select areaname,id from areadb where pid=0";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String proName = cursor.getString(0);
			int proId = cursor.getInt(1);
			ProCityBean.put(proName, proId);
			proNames.add(proName);

			// 获得所有省下面所有的市
			String sql2 = "select AreaName,id  from AreaDB where PID = (select ID from AreaDB where AreaName=?)";
			Cursor cityCursor = db.rawQuery(sql2, new String[] { proName });
			cityCursor.moveToFirst();
			ArrayList<String> cityLst = new ArrayList<String>();
			cityLst.add("全部");
			while (!cityCursor.isAfterLast()) {
				String cityName = cityCursor.getString(0);
				int cityId = cityCursor.getInt(1);
				// Names are the keys, so a city that shares a name with another entry overwrites
				// that entry's id.
				ProCityBean.put(cityName, cityId);
				cityLst.add(cityName);
				cityCursor.moveToNext();
			}
			cityCursor.close();
			data.put(proName, cityLst);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return data;
	}
	
	public static ArrayList<String>  getProNames(){
		return proNames;
	}
	
	public static HashMap<String, Integer>  getProCity(){
		return ProCityBean;
	}
}
