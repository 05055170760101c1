/*
 * Stores and reads location fixes in a LocationHistory SQLite table. The constructor passes the
 * database name, schema version 1 and the create statement to DatabaseService, then opens the
 * database writable at once. That makes the database ready for insertLocation, which stamps each
 * row with the current time. It is also ready for queryLocationHistoryForDate, which returns the
 * rows stamped on one calendar day as LocationItem objects.
 */
package com.ellavia.hover1.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DatabaseHelper extends DatabaseService {
    /**
     * Evaluates to "HOVER-1.db" from Constants.APP_IDENTIFIER.
     */
    public static final String DB_NAME = Constants.APP_IDENTIFIER+".db";
    private static final String LOCATION_TABLE_NAME = "LocationHistory";
    /**
     * Runs when the database file is first created; "if not exists" keeps a repeated run from
     * failing.
     */
    private static final String CreateLocationTableStatement = "create table if not exists LocationHistory " +
            " (itemId INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL,longitude REALT, creationTime DATETIME);";

    public DatabaseHelper(Context context, String name) {
        super(context, DB_NAME, 1,
                Arrays.asList(CreateLocationTableStatement));
        // Opening here gives every instance a writable database before any of its methods is
        // called.
        open();
    }

    public void insertLocation(LocationItem item){
        ContentValues values = new ContentValues();
        // The stored time is the moment of insertion, not a time taken from the item. It is text
        // from DateUtility, which the day query later parses with SQLite's datetime().
        values.put("creationTime", DateUtility.dateToLongString(new Date()));
        values.put("latitude", item.getLatitude());
        values.put("longitude", item.getLongitude());
        this.database.insert(LOCATION_TABLE_NAME, null, values);
    }

    public List<LocationItem> queryLocationHistoryForDate(Date date)
    {
        Cursor cursor = null;
        List<LocationItem> list = new ArrayList<>();
        try{
            String[] columns = { "itemId", "latitude", "longitude", "creationTime" };
            StringBuilder selection = new StringBuilder();
            // Both bounds come from the same day string, so the range covers 00:00:00 through
            // 23:59:59 of that day inclusive. datetime() returns NULL for text it cannot parse, so
            // such rows never match.
            String day = DateUtility.dateToShortString(date);
            // 查询当天 00:00:00 到 23:59:59 之间的记录
            selection.append(String.format("datetime(creationTime)>=datetime('%s') and datetime(creationTime)<=datetime('%s') ", day + " 00:00:00", day + " 23:59:59"));
            cursor = this.database.query(LOCATION_TABLE_NAME, columns, selection.toString(), null, null, null, null, null);
            int count = cursor.getCount();

            // Columns are read by position, so indexes 0 to 3 must follow the order of the columns
            // array. With no rows, count is 0 and the loop does nothing.
            cursor.moveToFirst();
            for (int j = 0; j < count; j++)
            {
                LocationItem item = new LocationItem();
                item.setItemId(cursor.getInt(0));
                item.setLatitude(cursor.getDouble(1));
                item.setLongitude(cursor.getDouble(2));
                item.setCreationTime(DateUtility.stringToLongDate(cursor.getString(3)));
                list.add(item);
                cursor.moveToNext();
            }
        }catch (SQLException e){
            // On SQLException the rows read so far are still returned, possibly none, and the
            // finally block closes the cursor.
            e.printStackTrace();
        }finally{
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
        }
        return list;
    }
}
