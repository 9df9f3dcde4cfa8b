/*
 * Defines the six tables of jalmetia_client.db and creates them the first time the file is opened.
 * SQLiteOpenHelper calls onCreate only when the file has no schema yet, and it calls onUpgrade
 * when the stored version is lower than DATABASE_VERSION. Each table's _id is an INTEGER PRIMARY
 * KEY, so it aliases the rowid and is assigned automatically when an insert leaves it out.
 */
package cn.jalmetia.client3.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens jalmetia_client.db. Every DAO builds its own helper on this same file, so they all share one
 * schema.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * If this is raised, onUpgrade runs on files that already exist instead of onCreate, so
	 * changes to the CREATE strings reach those files only through onUpgrade.
	 */
	private final static int DATABASE_VERSION = 1;
	/**
	 * IF NOT EXISTS lets a statement run against a file that already has the table without raising
	 * an error.
	 */
	public final static String CREATE_APN_TABLE = "CREATE TABLE IF NOT EXISTS jalmetia_apn"
			+ "(_id INTEGER PRIMARY KEY, apn_id  VARCHAR(100), apn_key VARCHAR(100),apn_title VARCHAR(50) ,apn_content TEXT, apn_link VARCHAR(500), publish_time  VARCHAR(20))";
	/**
	 * notice_id is text, so NoticeDaoUtil stores its integer ids as text and parses them back on
	 * read.
	 */
	private static final String CREATE_NOTICE_TABLE = "CREATE TABLE IF NOT EXISTS jalmetia_notice"
			+ "( _id INTEGER PRIMARY KEY, notice_id  VARCHAR(500),notice_title VARCHAR(50) ,notice_content TEXT, is_read SMALLINT, publish_time  VARCHAR(20))";
	public final static String CREATE_INFO_CATE_TABLE = "CREATE TABLE IF NOT EXISTS jalmetia_info_cate"
			+ "(_id INTEGER PRIMARY KEY, parentId  VARCHAR(100),catName VARCHAR(100))";
	public final static String CREATE_HOTE_INFOS_TABLE = "CREATE TABLE IF NOT EXISTS jalmetia_hote_info"
			+ "(_id INTEGER PRIMARY KEY, title  VARCHAR(200),content VARCHAR(500), time VARCHAR(100), imgUrl VARCHAR(100))";
	public final static String CREATE_RECOMMEND_USER_TABLE = "CREATE TABLE IF NOT EXISTS jalmetia_recommend_user"
			+ "(_id INTEGER PRIMARY KEY, comname  VARCHAR(100),comscope VARCHAR(100), comintroduction VARCHAR(500), provinceName VARCHAR(100), areaName VARCHAR(100), userLogo VARCHAR(100))";
	public final static String CREATE_ADVERT_TABLE = "CREATE TABLE IF NOT EXISTS jalmetia_adverts"
			+ "(_id INTEGER PRIMARY KEY, title VARCHAR(100), content VARCHAR(500), imgFace VARCHAR(100), imgContent VARCHAR(100))";

	/**
	 * Every DAO reaches this constructor through the one-argument form, with the fixed file name
	 * and a null factory, so the default cursors are used.
	 */
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * name and version are ignored here. This constructor always opens jalmetia_client.db at
	 * DATABASE_VERSION.
	 */
	public DataBaseHelper(Context context, String name, int version) {
		this(context, "jalmetia_client.db", null, DATABASE_VERSION);
	}

	public DataBaseHelper(Context context) {
		this(context, "jalmetia_client.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_APN_TABLE);
		db.execSQL(CREATE_NOTICE_TABLE);
		db.execSQL(CREATE_INFO_CATE_TABLE);
		db.execSQL(CREATE_ADVERT_TABLE);
		db.execSQL(CREATE_HOTE_INFOS_TABLE);
		db.execSQL(CREATE_RECOMMEND_USER_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
