/*
 * Stores favourite channel names and one saved play source per channel in a local SQLite database,
 * using a single writable handle opened in the constructor. Favourites live in "favtablename":
 * addFavorite inserts a name only when it is absent, removeFavorite deletes every row with that
 * name, and getFavorites reads all names back. saveRecordSource keeps one row per channel in
 * "recordsou" by deleting any rows for that name before inserting. A schema version change drops
 * and recreates both tables, so stored data does not survive it.
 */
package com.example.lanmeiiptv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ChannelDatabase extends SQLiteOpenHelper
{
    private Context context;
    private SQLiteDatabase database;
    /**
     * Set true only by close(); isClosed also reports true whenever the database handle is null.
     */
    private boolean closed = false;

    public ChannelDatabase(Context context)
    {
        // Database version 3: if an existing file has a lower version, SQLiteOpenHelper calls
        // onUpgrade, which rebuilds the tables empty.
        super(context, "recordsourcedb.db", null, 3);
        this.context = context;
        // Opening the database here runs onCreate or onUpgrade during construction, and every
        // method after that uses this handle.
        database = getWritableDatabase();
        closed = false;
    }

    public void removeFavorite(String channelName)
    {
        final String table = "favtablename";
        final String idColumn = "id";
        final String nameColumn = "channelname";

        final String[] columns =
        { idColumn };
        final String where = nameColumn + " = ?";
        final String[] whereArgs =
        { channelName };

        // Collects every id stored under the name, so duplicate rows are all deleted; if no row
        // matches, the table is left unchanged.
        Cursor cursor = database.query(table, columns, where, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            do
            {
                String _id = cursor.getString(cursor.getColumnIndex(idColumn));
                database.execSQL("DELETE FROM " + table + " WHERE " + idColumn + "=" + _id);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
        {
            cursor.close();
        }
    }

    public void saveRecordSource(String channelName, String playSource)
    {
        final String table = "recordsou";

        final String idColumn = "id";
        final String channelNameColumn = "channelname";
        final String playSourceColumn = "paly_source";

        final String where = channelNameColumn + " = ?";
        final String[] columns =
        { idColumn };
        final String[] whereArgs =
        { channelName };

        // Deleting before inserting makes this a replace. For example, saving "A" with source 1
        // and then with source 2 leaves one row for "A" holding source 2.
        Cursor cursor = database.query(table, columns, where, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            do
            {
                String id = cursor.getString(cursor.getColumnIndex(idColumn));
                database.execSQL("DELETE FROM " + table + " WHERE " + idColumn + "=" + id);
            } while (cursor.moveToNext());
        }

        ContentValues values = new ContentValues();
        values.put(channelNameColumn, channelName);
        values.put(playSourceColumn, playSource);

        database.insert(table, idColumn, values);
        if (cursor != null)
        {
            cursor.close();
        }
    }

    public boolean isClosed()
    {
        // A null handle counts as closed even though the flag was never set.
        return (database != null ? closed : true);
    }

    public ArrayList getFavorites()
    {
        // Names come back in the query's row order. The list is empty, not null, when the table
        // has no rows.
        ArrayList fav = new ArrayList();

        final String table = "favtablename";
        final String nameColumn = "channelname";

        final String[] columns =
        { nameColumn };
        Cursor cursor = database.query(table, columns, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            do
            {
                String channelName = cursor.getString(cursor.getColumnIndex(nameColumn));
                fav.add(channelName);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return fav;
    }

    public void addFavorite(String channelName)
    {
        final String table = "favtablename";
        final String idColumn = "id";
        final String nameColumn = "channelname";

        final String[] columns =
        { idColumn };
        final String where = nameColumn + " = ?";
        final String[] whereArgs =
        { channelName };

        Cursor cursor = database.query(table, columns, where, whereArgs, null, null, null);
        // Inserts only when no row has this name, so calling it repeatedly never creates
        // duplicates.
        if (cursor == null || cursor.getCount() <= 0)
        {
            ContentValues values = new ContentValues();
            values.put(nameColumn, channelName);
            database.insert(table, idColumn, values);
        }
        if (cursor != null)
        {
            cursor.close();
        }
    }

    @Override
    public synchronized void close()
    {
        super.close();
        // Closes both the helper's own connection and the handle kept in the field.
        database.close();
        closed = true;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        final String recordsouTable = "recordsou";
        final String favTable = "favtablename";

        // Dropping first lets this method also rebuild existing tables when onUpgrade calls it.
        db.execSQL("DROP TABLE IF EXISTS " + recordsouTable);
        db.execSQL("DROP TABLE IF EXISTS " + favTable);
        db.execSQL("create table "
                + recordsouTable
                + "(id integer primary key autoincrement, channelname text, paly_source text)");
        db.execSQL("create table " + favTable
                + "(id integer primary key autoincrement, channelname text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // There is no migration, so every saved favourite and play source is lost on a version
        // change.
        onCreate(db);
    }
}
