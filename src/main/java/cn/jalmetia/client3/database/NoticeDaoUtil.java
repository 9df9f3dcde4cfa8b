/*
 * Keeps notices in jalmetia_notice with an is_read flag, and identifies them by the text column
 * notice_id rather than the _id key. insertNotice adds only notices whose id is not stored yet and
 * marks them unread (0). updateNotice sets the flag to 1 for one notice, and
 * queryLatestNoticesCount counts the rows still at 0. queryNotice returns every row in query
 * order.
 */
package cn.jalmetia.client3.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalmetia.client3.simplebean.Notice;

import java.util.ArrayList;

/**
 * Data access for jalmetia_notice, tracking a read flag per notice.
 */
public class NoticeDaoUtil {

	DataBaseHelper dbHelper;

	public NoticeDaoUtil(Context context) {
		dbHelper = new DataBaseHelper(context);
	}

	public ArrayList<Notice> queryNotice() {
		ArrayList<Notice> notices = new ArrayList<Notice>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("jalmetia_notice", null, null,
				null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int idIndex = cursor.getColumnIndex("notice_id");
			int titleIndex = cursor.getColumnIndex("notice_title");
			int contentIndex = cursor.getColumnIndex("notice_content");
			int readIndex = cursor.getColumnIndex("is_read");
			int timeIndex = cursor.getColumnIndex("publish_time");

			Notice notice = new Notice();
			// notice_id is stored as text, so it is trimmed and parsed back to an int. A null or
			// non-numeric value throws here.
			notice.setId(Integer.parseInt(cursor.getString(idIndex).trim()));
			notice.setTitle(cursor.getString(titleIndex));
			notice.setContent(cursor.getString(contentIndex));
			notice.setIsRead(cursor.getInt(readIndex));
			notice.setPublishTime(cursor.getString(timeIndex));
			notices.add(notice);

			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return notices;
	}

	public void updateNotice(int id) {
		String where = " notice_id  = ? ";
		// Integer.toString(42) gives "42", which matches the text that insertNotice wrote for id
		// 42.
		String[] whereValue = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		// The text "1" goes into the SMALLINT column, whose numeric affinity stores it as the
		// integer 1.
		cv.put("is_read", "1");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update("jalmetia_notice", cv, where, whereValue);
		db.close();
	}

	public int queryLatestNoticesCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Affinity turns the "0" argument into the integer 0, so only rows with is_read 0 are
		// counted, and only notice_title is fetched because just the row count is needed.
		Cursor cursor = db.query("jalmetia_notice",
				new String[] { "notice_title" }, " is_read = ?",
				new String[] { "0" }, null, null, null);
		int size = cursor.getCount();
		cursor.close();
		db.close();
		return size;
	}

	/**
	 * Each notice is checked against the table before any is inserted. Two notices with the same
	 * id in one call both pass the check, so both are inserted. The notices that are added have
	 * their isRead set to 0 on the caller's own objects.
	 */
	public void insertNotice(ArrayList<Notice> notices) {
		ArrayList<Notice> newNotices = new ArrayList<Notice>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// notice置标志位
		for (Notice notice : notices) {
			if (!checkIsNoticeExist(String.valueOf(notice.getId()))) {
				notice.setIsRead(0);
				newNotices.add(notice);
			}
		}
		// 新notice插入
		for (Notice notice : newNotices) {
			ContentValues cv = new ContentValues();
			cv.put("notice_id", notice.getId());
			cv.put("notice_title", notice.getTitle());
			cv.put("notice_content", notice.getContent());
			cv.put("is_read", notice.getIsRead());
			cv.put("publish_time", notice.getPublishTime());
			db.insert("jalmetia_notice", null, cv);
		}
		db.close();
	}

	/**
	 * Returns true when at least one row has this notice_id. The comparison is on text, e.g. "7"
	 * matches a row stored from id 7.
	 */
	public boolean checkIsNoticeExist(String noticeId) {
		boolean flag = false;
		Cursor cursor = dbHelper.getReadableDatabase().query(
				"jalmetia_notice",
				new String[] { "notice_id" },
				" notice_id = ?",
				new String[] { noticeId }, null, null, null);
		if (cursor.getCount() > 0) {
			flag = true;
		} else {
			flag = false;
		}
		cursor.close();
		return flag;
	}

	/**
	 * Deletes every row whose notice_id equals the id written as decimal text.
	 */
	public void deleteNotice(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "notice_id = ? ";
		String[] whereValue = { Integer.toString(id) };
		db.delete("jalmetia_notice", where, whereValue);
		db.close();
	}
}
