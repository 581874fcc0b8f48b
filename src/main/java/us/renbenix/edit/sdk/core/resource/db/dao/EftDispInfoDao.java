/*
 * Writes effect display info to "eft_disp_info", one row per language entry, and can empty that
 * table. Like the other DAOs, it joins a transaction the caller already holds on the shared
 * connection, or else opens, commits and closes its own.
 */
package us.renbenix.edit.sdk.core.resource.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Set;

import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.model.PGLanguageInfo;
import us.renbenix.edit.sdk.core.resource.db.EffectDatabase;

public class EftDispInfoDao {
	private Context context;

	public EftDispInfoDao(Context context) {
		this.context = context;
	}

	public void clear() {
		if (this.context == null) {
			return;
		}
		SQLiteDatabase database = EffectDatabase.getInstance().getDatabase(context);
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}
		database.delete("eft_disp_info", null, null);
		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}

	public void insert(PGEftDispInfo displayInfo) {
		if (this.context == null) {
			return;
		}
		SQLiteDatabase database = EffectDatabase.getInstance().getDatabase(context);
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}
		// The same ContentValues is reused for every language: eft_key, color and icon stay fixed
		// while name, desc and lang are overwritten, so a map with two languages yields two rows
		// that share key, color and icon.
		ContentValues values = new ContentValues();
		values.put("eft_key", displayInfo.eft_key);
		values.put("color", displayInfo.color);
		values.put("icon", displayInfo.icon);
		Set<String> languages = displayInfo.language.keySet();
		for (String language : languages) {
			PGLanguageInfo languageInfo = (PGLanguageInfo) displayInfo.language.get(language);
			values.put("name", languageInfo.name);
			values.put("desc", languageInfo.desc);
			values.put("lang", languageInfo.lang);
			database.insert("eft_disp_info", null, values);
		}
		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}
}
