/*
 * Stores adverts in the jalmetia_adverts table of the shared database and reads them back as
 * Advert objects. addAdvert writes one row keyed by the advert's own id, and the delete methods
 * remove one row or all rows. Both read methods find each column by name and fill a new Advert
 * from it. getAllData returns every row in the reverse of the order the query yields them, and
 * getAdvertById returns null when no row has the given id.
 */
package cn.jalmetia.client3.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalmetia.client3.simplebean.Advert;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Data access for the jalmetia_adverts table. Each method opens its own database handle and closes
 * it before returning, so no connection is held between calls.
 */
public class AdvertDaoUtil {

	/**
	 * Created once per DAO; each method asks it for a fresh handle.
	 */
	DataBaseHelper dbHelper;

	public AdvertDaoUtil(Context context) {
		dbHelper = new DataBaseHelper(context);
	}

	/**
	 * Puts the advert's id into _id, the INTEGER PRIMARY KEY, so an id that is already stored
	 * makes insert return -1 and the stored row stays as it was.
	 */
	public void addAdvert(Advert data) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_id", data.getId());
		String title = data.getTitle();
		// Null text fields are stored as empty strings, so rows written here never read back a
		// null title, content or image value.
		if (title != null) {
			cv.put("title", data.getTitle());
		} else {
			cv.put("title", "");
		}

		String content = data.getContent();
		if (content != null) {
			cv.put("content", data.getContent());
		} else {
			cv.put("content", "");
		}

		String imgFace = data.getImgFace();
		if (imgFace != null) {
			cv.put("imgFace", data.getImgFace());
		} else {
			cv.put("imgFace", "");
		}

		String imgContent = data.getImgContent();
		if (imgContent != null) {
			cv.put("imgContent", data.getImgContent());
		} else {
			cv.put("imgContent", "");
		}

		db.insert("jalmetia_adverts", null, cv);
		db.close();
	}

	/**
	 * The id is bound as text, but SQLite applies the integer column's affinity when it compares,
	 * so "7" matches row 7.
	 */
	public void deleteAdvertById(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "_id = ? ";
		String[] whereValue = { id };
		db.delete("jalmetia_adverts", where, whereValue);
		db.close();
	}

	public void deleteAllAdverts() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null where clause matches every row.
		db.delete("jalmetia_adverts", null, null);
		db.close();
	}

	public LinkedList<Advert> getAllData() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		LinkedList<Advert> list = new LinkedList<Advert>();
		Cursor cursor = db.query("jalmetia_adverts", null, null,
				null, null, null, null);
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int idIndex = cursor.getColumnIndex("_id");
			int titleIndex = cursor.getColumnIndex("title");
			int contentIndex = cursor.getColumnIndex("content");
			int imgFaceIndex = cursor.getColumnIndex("imgFace");
			int imgContentIndex = cursor.getColumnIndex("imgContent");
			Advert advert = new Advert();
			advert.setId(cursor.getInt(idIndex));
			advert.setTitle(cursor.getString(titleIndex));
			advert.setContent(cursor.getString(contentIndex));
			advert.setImgFace(cursor.getString(imgFaceIndex));
			advert.setImgContent(cursor.getString(imgContentIndex));
			list.add(advert);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		// Rows read with ids 1, 2, 3 are returned as 3, 2, 1.
		Collections.reverse(list);
		return list;
	}

	public Advert getAdvertById(String id) {
		Advert advert = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("jalmetia_adverts", null,
				"_id=?", new String[] { id }, null, null, null);
		// On a fresh cursor moveToNext lands on the first row. Only that row is read, because _id
		// is unique.
		if (cursor.moveToNext()) {
			int idIndex = cursor.getColumnIndex("_id");
			int titleIndex = cursor.getColumnIndex("title");
			int contentIndex = cursor.getColumnIndex("content");
			int imgFaceIndex = cursor.getColumnIndex("imgFace");
			int imgContentIndex = cursor.getColumnIndex("imgContent");
			advert = new Advert();
			advert.setId(cursor.getInt(idIndex));
			advert.setTitle(cursor.getString(titleIndex));
			advert.setContent(cursor.getString(contentIndex));
			advert.setImgFace(cursor.getString(imgFaceIndex));
			advert.setImgContent(cursor.getString(imgContentIndex));
		}
		cursor.close();
		db.close();
		return advert;
	}

}
