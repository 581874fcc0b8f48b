/*
 * Loads effects from the eft table with a WHERE clause built from a ContentValues. For each row it
 * reads display info, parameters with their display info, and the texture package with its
 * textures. The tables are linked by eft_key, and textures by their directory. queryEfts gets the
 * shared database from EffectDatabase. When no transaction is running it wraps the reads in one
 * and closes the database afterwards. When a caller's transaction is running, both are left to the
 * caller. queryEft only takes the first result.
 */
package us.renbenix.edit.sdk.core.resource.db.eft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.model.PGLanguageInfo;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.model.PGParamDispInfo;
import us.renbenix.edit.sdk.core.model.PGTexture;
import us.renbenix.edit.sdk.core.model.PGTexturePkg;
import us.renbenix.edit.sdk.core.resource.db.EffectDatabase;

/**
 * Reads installed effects back from the effect database, each with its display info, parameters
 * (with theirs) and texture package, as the DAOs wrote them.
 */
public class EftReader {
    /**
     * Without a context, queries return null instead of a list.
     */
    private Context context;

    public EftReader(Context context) {
        this.context = context;
    }

    /** The first effect matching values, or null. */
    public PGEft queryEft(ContentValues values) {
        List<PGEft> efts = queryEfts(values);
        // A null result and an empty list both give null.
        return efts == null || efts.isEmpty() ? null : efts.get(0);
    }

    /** Every effect matching all of values ("column = value"), in install order; null without a context. */
    public List<PGEft> queryEfts(ContentValues values) {
        if (context == null) return null;
        SQLiteDatabase db = EffectDatabase.getInstance().getDatabase(context);
        // This check lets the reads join a transaction the caller already began without ending it
        // or closing the database under the caller.
        boolean inTransaction = db.inTransaction();
        if (!inTransaction) db.beginTransaction();
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        // Keys go into the SQL as column names, and values are bound as text. For example,
        // eft_pkg_key "p1" and live_preview 1 give "eft_pkg_key = ? AND live_preview = ?" with the
        // arguments "p1" and "1". An empty ContentValues gives no condition, so every effect is
        // returned.
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (where.length() > 0) where.append(" AND ");
            where.append(entry.getKey()).append(" = ?");
            // String.valueOf turns a null value into the text "null", so it matches only that
            // text, not SQL NULL.
            args.add(String.valueOf(entry.getValue()));
        }
        List<PGEft> list = new ArrayList<PGEft>();
        // Ordering by rowid returns effects in the order they were inserted.
        Cursor c = db.query("eft", null, where.toString(), args.toArray(new String[0]), null, null, "rowid");
        while (c.moveToNext()) {
            PGEft eft = new PGEft();
            // The index is the effect's position in this result, not a stored value, so the same
            // effect can get different indexes in different queries.
            eft.index = list.size();
            eft.key = c.getString(c.getColumnIndex("eft_key"));
            eft.packageKey = c.getString(c.getColumnIndex("eft_pkg_key"));
            eft.gpuCmd = c.getString(c.getColumnIndex("gpu_cmd"));
            eft.cpuCmd = c.getString(c.getColumnIndex("cpu_cmd"));
            eft.preCmd = c.getString(c.getColumnIndex("preview_cmd"));
            eft.livePreview = c.getInt(c.getColumnIndex("live_preview"));
            eft.timeLevel = c.getInt(c.getColumnIndex("time_int"));
            // readDispInfo copies eft.key and timeLevel, so both must be set before this call.
            eft.displayInfo = readDispInfo(db, eft);
            readParams(db, eft);
            eft.texture = readTexturePkg(db, eft.key);
            list.add(eft);
        }
        c.close();
        // Commit and close only happen when this method opened the transaction itself.
        if (!inTransaction) {
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return list;
    }

    private static PGLanguageInfo language(Cursor c) {
        PGLanguageInfo info = new PGLanguageInfo();
        info.name = c.getString(c.getColumnIndex("name"));
        // The column is read by its plain name desc, which the table declares quoted.
        info.desc = c.getString(c.getColumnIndex("desc"));
        info.lang = c.getString(c.getColumnIndex("lang"));
        return info;
    }

    private static PGEftDispInfo readDispInfo(SQLiteDatabase db, PGEft eft) {
        Cursor c = db.query("eft_disp_info", null, "eft_key = ?", new String[]{eft.key}, null, null, "rowid");
        // Color and icon come from the first row in rowid order, and later rows only add their
        // languages. With no rows the result is null.
        PGEftDispInfo info = null;
        while (c.moveToNext()) {
            if (info == null) {
                info = new PGEftDispInfo();
                info.eft_key = eft.key;
                info.timeLevel = eft.timeLevel;
                info.color = c.getString(c.getColumnIndex("color"));
                info.icon = c.getString(c.getColumnIndex("icon"));
            }
            PGLanguageInfo lang = language(c);
            info.language.put(lang.lang, lang);
        }
        c.close();
        return info;
    }

    private static void readParams(SQLiteDatabase db, PGEft eft) {
        Cursor c = db.query("eft_param", null, "eft_key = ?", new String[]{eft.key}, null, null, "rowid");
        while (c.moveToNext()) {
            PGParam p = new PGParam();
            p.eftId = eft.key;
            p.cmd = c.getString(c.getColumnIndex("eft_gpu_cmd"));
            p.key = c.getString(c.getColumnIndex("param_key"));
            p.type = c.getString(c.getColumnIndex("param_type"));
            p.defaultValue = c.getString(c.getColumnIndex("def_val"));
            p.noEffectValue = c.getString(c.getColumnIndex("no_eft_val"));
            p.max = c.getString(c.getColumnIndex("max"));
            p.min = c.getString(c.getColumnIndex("min"));
            p.step = c.getString(c.getColumnIndex("step"));
            p.value = c.getString(c.getColumnIndex("val"));
            p.displayInfo = readParamDispInfo(db, eft.key, p.key);
            eft.params.put(p.key, p);
        }
        c.close();
    }

    private static PGParamDispInfo readParamDispInfo(SQLiteDatabase db, String eftKey, String paramKey) {
        Cursor c = db.query("eft_param_disp_info", null, "eft_key = ? AND param_key = ?",
                new String[]{eftKey, paramKey}, null, null, "rowid");
        PGParamDispInfo info = null;
        while (c.moveToNext()) {
            if (info == null) {
                info = new PGParamDispInfo();
                info.eftId = eftKey;
                info.paramKey = paramKey;
                info.color = c.getString(c.getColumnIndex("color"));
                info.icon = c.getString(c.getColumnIndex("icon"));
            }
            PGLanguageInfo lang = language(c);
            info.languages.put(lang.lang, lang);
        }
        c.close();
        return info;
    }

    private static PGTexturePkg readTexturePkg(SQLiteDatabase db, String eftKey) {
        Cursor c = db.query("eft_texture_pkg", null, "eft_key = ?", new String[]{eftKey}, null, null, "rowid");
        PGTexturePkg pkg = null;
        // Only the effect's first texture package row is used. With none, the method returns null
        // and does not query textures.
        if (c.moveToFirst()) {
            pkg = new PGTexturePkg();
            pkg.id = eftKey;
            pkg.textureDir = c.getString(c.getColumnIndex("dir"));
            pkg.rule = c.getInt(c.getColumnIndex("rule"));
        }
        c.close();
        if (pkg == null) return null;
        // Textures are found by the package's directory, not by effect key, so effects sharing a
        // directory get the same textures.
        c = db.query("eft_texture", null, "eft_texture_pkg_dir = ?", new String[]{pkg.textureDir}, null, null, "rowid");
        while (c.moveToNext()) {
            PGTexture t = new PGTexture();
            t.dir = pkg.textureDir;
            t.index = c.getInt(c.getColumnIndex("texture_index"));
            t.name = c.getString(c.getColumnIndex("name"));
            t.type = c.getInt(c.getColumnIndex("type"));
            pkg.textures.add(t);
        }
        c.close();
        return pkg;
    }
}
