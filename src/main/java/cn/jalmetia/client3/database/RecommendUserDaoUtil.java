/*
 * Stores and reads recommended-user records in a local SQLite table, using a DataBaseHelper built
 * from the Context passed to the constructor. addUser turns User getters into seven columns.
 * getAllData and getUserById turn those same columns back into a User through the matching
 * setters. A column renamed in one place must therefore be renamed in all three.
 */
package cn.jalmetia.client3.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalmetia.client3.simplebean.User;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Data access for the jalmetia_recommend_user table. Every method opens the database through
 * dbHelper and closes it before returning, so no connection is held between calls.
 */
public class RecommendUserDaoUtil {

	/**
	 * Created once per DAO instance; each method asks it for a fresh database handle and closes
	 * that handle itself.
	 */
	DataBaseHelper dbHelper;

	public RecommendUserDaoUtil(Context context) {
		this.dbHelper = new DataBaseHelper(context);
	}

	/**
	 * Writes one new row from the User's seven fields, with getId() going into the _id column.
	 */
	public void addUser(User data) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_id", data.getId());
		cv.put("comname", data.getComName());
		cv.put("comscope", data.getComScope());
		cv.put("comintroduction", data.getComIntroduction());
		cv.put("provinceName", data.getProvinceName());
		cv.put("areaName", data.getAreaName());
		cv.put("userLogo", data.getUserLogo());

		// The row id or -1 that insert returns is not passed back, so the caller learns nothing
		// about whether the row was added.
		db.insert("jalmetia_recommend_user", null,cv);
		db.close();
	}

	/**
	 * The id is bound as a query argument rather than joined into the SQL text; an id with no
	 * matching row deletes nothing.
	 */
	public void deleteUserById(String id) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		String where = "_id = ? ";
		String[] whereValue = { id };
		db.delete("jalmetia_recommend_user", where, whereValue);
		db.close();
	}

	public void deleteAllUsers() {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// A null where clause and null arguments make delete remove every row in the table.
		db.delete("jalmetia_recommend_user", null, null);
		db.close();
	}

	/**
	 * Reads every row into a new User and returns them in reverse query order. If the query yields
	 * A, B, C, the list is C, B, A. On an empty table moveToFirst finds no row, isAfterLast is
	 * already true, and an empty list is returned.
	 */
	public LinkedList<User> getAllData() {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		LinkedList<User> list = new LinkedList<User>();
		Cursor cursor = db.query("jalmetia_recommend_user", null, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Column indexes are looked up again for each row; they do not change between rows.
			int idIndex = cursor.getColumnIndex("_id");
			int comnameIndex = cursor.getColumnIndex("comname");
			int comscopeIndex = cursor.getColumnIndex("comscope");
			int comintroductionIndex = cursor.getColumnIndex("comintroduction");
			int provinceNameIndex = cursor.getColumnIndex("provinceName");
			int areaNameIndex = cursor.getColumnIndex("areaName");
			int comLogoIndex = cursor.getColumnIndex("userLogo");

			User user = new User();
			user.setId(cursor.getInt(idIndex));
			user.setComName(cursor.getString(comnameIndex));
			user.setComScope(cursor.getString(comscopeIndex));
			user.setComIntroduction(cursor.getString(comintroductionIndex));
			user.setProvinceName(cursor.getString(provinceNameIndex));
			user.setAreaName(cursor.getString(areaNameIndex));
			user.setUserLogo(cursor.getString(comLogoIndex));
			list.add(user);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		// Reversing after the cursor is closed only reorders the in-memory list and touches no
		// database state.
		Collections.reverse(list);
		return list;
	}

	/**
	 * Returns null when no row has the given _id; if several rows match, only the first is read.
	 */
	public User getUserById(String id) {
		User user = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.query("jalmetia_recommend_user", null, "_id=?", new String[] { id }, null, null, null);
		// A new cursor sits before the first row, so this first moveToNext lands on the first
		// match or returns false when there is none.
		if (cursor.moveToNext()) {
			int idIndex = cursor.getColumnIndex("_id");
			int comnameIndex = cursor.getColumnIndex("comname");
			int comscopeIndex = cursor.getColumnIndex("comscope");
			int comintroductionIndex = cursor.getColumnIndex("comintroduction");
			int provinceNameIndex = cursor.getColumnIndex("provinceName");
			int areaNameIndex = cursor.getColumnIndex("areaName");
			int comLogoIndex = cursor.getColumnIndex("userLogo");

			user = new User();
			user.setId(cursor.getInt(idIndex));
			user.setComName(cursor.getString(comnameIndex));
			user.setComScope(cursor.getString(comscopeIndex));
			user.setComIntroduction(cursor.getString(comintroductionIndex));
			user.setProvinceName(cursor.getString(provinceNameIndex));
			user.setAreaName(cursor.getString(areaNameIndex));
			user.setUserLogo(cursor.getString(comLogoIndex));
		}
		cursor.close();
		db.close();
		return user;
	}

}
