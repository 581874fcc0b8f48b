/*
 * Stores two boolean flags in the private "pg_sdk" preferences file; setChecked can only set its
 * flag to true, so isChecked returns false until setChecked has run once.
 */
package us.renbenix.edit.sdk.core.resource.SharedPreferences;

import android.content.Context;

public class PGSDKSharedPreferences {
	
	public static void setSupport(Context context, boolean isSupport) {
		context.getSharedPreferences("pg_sdk", Context.MODE_PRIVATE).edit().putBoolean("isSupport", isSupport).commit();
	}
	
	public static boolean isChecked(Context context) {
		return context.getSharedPreferences("pg_sdk", Context.MODE_PRIVATE).getBoolean("isChecked", false);
	}

	public static void setChecked(Context context) {
		context.getSharedPreferences("pg_sdk", Context.MODE_PRIVATE).edit().putBoolean("isChecked", true).commit();
	}
}
