/*
 * Top of the effect write tree: stores package rows in "eft_pkg", then hands display info to
 * EftPkgDispInfoDao and each package's effects to EftDao, which fans out further to parameters,
 * textures and display info. The transaction opened here is joined by every nested DAO through the
 * shared connection. A package and all its effects are therefore committed together, and only this
 * outermost call closes the connection.
 */
package us.renbenix.edit.sdk.core.resource.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;
import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.resource.db.EffectDatabase;

public class EftPkgDao {
	private Context context;

	public EftPkgDao(Context context) {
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

		// Clears the packages and their display info, then, through EftDao.clear, the effects,
		// parameters, textures and the display-info tables beneath them.
		database.delete("eft_pkg", null, null);

		EftPkgDispInfoDao eftPkgDispInfoDao = new EftPkgDispInfoDao(this.context);
		eftPkgDispInfoDao.clear();

		EftDao eftDao = new EftDao(this.context);
		eftDao.clear();

		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}

	public void insertAll(List<PGEftPkg> eftPkgs) {
		if (this.context == null) {
			return;
		}
		SQLiteDatabase database = EffectDatabase.getInstance().getDatabase(context);
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}

		EftPkgDispInfoDao eftPkgDispInfoDao = new EftPkgDispInfoDao(context);

		EftDao eftDao = new EftDao(context);

		for (Iterator<PGEftPkg> iterator = eftPkgs.iterator(); iterator.hasNext();) {
			PGEftPkg eftPkg = iterator.next();
			
			ContentValues values = new ContentValues();
			values.put("eft_pkg_key", eftPkg.key);
			values.put("type", eftPkg.type);
			values.put("pkg_group_key", eftPkg.pkgGroupKey);
			values.put("guid", eftPkg.guid);
			values.put("ver_int", eftPkg.version);
			// A row the table's constraints reject is skipped, but its display info and effects
			// are still written.
			database.insertWithOnConflict("eft_pkg", null, values, SQLiteDatabase.CONFLICT_IGNORE);

			if (eftPkg.displayInfo != null) {
				eftPkgDispInfoDao.insert(eftPkg.displayInfo);
			}

			eftDao.insertAll(eftPkg.items);
		}

		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}

	/**
	 * Updates packages matched by eft_pkg_key, writing only the fields that carry a value; a
	 * package without a key is skipped entirely, including its display info and items.
	 */
	public void updateAll(List<PGEftPkg> eftPkgs) {
		if (this.context == null) {
			return;
		}
		SQLiteDatabase database = EffectDatabase.getInstance().getDatabase(context);
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}

		EftPkgDispInfoDao eftPkgDispInfoDao = new EftPkgDispInfoDao(context);

		EftDao eftDao = new EftDao(context);

		for (Iterator<PGEftPkg> iterator = eftPkgs.iterator(); iterator.hasNext();) {
			PGEftPkg eftPkg = iterator.next();
			
			ContentValues values = new ContentValues();
			
			if(eftPkg.key != null){
				
				if(eftPkg.type != null){
					values.put("type", eftPkg.type);
				}
				
				if(eftPkg.pkgGroupKey != null){
					values.put("pkg_group_key", eftPkg.pkgGroupKey);
				}
				
				if(eftPkg.guid != null){
					values.put("guid", eftPkg.guid);
				}
				
				// Integer.MAX_VALUE marks a version that is not to be updated
				if(Integer.MAX_VALUE != eftPkg.version){
					values.put("ver_int", eftPkg.version);
				}
				
				// Android rejects an update with empty values, so the row update is skipped when no field is set.
				if (values.size() > 0) {
					database.update("eft_pkg", values, "eft_pkg_key = ?", new String[]{ eftPkg.key });
				}
				
				if (eftPkg.displayInfo != null) {
					// Display info goes through update, not insert, so a language with no existing
					// row is not added.
					eftPkgDispInfoDao.update(eftPkg.displayInfo);
				}
				
				if (eftPkg.items != null && eftPkg.items.size() > 0) {
					// Effects go to EftDao.updateAll, which updates the effect rows but inserts
					// their child records.
					eftDao.updateAll(eftPkg.items);
				}
			}
		}

		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}

	// Intentionally does nothing.
	public void noOp(List<PGEftPkg> eftPkgs) {
	}

}
