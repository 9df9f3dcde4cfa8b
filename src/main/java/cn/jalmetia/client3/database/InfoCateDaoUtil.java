/*
 * Keeps a two-level category list in jalmetia_info_cate, where each row holds its own id, its
 * parent's id and a name. Categories are added or removed one at a time or all at once, and they
 * are read as a full list, as the children of one parent, or singly by id. Because parentId is a
 * text column, the integer a category carries is stored as text and converted back to an int on
 * every read.
 */
package cn.jalmetia.client3.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalmetia.client3.simplebean.Category;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Data access for the jalmetia_info_cate table, a parent/child category list. Each method opens and
 * closes its own handle.
 */
public class InfoCateDaoUtil {

	DataBaseHelper dbHelper;

	public InfoCateDaoUtil(Context context) {
		dbHelper = new DataBaseHelper(context);
	}

	public void addInfoCate(Category data) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_id", data.getId());
		// The column has text affinity, so a parent id of 5 is stored as the text "5".
		cv.put("parentId", data.getParentId());
		cv.put("catName", data.getCatName());
		db.insert("jalmetia_info_cate", null, cv);
		db.close();
	}

	/**
	 * The string is compared against the integer key using the column's affinity, so "3" matches
	 * row 3.
	 */
	public void deleteInfoCateById(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "_id = ? ";
		String[] whereValue = { id };
		db.delete("jalmetia_info_cate", where, whereValue);
		db.close();
	}

	public void deleteAllInfoCates() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null where clause deletes every row.
		db.delete("jalmetia_info_cate", null, null);
		db.close();
	}

	public LinkedList<Category> getAllData() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		LinkedList<Category> list = new LinkedList<Category>();
		Cursor cursor = db.query("jalmetia_info_cate", null,
				null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int idIndex = cursor.getColumnIndex("_id");
			int parentIdIndex = cursor.getColumnIndex("parentId");
			int catNameIndex = cursor.getColumnIndex("catName");
			Category cate = new Category();
			cate.setId(cursor.getInt(idIndex));
			// getInt converts the stored text back to an int, e.g. "5" becomes 5.
			cate.setParentId(cursor.getInt(parentIdIndex));
			cate.setCatName(cursor.getString(catNameIndex));
			list.add(cate);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		// Reverses query order. getInfoCateByParentId below does not, so the two lists differ in
		// order.
		Collections.reverse(list);
		return list;
	}

	/**
	 * The match is a text comparison against parentId, so "5" finds the children of 5 but "05"
	 * finds none. When nothing matches, the result is an empty list, not null.
	 */
	public LinkedList<Category> getInfoCateByParentId(String parentId) {
		LinkedList<Category> list = new LinkedList<Category>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("jalmetia_info_cate", null,
				"parentId=?", new String[] { parentId }, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int idIndex = cursor.getColumnIndex("_id");
			int parentIdIndex = cursor.getColumnIndex("parentId");
			int catNameIndex = cursor.getColumnIndex("catName");
			Category cate = new Category();
			cate.setId(cursor.getInt(idIndex));
			cate.setParentId(cursor.getInt(parentIdIndex));
			cate.setCatName(cursor.getString(catNameIndex));
			list.add(cate);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return list;
	}

	public Category getInfoCateById(String cate_id) {
		Category cate = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("jalmetia_info_cate", null,
				"_id=?", new String[] { cate_id }, null, null, null);
		// Null is returned when no category has this _id.
		if (cursor.moveToNext()) {
			int idIndex = cursor.getColumnIndex("_id");
			int parentIdIndex = cursor.getColumnIndex("parentId");
			int catNameIndex = cursor.getColumnIndex("catName");
			cate = new Category();
			cate.setId(cursor.getInt(idIndex));
			cate.setParentId(cursor.getInt(parentIdIndex));
			cate.setCatName(cursor.getString(catNameIndex));
		}
		cursor.close();
		db.close();
		return cate;
	}

}
