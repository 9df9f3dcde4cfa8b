/*
 * Stores notifications in jalmetia_apn and reads them back as ApnData objects. Inserts leave _id
 * empty, so SQLite assigns it. Reads copy that generated key back into the object as a string, and
 * it is the same value that the delete and lookup methods take. The full list comes back in the
 * reverse of query order, and a lookup with an unknown id gives null.
 */
package cn.jalmetia.client3.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalmetia.client3.simplebean.ApnData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the jalmetia_apn table. Every method opens and closes its own database handle.
 */
public class ApnDaoUtil {

	DataBaseHelper dbHelper;

	public ApnDaoUtil(Context context) {
		dbHelper = new DataBaseHelper(context);
	}

	public void addApn(ApnData data) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// _id is not put, so the id held by data is not stored. The row gets the next rowid
		// instead.
		cv.put("apn_title", data.getTitle());
		cv.put("apn_content", data.getContent());
		cv.put("publish_time", data.getTime());
		db.insert("jalmetia_apn", null, cv);
		db.close();
	}

	public void deleteApnById(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "_id = ? ";
		String[] whereValue = { id };
		db.delete("jalmetia_apn", where, whereValue);
		db.close();
	}

	public List<ApnData> getAllData() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<ApnData> list = new ArrayList<ApnData>();
		Cursor cursor = db.query("jalmetia_apn", null, null,
				null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int idIndex = cursor.getColumnIndex("_id");
			int titleIndex = cursor.getColumnIndex("apn_title");
			int contentIndex = cursor.getColumnIndex("apn_content");
			int timeIndex = cursor.getColumnIndex("publish_time");
			ApnData apn = new ApnData();
			// The generated integer key is read as a string, e.g. 12 becomes "12", which matches
			// the String parameter of deleteApnById and getApnDataById.
			apn.setId(cursor.getString(idIndex));
			apn.setTitle(cursor.getString(titleIndex));
			apn.setContent(cursor.getString(contentIndex));
			apn.setTime(cursor.getString(timeIndex));
			list.add(apn);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		// Reverses query order, so rows yielded as 1, 2, 3 come back as 3, 2, 1.
		Collections.reverse(list);
		return list;
	}

	public ApnData getApnDataById(String apn_id) {
		ApnData apn = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("jalmetia_apn", null,
				"_id=?", new String[] { apn_id }, null, null, null);
		// Null is returned when no row has this _id.
		if (cursor.moveToNext()) {
			int idIndex = cursor.getColumnIndex("_id");
			int titleIndex = cursor.getColumnIndex("apn_title");
			int contentIndex = cursor.getColumnIndex("apn_content");
			int timeIndex = cursor.getColumnIndex("publish_time");

			apn = new ApnData();
			apn.setId(cursor.getString(idIndex));
			apn.setTitle(cursor.getString(titleIndex));
			apn.setContent(cursor.getString(contentIndex));
			apn.setTime(cursor.getString(timeIndex));
		}
		cursor.close();
		db.close();
		return apn;
	}
	
}
