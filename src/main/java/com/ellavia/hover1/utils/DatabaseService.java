/*
 * Serves as the base for SQLite access. The constructor keeps the list of create statements and
 * makes a private SQLiteOpenHelper but opens nothing. open() then gets a writable database from
 * that helper, and close() releases both. The first getWritableDatabase() call on a missing file
 * runs onCreate, which executes the stored statements in list order; subclasses then work through
 * the protected database field.
 */
package com.ellavia.hover1.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DatabaseService
{
    private List<String> createTableStatement;
    protected SQLiteDatabase database;
    /**
     * Inside this class the name refers to the private inner helper below, not to the
     * DatabaseHelper subclass in this package.
     */
    private DatabaseHelper databaseHelper;

    public DatabaseService(Context context, String name, int version, List<String> createTableStatement)
    {
        this.createTableStatement = createTableStatement;
        databaseHelper = new DatabaseHelper(context, name, null, version);
    }

    public void open()
    {
        // Creates the file and runs onCreate on first use. After close() the helper is null, so a
        // later open() throws NullPointerException.
        database = databaseHelper.getWritableDatabase();
    }

    public void open(String path)
    {
        // Opens the file directly without the helper, so onCreate and its create statements do not
        // run.
        database = SQLiteDatabase.openOrCreateDatabase(path, null);
    }

    public void close(){
        if (database != null){
            database.close();
            database = null;
        }
        if (databaseHelper != null)
        {
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    private class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        public void onCreate(SQLiteDatabase db)
        {
            try{
                // A failing statement stops the rest of the list; the exception is printed, not
                // rethrown, so database creation still completes.
                for (String s : createTableStatement)
                {
                    db.execSQL(s);
                }
            }catch (SQLException e){
                e.printStackTrace();
            }
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        }
    }
}
