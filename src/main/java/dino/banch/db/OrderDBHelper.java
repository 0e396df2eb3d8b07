/*
 * Opens or creates the SQLite database file banc.db at schema version 1 and creates the Orders
 * table the first time the database is created.
 */
package dino.banch.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderDBHelper extends SQLiteOpenHelper{

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "banc.db";
    public static final String TABLE_NAME = "Orders";


    public OrderDBHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // "if not exists" keeps this statement from failing when the table is already present; Id
        // is filled in automatically on insert.
        String sql = "create table if not exists " + TABLE_NAME + " (Id integer primary key autoincrement, CustomName text, OrderPrice integer, Country text)";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {

    }
}
