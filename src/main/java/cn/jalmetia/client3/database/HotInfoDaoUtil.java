/*
 * Caches information items in jalmetia_hote_info and reads them back as Information objects.
 * addInfo stores an excerpt of the content of at most 100 characters, not the full text. The reads
 * look up columns by name. getAllData reverses query order, and getInfoById returns null on a
 * miss. Every method opens its own handle and closes it before returning.
 */
package cn.jalmetia.client3.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalmetia.client3.simplebean.Information;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Data access for the jalmetia_hote_info table. Each call opens and closes its own database handle.
 */
public class HotInfoDaoUtil {

	DataBaseHelper dbHelper;

	public HotInfoDaoUtil(Context context) {
		dbHelper = new DataBaseHelper(context);
	}

	/**
	 * Requires non-null content, because length() is called on it. The title, publish time and
	 * cover may be null and are then stored as NULL.
	 */
	public void addInfo(Information data) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// The caller's id becomes the primary key, so an id that is already stored makes insert
		// return -1 and leaves the old row in place.
		cv.put("_id", data.getId());
		cv.put("title", data.getTitle());

		String content = data.getContent();
		// Keeps only the first 100 characters, e.g. a 250-character text is stored as characters 0
		// to 99. The column itself allows 500.
		if (content.length() > 100) {
			content = content.substring(0, 100);
		}

		cv.put("content", content);
		cv.put("time", data.getPublishTime());
		cv.put("imgUrl", data.getCover());
		db.insert("jalmetia_hote_info", null, cv);
		db.close();
	}

	public void deleteInfoById(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "_id = ? ";
		String[] whereValue = { id };
		db.delete("jalmetia_hote_info", where, whereValue);
		db.close();
	}

	public void deleteAllInfos() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null where clause removes every row.
		db.delete("jalmetia_hote_info", null, null);
		db.close();
	}

	public LinkedList<Information> getAllData() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		LinkedList<Information> list = new LinkedList<Information>();
		Cursor cursor = db.query("jalmetia_hote_info", null,
				null, null, null, null, null);
		// An empty table leaves the cursor after the last row, so the loop is skipped and an empty
		// list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int idIndex = cursor.getColumnIndex("_id");
			int titleIndex = cursor.getColumnIndex("title");
			int contentIndex = cursor.getColumnIndex("content");
			int timeIndex = cursor.getColumnIndex("time");
			int imgUrlIndex = cursor.getColumnIndex("imgUrl");
			Information info = new Information();
			info.setId(cursor.getInt(idIndex));
			info.setTitle(cursor.getString(titleIndex));
			info.setContent(cursor.getString(contentIndex));
			info.setPublishTime(cursor.getString(timeIndex));
			info.setCover(cursor.getString(imgUrlIndex));
			list.add(info);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		// Rows yielded as ids 4, 5, 6 are returned as 6, 5, 4.
		Collections.reverse(list);
		return list;
	}

	public Information getInfoById(String id) {
		Information info = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("jalmetia_hote_info", null,
				"_id=?", new String[] { id }, null, null, null);
		// Reads only the first match, because _id is unique. info stays null when there is no
		// match.
		if (cursor.moveToNext()) {
			int idIndex = cursor.getColumnIndex("_id");
			int titleIndex = cursor.getColumnIndex("title");
			int contentIndex = cursor.getColumnIndex("content");
			int timeIndex = cursor.getColumnIndex("time");
			int imgUrlIndex = cursor.getColumnIndex("imgUrl");

			info = new Information();
			info.setId(cursor.getInt(idIndex));
			info.setTitle(cursor.getString(titleIndex));
			info.setContent(cursor.getString(contentIndex));
			info.setPublishTime(cursor.getString(timeIndex));
			info.setCover(cursor.getString(imgUrlIndex));
		}
		cursor.close();
		db.close();
		return info;
	}
}
