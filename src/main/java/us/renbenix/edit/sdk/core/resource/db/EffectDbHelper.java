/*
 * Creates the eight effect tables from the TABLES entries when the database is first opened. On
 * any version upgrade it drops all of them and creates them anew, so installed effect rows do not
 * survive an upgrade. The tables link to one another only through key and directory text columns.
 */
package us.renbenix.edit.sdk.core.resource.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The installed effects' database: packages, effects, their parameters and textures, and the
 * names each has in every language, with the columns the DAOs write.
 */
class EffectDbHelper extends SQLiteOpenHelper {
    /**
     * Each entry is the table name, a space and the column list; onUpgrade relies on that first
     * space. The column desc is quoted because DESC is an SQL keyword. Only eft_pkg and eft have
     * primary keys; eft_pkg_disp_info allows one row per package and language.
     */
    private static final String[] TABLES = {
            "eft_pkg (eft_pkg_key TEXT PRIMARY KEY, type TEXT, pkg_group_key TEXT, guid TEXT, ver_int INTEGER)",
            "eft_pkg_disp_info (eft_pkg_key TEXT, color TEXT, icon TEXT, name TEXT, \"desc\" TEXT, lang TEXT, UNIQUE (eft_pkg_key, lang))",
            "eft (eft_key TEXT PRIMARY KEY, eft_pkg_key TEXT, gpu_cmd TEXT, cpu_cmd TEXT, preview_cmd TEXT, live_preview INTEGER, time_int INTEGER)",
            "eft_disp_info (eft_key TEXT, color TEXT, icon TEXT, name TEXT, \"desc\" TEXT, lang TEXT)",
            "eft_param (eft_key TEXT, eft_gpu_cmd TEXT, param_key TEXT, param_type TEXT, def_val TEXT, no_eft_val TEXT, max TEXT, min TEXT, step TEXT, val TEXT)",
            "eft_param_disp_info (eft_key TEXT, param_key TEXT, color TEXT, icon TEXT, name TEXT, \"desc\" TEXT, lang TEXT)",
            "eft_texture_pkg (eft_key TEXT, dir TEXT, rule INTEGER)",
            "eft_texture (eft_texture_pkg_dir TEXT, texture_index INTEGER, name TEXT, type INTEGER)",
    };

    EffectDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // The text before the first space is the table name, for example "eft_pkg_disp_info".
            db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
        }
        onCreate(db);
    }
}
