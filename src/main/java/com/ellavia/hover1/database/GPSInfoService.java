/*
 * Wraps the gpsinfo table with insert, delete, lookup and paged reads built on one DBOpenHelper.
 * Each method fetches a handle from the helper into the shared db field before use, since an
 * earlier call may have closed it. Methods that return GPSInfo objects read every column by name
 * and close their cursor; the two methods that return a Cursor leave it open for the caller, who
 * must close it.
 */
package com.ellavia.hover1.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * gpsinfo 表的读写
 */
public class GPSInfoService {

	/**
	 * Owns the database file; getWritableDatabase and getReadableDatabase on it supply the handle
	 * kept in db.
	 */
	private DBOpenHelper dbOpenHelper;
	private SQLiteDatabase db;
	
	/**
	 * Opens a writable database here. insert and the delete methods that take a GPSInfo close it
	 * afterwards, so every method takes the handle again from dbOpenHelper before using it.
	 */
	public GPSInfoService(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
		this.db =  dbOpenHelper.getWritableDatabase();
	
	}
	
	//save data
	public void insert(GPSInfo info)
	{
		ContentValues values = new ContentValues();
		// Concatenating with an empty string turns a null getter value into the text null rather
		// than storing SQL NULL.
		values.put("location", info.getLocation()+"");
		values.put("timeInterval", info.getTimeInterval()+"");
		values.put("distance", info.getDistance()+"");
		values.put("time", info.getTime()+"");
		values.put("topspeed", info.getTopspeed()+"");
		values.put("avgspeed", info.getAvgspeed()+"");
		db = dbOpenHelper.getWritableDatabase();
		db.insert("gpsinfo", null,values);
		// Closes the shared handle; the other methods reopen it.
		db.close();
	}

	//delete data
	public void delete(Integer gpsinfoid){
		db = dbOpenHelper.getWritableDatabase();
		// Deletes by primary key through a bound argument; a key with no row deletes nothing, and
		// this handle is left open.
		db.execSQL("delete from gpsinfo where gpsinfoid=?", new Object[]{gpsinfoid});
	}

	public void delete(GPSInfo info){
		db = dbOpenHelper.getWritableDatabase();
		// Removes every row whose location text matches, so all rows sharing that location go.
		db.delete("gpsinfo", "location=?", new String[]{info.getLocation()+""});
		db.close();
	}

	public void deletea(GPSInfo info){
		db = dbOpenHelper.getWritableDatabase();
		// Matches on timeInterval instead, again removing all rows that share the value.
		db.delete("gpsinfo", "timeInterval=?", new String[]{info.getTimeInterval()+""});
		db.close();
	}

	//find data
	public GPSInfo find(Integer displayInfoid){	//按displayInfoid查找
		GPSInfo info = null;
		db = dbOpenHelper.getWritableDatabase();
		// The id is bound as text; the integer key column's affinity converts it for the
		// comparison, so find(3) matches row 3.
		Cursor cursor = db.rawQuery("select * from gpsinfo where gpsinfoid=?", new String[]{String.valueOf(displayInfoid)});
		// Reads at most the first row; with no match info stays null and the caller gets null.
		if(cursor.moveToFirst()){	//读出位置所指向的那条数据
			int gpsinfoidColumnIndex = cursor.getColumnIndex("gpsinfoid");
			int locationColumnIndex = cursor.getColumnIndex("location");
			int timeIntervalColumnIndex = cursor.getColumnIndex("timeInterval");
			int distanceColumnIndex = cursor.getColumnIndex("distance");
			int timeColumnIndex = cursor.getColumnIndex("time");
			int topspeedColumnIndex = cursor.getColumnIndex("topspeed");
			int avgspeedColumnIndex = cursor.getColumnIndex("avgspeed");
			Integer id = cursor.getInt(gpsinfoidColumnIndex);
			String location = cursor.getString(locationColumnIndex);
			String timeInterval = cursor.getString(timeIntervalColumnIndex);
			String distance = cursor.getString(distanceColumnIndex);
			String time = cursor.getString(timeColumnIndex);
			String topspeed = cursor.getString(topspeedColumnIndex);
			String avgspeed = cursor.getString(avgspeedColumnIndex);
			info = new GPSInfo(id, location, timeInterval, distance,time,topspeed,avgspeed);
		}
		cursor.close();
		return info;	
	}
	
	public List<GPSInfo> getScrollData(int offset, int maxResult){
		List<GPSInfo> persons = new ArrayList<GPSInfo>();
        db =  dbOpenHelper.getWritableDatabase();
		// LIMIT offset,count: offset 10 and maxResult 5 return the 11th to 15th rows; with no
		// ORDER BY the order is whatever SQLite yields.
		Cursor cursor = db.rawQuery("select * from gpsinfo limit ?,?", new String[]{String.valueOf(offset), String.valueOf(maxResult)});

		while(cursor.moveToNext()){
			// Column indexes are looked up by name on each row, so the table's column order does
			// not matter.
			int gpsinfoidColumnIndex = cursor.getColumnIndex("gpsinfoid");
			int locationColumnIndex = cursor.getColumnIndex("location");
			int timeIntervalColumnIndex = cursor.getColumnIndex("timeInterval");
			int distanceColumnIndex = cursor.getColumnIndex("distance");
			int timeColumnIndex = cursor.getColumnIndex("time");
			int topspeedColumnIndex = cursor.getColumnIndex("topspeed");
			int avgspeedColumnIndex = cursor.getColumnIndex("avgspeed");

			Integer displayInfoid = cursor.getInt(gpsinfoidColumnIndex);	//必须对应上表达列所对应的字段类型
			String location = cursor.getString(locationColumnIndex);
			String timeInterval = cursor.getString(timeIntervalColumnIndex);
			String distance = cursor.getString(distanceColumnIndex);
			String time = cursor.getString(timeColumnIndex);
			String topspeed = cursor.getString(topspeedColumnIndex);
			String avgspeed = cursor.getString(avgspeedColumnIndex);
			
			persons.add(new GPSInfo(displayInfoid, location, timeInterval, distance,time,topspeed,avgspeed));
		}
		cursor.close();
		return persons;
	}
	
	public Cursor getCursorScrollData(int offset, int maxResult){
        db = dbOpenHelper.getWritableDatabase();
        // gpsinfoid is renamed _id because CursorAdapter requires that column; avgspeed is not
        // selected.
        Cursor cursor = db.rawQuery("select gpsinfoid as _id,location,timeInterval,distance,time,topspeed from gpsinfo limit ?,?", new String[]{String.valueOf(offset), String.valueOf(maxResult)});
        // The caller owns and closes this cursor, and it needs db to stay open while in use.
        return cursor;
	}

	//Query All
	public Cursor select() {
        // Returns every column and row of gpsinfo through a readable handle; the caller must close
        // the cursor.
        db = dbOpenHelper.getReadableDatabase();
        return db.query("gpsinfo", null, null,
                null, null, null, null, null);
    }
	

}
