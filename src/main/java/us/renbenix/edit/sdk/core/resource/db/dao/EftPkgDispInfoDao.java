/*
 * Maintains package display info in "eft_pkg_disp_info", one row per package and language. Insert
 * adds rows, update changes name, desc, color and icon on rows matched by package key and
 * language, and clear empties the table. Each method joins a transaction the calling thread holds
 * on the shared connection, or else opens, commits and closes its own.
 */
package us.renbenix.edit.sdk.core.resource.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Set;

import us.renbenix.edit.sdk.core.model.PGEftPkgDispInfo;
import us.renbenix.edit.sdk.core.model.PGLanguageInfo;
import us.renbenix.edit.sdk.core.resource.db.EffectDatabase;

public class EftPkgDispInfoDao {
	private Context context;

	public EftPkgDispInfoDao(Context context) {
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
		database.delete("eft_pkg_disp_info", null, null);
		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}

	public void insert(PGEftPkgDispInfo displayInfo) {
		if (context == null) {
			return;
		}
		SQLiteDatabase database = EffectDatabase.getInstance().getDatabase(context);
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}
		ContentValues values = new ContentValues();
		values.put("eft_pkg_key", displayInfo.eft_pkg_key);
		values.put("color", displayInfo.color);
		values.put("icon", displayInfo.icon);
		Set<String> languages = displayInfo.language.keySet();
		for (String language : languages) {
			PGLanguageInfo languageInfo = (PGLanguageInfo) displayInfo.language.get(language);
			values.put("name", languageInfo.name);
			values.put("desc", languageInfo.desc);
			values.put("lang", languageInfo.lang);
			// A row the table's constraints reject is skipped rather than failing the batch.
			database.insertWithOnConflict("eft_pkg_disp_info", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}

	public void update(PGEftPkgDispInfo pkgDispInfo) {
		if (context == null) {
			return;
		}
		
		// Without a package key no row can be matched, so nothing is written and no transaction is
		// opened.
		if(pkgDispInfo.eft_pkg_key == null){
			return;
		}
		
		SQLiteDatabase database = EffectDatabase.getInstance().getDatabase(context);
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}
		
		ContentValues values = new ContentValues();
		
		// color and icon are set once and stay in values for every language, so each matched
		// language row receives them.
		if(pkgDispInfo.color != null){
			values.put("color", pkgDispInfo.color);
		}
		
		if(pkgDispInfo.icon != null){
			values.put("icon", pkgDispInfo.icon);
		}
		
		if(pkgDispInfo.language != null){
			Set<String> languages = pkgDispInfo.language.keySet();
			for (String language : languages) {
				PGLanguageInfo languageInfo = (PGLanguageInfo) pkgDispInfo.language.get(language);
				// Clearing name and desc first keeps one language's text from carrying into the
				// next entry when that entry leaves a field null. For example, if entry A has name
				// "x" and entry B has a null name, B's row would get "x" without this removal.
				values.remove("name");
				values.remove("desc");
				// Entries without lang are skipped, since lang is part of the row match.
				if(languageInfo.lang != null){
					
					if(languageInfo.name != null){
						values.put("name", languageInfo.name);
					}
					
					if(languageInfo.desc != null){
						values.put("desc", languageInfo.desc);
					}
					
					// Android rejects an update with empty values, so such an entry is skipped.
					if(values.size() > 0){
						database.update("eft_pkg_disp_info", values, "eft_pkg_key = ? AND lang = ?", new String[] { pkgDispInfo.eft_pkg_key, languageInfo.lang });
					}
				}
			}
		}
		
		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}
}
