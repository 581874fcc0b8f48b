/*
 * Stores individual textures in "eft_texture", one row per list element, and can empty that table.
 * EftTexturePkgDao drives both calls inside its own transaction, while a direct call opens,
 * commits and closes its own.
 */
package us.renbenix.edit.sdk.core.resource.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;
import java.util.List;

import us.renbenix.edit.sdk.core.model.PGTexture;
import us.renbenix.edit.sdk.core.resource.PGEftResMgrCfg;
import us.renbenix.edit.sdk.core.resource.db.EffectDatabase;

public class EftTextureDao {
	private final Context context;

	public EftTextureDao(Context context) {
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
		database.delete("eft_texture", null, null);
		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}

	public void insertAll(List<PGTexture> textures) {
		if (context == null) {
			return;
		}
		SQLiteDatabase database = EffectDatabase.getInstance().getDatabase(context);
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}

		// Read once per batch; each stored directory is this prefix joined to the texture's
		// relative dir by plain string concatenation. For example, prefix "E/" and dir "t1" give
		// "E/t1", so whether the prefix ends in a separator decides the result.
		String effectDir = PGEftResMgrCfg.getEffectDir(context);

		for (Iterator<PGTexture> iterator = textures.iterator(); iterator.hasNext();) {
			PGTexture texture = iterator.next();
			ContentValues values = new ContentValues();
			values.put("eft_texture_pkg_dir", effectDir + texture.dir);
			values.put("texture_index", texture.index);
			values.put("name", texture.name);
			values.put("type", texture.type);
			database.insert("eft_texture", null, values);
		}

		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}
}
