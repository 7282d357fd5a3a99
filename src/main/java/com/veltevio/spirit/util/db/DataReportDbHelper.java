/*
 * Opens the local SQLite file named by AppSettings.dbFileName through one shared helper and
 * creates a DataReport table of autoincrement id, types, datatime and a binary message.
 */
package com.veltevio.spirit.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltevio.spirit.config.AppSettings;

public class DataReportDbHelper extends SQLiteOpenHelper {
    private DataReportDbHelper(Context context) {
        super(context, AppSettings.dbFileName , null , 1);
    }

    private static DataReportDbHelper instance = null;

    /**
     * Synchronized on the class so only one helper is built; the context from the first call is
     * kept and later contexts are ignored.
     */
    public static DataReportDbHelper getInstance(Context context){
        synchronized (DataReportDbHelper.class){
            if (instance == null){
                instance = new DataReportDbHelper(context);
            }
            return instance;
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS DataReport (id integer primary key autoincrement, types integer , datatime integer,message BLOB)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS leaves an existing table as it is, so this varchar datatime column is used
        // only if the table is missing when this runs.
        String sql = "CREATE TABLE IF NOT EXISTS DataReport (id integer primary key autoincrement, types integer , datatime varchar(50),message BLOB)";
        db.execSQL(sql);
    }
}
