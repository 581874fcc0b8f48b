/*
 * Writes effect rows to the "eft" table and passes each effect's display info, parameters and
 * texture package to their DAOs. Every method joins a transaction the calling thread already holds
 * on the shared connection, or else opens one, commits it and closes the connection. When
 * EftPkgDao drives these calls, a whole package tree is therefore written or cleared as one unit.
 */
package us.renbenix.edit.sdk.core.resource.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;
import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.resource.db.EffectDatabase;

public class EftDao {
	/**
	 * Used only to fetch the shared connection; when it is null, every method returns without
	 * touching the database.
	 */
	private Context context;

	public EftDao(Context context) {
		this.context = context;
	}

	public void clear() {
		if (this.context == null) {
			return;
		}
		SQLiteDatabase database = EffectDatabase.getInstance().getDatabase(context);
		// Read before beginTransaction so that only the call that opened the transaction commits
		// and closes it; a nested call from EftPkgDao sees true and leaves both steps to its
		// caller.
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}

		// Deletes every effect row, then empties the parameter, texture-package and display-info
		// tables; those DAOs cascade further into their own child tables within this transaction.
		database.delete("eft", null, null);

		EftParamDao eftParamDao = new EftParamDao(context);
		eftParamDao.clear();

		EftTexturePkgDao eftTexturePkgDao = new EftTexturePkgDao(context);
		eftTexturePkgDao.clear();

		EftDispInfoDao eftDispInfoDao = new EftDispInfoDao(context);
		eftDispInfoDao.clear();

		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}

	public void insertAll(List<PGEft> effects) {
		if (this.context == null) {
			return;
		}
		SQLiteDatabase database = EffectDatabase.getInstance().getDatabase(context);
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}
		// endTransaction sits in finally, so if any insert throws, a transaction this call opened
		// ends without being marked successful and its writes roll back.
		try {
		EftParamDao eftParamDao = new EftParamDao(context);
		EftTexturePkgDao eftTexturePkgDao = new EftTexturePkgDao(context);
		EftDispInfoDao eftDispInfoDao = new EftDispInfoDao(context);
		for (Iterator<PGEft> iterator = effects.iterator(); iterator.hasNext();) {
			PGEft effect = iterator.next();
			ContentValues values = new ContentValues();
			values.put("eft_key", effect.key);
			values.put("eft_pkg_key", effect.packageKey);
			values.put("gpu_cmd", effect.gpuCmd);
			values.put("cpu_cmd", effect.cpuCmd);
			values.put("preview_cmd", effect.preCmd);
			values.put("live_preview", effect.livePreview);
			values.put("time_int", effect.timeLevel);

			// A row the table's constraints reject is skipped, yet the effect's child records
			// below are still inserted.
			database.insertWithOnConflict("eft", null, values, SQLiteDatabase.CONFLICT_IGNORE);

			if (effect.displayInfo != null) {
				eftDispInfoDao.insert(effect.displayInfo);
			}

			if (effect.params != null) {
				eftParamDao.insertAll(effect.params);
			}

			if (effect.texture != null) {
				eftTexturePkgDao.insert(effect.texture);
			}

		}
		if (!inTransaction) {
			database.setTransactionSuccessful();
		}
		} finally {
			if (!inTransaction) {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * Matches rows by eft_key and writes only the fields that carry a value; display info,
	 * parameters and textures go through the same insert calls as insertAll rather than through
	 * updates.
	 */
	public void updateAll(List<PGEft> effects) {
		if (this.context == null) {
			return;
		}
		SQLiteDatabase database = EffectDatabase.getInstance().getDatabase(context);
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}

		EftParamDao eftParamDao = new EftParamDao(context);
		EftTexturePkgDao eftTexturePkgDao = new EftTexturePkgDao(context);
		EftDispInfoDao eftDispInfoDao = new EftDispInfoDao(context);
		for (Iterator<PGEft> iterator = effects.iterator(); iterator.hasNext();) {
			PGEft effect = iterator.next();

			// Without a key no row can be matched, so the whole effect, children included, is
			// skipped.
			if (effect.key == null) {
				continue;
			}

			ContentValues values = new ContentValues();

			if (effect.packageKey != null) {
				values.put("eft_pkg_key", effect.packageKey);
			}

			if (effect.gpuCmd != null) {
				values.put("gpu_cmd", effect.gpuCmd);
			}

			if (effect.cpuCmd != null) {
				values.put("cpu_cmd", effect.cpuCmd);
			}

			if (effect.preCmd != null) {
				values.put("preview_cmd", effect.preCmd);
			}

			// Integer.MAX_VALUE marks a value that is not to be updated
			if (Integer.MAX_VALUE != effect.livePreview) {
				values.put("live_preview", effect.livePreview);
			}

			if (Integer.MAX_VALUE != effect.timeLevel) {
				values.put("time_int", effect.timeLevel);
			}

			// Android rejects an update with empty values, so the row update is skipped when no field is set.
			if (values.size() > 0) {
				database.update("eft", values, "eft_key = ?", new String[] { effect.key });
			}

			if (effect.displayInfo != null) {
				eftDispInfoDao.insert(effect.displayInfo);
			}

			if (effect.params != null) {
				eftParamDao.insertAll(effect.params);
			}

			if (effect.texture != null) {
				eftTexturePkgDao.insert(effect.texture);
			}

		}
		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}
}
