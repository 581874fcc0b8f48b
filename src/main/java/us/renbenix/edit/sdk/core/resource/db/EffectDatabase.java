/*
 * Holds one process-wide SQLite connection to "pg_effect.db" that every DAO shares. The helper is
 * built once, from the first context passed in, and the connection is reopened on demand after a
 * DAO closes it.
 */
package us.renbenix.edit.sdk.core.resource.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class EffectDatabase { 
	private static final EffectDatabase instance = new EffectDatabase();
	private EffectDbHelper helper;
	private SQLiteDatabase database;

	private EffectDatabase() {

	}

	public static EffectDatabase getInstance() {
		return instance;
	}

	public SQLiteDatabase getDatabase(Context context) {
		if (this.helper == null) {
			this.helper = new EffectDbHelper(context, "pg_effect.db", null, 2);
		}
		// Reuse the open connection; reopen after a DAO has closed it
		if (this.database != null && this.database.isOpen()) {
			return this.database;
		}
		this.database = this.helper.getWritableDatabase();
		return this.database;
	}
}
