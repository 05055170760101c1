/*
 * Creates the gps_hover1.db SQLite database at version 1 with its gpsinfo table, which
 * GPSInfoService reads and writes.
 */
package com.ellavia.hover1.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建数据库
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * @param context 上下文
	 *                数据库名字 gps_hover1.db, factory null,
	 *                数据库版本 1
	 */
	public DBOpenHelper(Context context) {
		super(context, "gps_hover1.db", null, 1);
	}

	/**
	 * Runs once when the database file is first created; every column except the autoincrement key
	 * is text, so numbers are stored as strings.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//初始化数据库时，生成数据表
		db.execSQL("CREATE TABLE IF NOT EXISTS gpsinfo (gpsinfoid integer primary key autoincrement, location varchar, timeInterval varchar,distance varchar,time varchar,topspeed varchar,avgspeed varchar)");
	}

	/**
	 * Because this is empty, a version change leaves the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
