/*
 * Stores effect parameters in "eft_param" and forwards each parameter's display info to
 * EftParamDispInfoDao; clearing also empties the parameter display-info table. Calls from EftDao
 * join its transaction on the shared connection, while a direct call opens, commits and closes its
 * own.
 */
package us.renbenix.edit.sdk.core.resource.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.Set;

import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.resource.db.EffectDatabase;

public class EftParamDao {
	private Context context;

	public EftParamDao(Context context) {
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
		database.delete("eft_param", null, null);
		EftParamDispInfoDao eftParamDispInfoDao = new EftParamDispInfoDao(context);
		eftParamDispInfoDao.clear();

		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}

	}

	public void insertAll(Map<String, PGParam> paramsMap) {
		if (context == null) {
			return;
		}
		SQLiteDatabase database = EffectDatabase.getInstance().getDatabase(context);
		boolean inTransaction = database.inTransaction();
		if (!inTransaction) {
			database.beginTransaction();
		}
		EftParamDispInfoDao eftParamDispInfoDao = new EftParamDispInfoDao(context);
		// Only the map's values are stored; the map key itself is never written, and the row takes
		// param.key instead.
		Set<String> keySet = paramsMap.keySet();
		for (String key : keySet) {
			PGParam param = paramsMap.get(key);

			ContentValues values = new ContentValues();
			values.put("eft_key", param.eftId);
			values.put("eft_gpu_cmd", param.cmd);
			values.put("param_key", param.key);
			values.put("param_type", param.type);
			values.put("def_val", param.defaultValue);
			values.put("no_eft_val", param.noEffectValue);
			values.put("max", param.max);
			values.put("min", param.min);
			values.put("step", param.step);
			values.put("val", param.value);
			database.insert("eft_param", null, values);

			if (param.displayInfo != null) {
				// The display info is stamped with the parameter's effect id before the insert, so
				// its eft_key column matches the parameter row even if the display info arrived
				// without one.
				param.displayInfo.eftId = param.eftId;
				eftParamDispInfoDao.insert(param.displayInfo);
			}
		}
		if (!inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}
}
