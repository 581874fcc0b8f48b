/*
 * Reads the display info of one effect package from eft_pkg_disp_info, which holds one row per
 * language. Package-level fields come from the first matching row only. Every row, the first
 * included, adds one PGLanguageInfo keyed by its lang column. As in the other readers, this method
 * begins, commits, ends and closes only when the database was not already in a transaction.
 */
package us.renbenix.edit.sdk.core.resource.db.eft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import us.renbenix.edit.sdk.core.model.PGEftPkgDispInfo;
import us.renbenix.edit.sdk.core.model.PGLanguageInfo;
import us.renbenix.edit.sdk.core.resource.db.EffectDatabase;

public class EftPkgDispInfoReader {
    private Context context;

    public EftPkgDispInfoReader(Context context) {
        this.context = context;
    }

    /**
     * Returns null both when no context was given and when no row matches, so callers must handle
     * missing display info.
     */
    public PGEftPkgDispInfo queryPkgDispInfo(ContentValues values) {
        if (context == null) return null;
        SQLiteDatabase sqLiteDatabase = EffectDatabase.getInstance().getDatabase(context);
        boolean inTransaction = sqLiteDatabase.inTransaction();
        if (!inTransaction) sqLiteDatabase.beginTransaction();
        // Builds "key = ? AND key = ? ..." from the given values
        StringBuilder stringBuilder = new StringBuilder();
        String[] selectionArgs = new String[values.size()];
        int i = 0;
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            stringBuilder.append(entry.getKey()).append(" = ?");
            selectionArgs[i++] = String.valueOf(entry.getValue());
            // With three pairs the selection reads "a = ? AND b = ? AND c = ?", since the
            // separator is skipped once i reaches the pair count.
            if (i < values.keySet().size()) stringBuilder.append(" AND ");
        }
        PGEftPkgDispInfo pgEftPkgDispInfo = null;
        Cursor cursor = sqLiteDatabase.query("eft_pkg_disp_info", null, stringBuilder.toString(), selectionArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The object is created only once a row exists. eft_pkg_key, color and icon are read
            // from this first row, and any differing values on later rows are ignored.
            pgEftPkgDispInfo = new PGEftPkgDispInfo();
            pgEftPkgDispInfo.eft_pkg_key = cursor.getString(cursor.getColumnIndex("eft_pkg_key"));
            pgEftPkgDispInfo.color = cursor.getString(cursor.getColumnIndex("color"));
            pgEftPkgDispInfo.icon = cursor.getString(cursor.getColumnIndex("icon"));

            // One row per language
            do {
                // The do-while starts on the row that moveToFirst already positioned, so the first
                // row's language is not skipped.
                PGLanguageInfo pgLanguageInfo = new PGLanguageInfo();
                pgLanguageInfo.name = cursor.getString(cursor.getColumnIndex("name"));
                pgLanguageInfo.desc = cursor.getString(cursor.getColumnIndex("desc"));
                pgLanguageInfo.lang = cursor.getString(cursor.getColumnIndex("lang"));

                pgEftPkgDispInfo.language.put(pgLanguageInfo.lang, pgLanguageInfo);
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        if (!inTransaction) {
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return pgEftPkgDispInfo;
    }
}
