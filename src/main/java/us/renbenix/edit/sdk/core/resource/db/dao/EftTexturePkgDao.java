/*
 * Stores an effect's texture package in "eft_texture_pkg" and its texture list through
 * EftTextureDao, and clears both tables together. Calls from EftDao join its transaction on the
 * shared connection; a direct call opens, commits and closes its own.
 */
package us.renbenix.edit.sdk.core.resource.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import us.renbenix.edit.sdk.core.model.PGTexturePkg;
import us.renbenix.edit.sdk.core.resource.PGEftResMgrCfg;
import us.renbenix.edit.sdk.core.resource.db.EffectDatabase;

public class EftTexturePkgDao {
	private Context context;

	public EftTexturePkgDao(Context context) {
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
		database.delete("eft_texture_pkg", null, null);
		EftTextureDao eftTextureDao = new EftTextureDao(context);
		eftTextureDao.clear();

		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}

	public void insert(PGTexturePkg textureInfo) {
		if (context == null) {
			return;
		}
		SQLiteDatabase database = EffectDatabase.getInstance().getDatabase(context);
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}

		String effectDir = PGEftResMgrCfg.getEffectDir(context);

		ContentValues values = new ContentValues();
		values.put("eft_key", textureInfo.id);
		// dir is stored as the effect directory joined to textureDir by plain concatenation, the
		// same form EftTextureDao uses for eft_texture_pkg_dir on each texture.
		values.put("dir", effectDir + textureInfo.textureDir);
		values.put("rule", textureInfo.rule);
		database.insert("eft_texture_pkg", null, values);

		EftTextureDao eftTextureDao = new EftTextureDao(context);
		// Textures are inserted inside the package's transaction; the list must be non-null,
		// because EftTextureDao iterates it without a check.
		eftTextureDao.insertAll(textureInfo.textures);

		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}

}
