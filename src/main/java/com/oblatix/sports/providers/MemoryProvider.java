/*
 * Keeps a small account table and a wifi table in an in-memory SQLite database, which other
 * components read and change through this content provider's URIs. onCreate builds both tables and
 * seeds one row in each. query and update then pick the table from the matched URI. The insert,
 * delete and getType overrides leave the data untouched, so the seeded rows are the only rows this
 * provider holds.
 */
package com.oblatix.sports.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MemoryProvider extends ContentProvider {

    /**
     * Match codes 100 and 101 are registered below, but query and update compare only against 101.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);
    public static final Uri ACCOUNT_URI = Uri
            .parse("content://com.oblatix.sports.memory/account");
    public static final Uri WIFI_URI = Uri
            .parse("content://com.oblatix.sports.memory/wifi");

    static {
        URI_MATCHER.addURI("com.oblatix.sports.memory", "account", 100);
        URI_MATCHER.addURI("com.oblatix.sports.memory", "wifi", 101);

    }

    private String sessionId = "";
    
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // The ":memory:" name keeps the data only for the life of this database object, so each
        // start of the provider begins again from the seeded rows.
        database = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
        if (null != database) {
            database.execSQL("create table if not exists account("
                    + "_id"
                    + " INTEGER PRIMARY KEY autoincrement,"
                    + "user_name" + " text,"
                    + "real_user_name" + " text,"
                    + "session_id" + " text)");

            database.execSQL("create table if not exists wifi("
                    + "_id"
                    + " INTEGER PRIMARY KEY autoincrement,"
                    + "status" + " INTEGER default -1)");

            // One account row is seeded with session_id taken from the sessionId field, so that
            // later updates have a row to change.
            ContentValues accountVal = new ContentValues();
            accountVal.put("session_id", sessionId);
            database.insert("account", null, accountVal);

            ContentValues wifiVal = new ContentValues();
            // The wifi status starts at -1, the same value as the column default.
            wifiVal.put("status", -1);
            database.insert("wifi", null, wifiVal);
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where,
            String[] args, String sortOrder) {
        int uriType = URI_MATCHER.match(uri);
        if (null == database) {
            return null;
        }
        // Code 101 selects wifi; any other result, including UriMatcher.NO_MATCH, falls through to
        // the account table.
        String table = uriType == 101 ? "wifi" : "account";
        return database.query(table, projection, where, args, null,
                null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
            String[] args) {
        int uriType = URI_MATCHER.match(uri);
        if (null == database) {
            return 0;
        }

        // The same routing as query: only the wifi URI reaches the wifi table, and every other URI
        // updates account.
        String table = uriType == 101 ? "wifi" : "account";
        return database.update(table, values, where, args);
    }

    public static final class ColumnsAccount {
    }

    public static final class ColumnsWifi {
    }
}
