/*
 * Writes parameter display info to "eft_param_disp_info", one row per language, keyed by effect id
 * and parameter key, and can empty the table. It joins a transaction the calling thread holds on
 * the shared connection, or else opens, commits and closes its own.
 */
package us.renbenix.edit.sdk.core.resource.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Set;

import us.renbenix.edit.sdk.core.model.PGLanguageInfo;
import us.renbenix.edit.sdk.core.model.PGParamDispInfo;
import us.renbenix.edit.sdk.core.resource.db.EffectDatabase;

public class EftParamDispInfoDao {
	private Context context;

	public EftParamDispInfoDao(Context context) {
		this.context = context;
	}

	public void clear() {
		if (context == null) {
			return;
		}
		SQLiteDatabase database = EffectDatabase.getInstance().getDatabase(context);
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}
		database.delete("eft_param_disp_info", null, null);
		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}

	public void insert(PGParamDispInfo paramDispInfo) {
		if (context == null) {
			return;
		}
		SQLiteDatabase database = EffectDatabase.getInstance().getDatabase(context);
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}
		ContentValues values = new ContentValues();
		// eftId is expected to be set already; EftParamDao copies it from the parameter before
		// calling.
		values.put("eft_key", paramDispInfo.eftId);
		values.put("param_key", paramDispInfo.paramKey);
		values.put("color", paramDispInfo.color);
		values.put("icon", paramDispInfo.icon);
		// The fixed fields stay in the reused ContentValues while name, desc and lang are replaced
		// for each language, so three languages give three rows with the same eft_key, param_key,
		// color and icon.
		Set<String> languages = paramDispInfo.languages.keySet();
		for (String language : languages) {
			PGLanguageInfo languageInfo = (PGLanguageInfo) paramDispInfo.languages.get(language);
			values.put("name", languageInfo.name);
			values.put("desc", languageInfo.desc);
			values.put("lang", languageInfo.lang);
			database.insert("eft_param_disp_info", null, values);
		}
		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}
}
