/*
 * Lists effect packages from the eft_pkg table that match every given column/value pair. For each
 * package it fetches display info through EftPkgDispInfoReader, using the package key. That lookup
 * runs per row while this method's own transaction, if it began one, is still open. The
 * transaction is finished and the database closed only when this call began the transaction.
 */
package us.renbenix.edit.sdk.core.resource.db.eft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.resource.db.EffectDatabase;

public class EftPkgReader {
    private Context context;

    public EftPkgReader(Context context) {
        this.context = context;
    }

    /**
     * Returns null without a context; otherwise it returns a list, which is empty when nothing
     * matches.
     */
    public List queryPkgs(ContentValues values) {
        if (context == null) return null;
        SQLiteDatabase sqLiteDatabase = EffectDatabase.getInstance().getDatabase(context);
        boolean inTransaction = sqLiteDatabase.inTransaction();
        if (!inTransaction) sqLiteDatabase.beginTransaction();
        // Builds "key = ? AND key = ? ..." from the given values
        StringBuilder stringBuilder = new StringBuilder();
        // An empty ContentValues leaves the selection empty, so the query has no WHERE clause and
        // returns every package row.
        String[] selectionArgs = new String[values.size()];
        int i = 0;
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            stringBuilder.append(entry.getKey()).append(" = ?");
            selectionArgs[i++] = String.valueOf(entry.getValue());
            if (i < values.keySet().size()) stringBuilder.append(" AND ");
        }
        EftPkgDispInfoReader eftPkgDispInfoReader = new EftPkgDispInfoReader(context);
        List list = new ArrayList();
        Cursor cursor = sqLiteDatabase.query("eft_pkg", null, stringBuilder.toString(), selectionArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                PGEftPkg pgEftPkg = new PGEftPkg();
                pgEftPkg.key = cursor.getString(cursor.getColumnIndex("eft_pkg_key"));
                pgEftPkg.type = cursor.getString(cursor.getColumnIndex("type"));
                pgEftPkg.pkgGroupKey = cursor.getString(cursor.getColumnIndex("pkg_group_key"));
                pgEftPkg.guid = cursor.getString(cursor.getColumnIndex("guid"));
                // The version is read as an integer from ver_int, unlike the other fields, which
                // stay strings.
                pgEftPkg.version = cursor.getInt(cursor.getColumnIndex("ver_int"));

                ContentValues valReadPkgDispInfo = new ContentValues();
                valReadPkgDispInfo.put("eft_pkg_key", pgEftPkg.key);
                // This is null when the package has no rows in eft_pkg_disp_info, because
                // queryPkgDispInfo returns null in that case.
                pgEftPkg.displayInfo = eftPkgDispInfoReader.queryPkgDispInfo(valReadPkgDispInfo);
                list.add(pgEftPkg);
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        // Checking the flag captured before beginTransaction keeps a caller's outer transaction
        // open and the database unclosed.
        if (!inTransaction) {
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return list;
    }
}
