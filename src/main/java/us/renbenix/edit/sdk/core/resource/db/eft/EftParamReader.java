/*
 * Loads effect parameters from the eft_param table that match every given column/value pair. Each
 * row becomes a PGParam, and the value info that EftValueReader returns for the row's eft_key and
 * param_key is attached to it. That nested lookup runs once per row, while any transaction this
 * method began is still open. The method begins a transaction, and later commits it, ends it and
 * closes the database, only when the database was not already in one; otherwise all three are left
 * to the caller.
 */
package us.renbenix.edit.sdk.core.resource.db.eft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.resource.db.EffectDatabase;

public class EftParamReader {
    private Context context;

    public EftParamReader(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no context was given. Otherwise it returns a list, which is empty when no
     * row matches.
     */
    public List queryParams(ContentValues values) {
        if (context == null) return null;
        SQLiteDatabase sqLiteDatabase = EffectDatabase.getInstance().getDatabase(context);
        boolean inTransaction = sqLiteDatabase.inTransaction();
        if (!inTransaction) sqLiteDatabase.beginTransaction();
        // Builds "key = ? AND key = ? ..." from the given values
        StringBuilder stringBuilder = new StringBuilder();
        // An empty ContentValues gives an empty selection and no arguments, which the platform
        // query treats as having no WHERE clause, so every row is returned.
        String[] selectionArgs = new String[values.size()];
        int i = 0;
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            stringBuilder.append(entry.getKey()).append(" = ?");
            selectionArgs[i++] = String.valueOf(entry.getValue());
            // i already counts the pair just written, so " AND " goes only between pairs: with two
            // pairs it is added after the first (1 < 2) but not after the second (2 < 2 fails).
            if (i < values.keySet().size()) stringBuilder.append(" AND ");
        }
        EftValueReader eftValueReader = new EftValueReader(context);
        List list = new ArrayList();
        Cursor cursor = sqLiteDatabase.query("eft_param", null, stringBuilder.toString(), selectionArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                PGParam param = new PGParam();
                param.paramKey = cursor.getString(cursor.getColumnIndex("param_key"));
                param.gpuCmd = cursor.getString(cursor.getColumnIndex("eft_gpu_cmd"));
                param.eftKey = cursor.getString(cursor.getColumnIndex("eft_key"));
                param.defVal = cursor.getString(cursor.getColumnIndex("def_val"));
                param.max = cursor.getString(cursor.getColumnIndex("max"));
                param.min = cursor.getString(cursor.getColumnIndex("min"));
                param.val = cursor.getString(cursor.getColumnIndex("val"));
                param.noEftVal = cursor.getString(cursor.getColumnIndex("no_eft_val"));
                param.paramType = cursor.getString(cursor.getColumnIndex("param_type"));
                param.step = cursor.getString(cursor.getColumnIndex("step"));

                // A row with a null or empty GPU command falls back to its effect key, so a row
                // with eft_key "x" and an empty eft_gpu_cmd ends with gpuCmd "x".
                if (param.gpuCmd == null || "".equals(param.gpuCmd)) {
                    param.gpuCmd = param.eftKey;
                }

                ContentValues valReadParam = new ContentValues();
                valReadParam.put("eft_key", param.eftKey);
                valReadParam.put("param_key", param.paramKey);
                param.valueInfo = eftValueReader.queryValue(valReadParam);

                list.add(param);
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        if (!inTransaction) {
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return list;
    }
}
