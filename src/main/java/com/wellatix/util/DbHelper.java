/*
 * Opens the local call log SQLite database through SQLiteOpenHelper, creating a single Call_Log
 * table the first time the database is created.
 */
package com.wellatix.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * @ClassName: DbHelper
 * @Description: 创建本地数据库呼叫记录数据库
 *
 */
public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Raising VERSION makes the helper call onUpgrade, which here does nothing, so the existing
	 * table stays as it is.
	 */
	private static final int VERSION = 1;
	private static final String DB_NAME = "Call_Log_db.db";
	private static final String TABLE_NAME = "Call_Log";

	public DbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id autoincrements; name, number, time and type are all text columns, so times and types
		// are stored as strings.
		String sql = "create table " + TABLE_NAME
				+ "(id integer primary key autoincrement," + "name varchar(50),"
				+ "number varchar(50)," + "time varchar(30)," + "type varchar(20)" + ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
