/*
 * Both methods use the same private preferences file, so getPref returns what setPref last stored
 * under a key, or null for a key that was never set.
 */
package app.action;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

	public static String getPref(Activity context, String key){
		final SharedPreferences prefs = context.getSharedPreferences(
				"GlobalsFuta", Context.MODE_PRIVATE);
		return prefs.getString(key, null);
	}
	
	public static void setPref(Activity context, String key, String value){
		final SharedPreferences prefs = context.getSharedPreferences(
				"GlobalsFuta", Context.MODE_PRIVATE);
		SharedPreferences.Editor conf = prefs.edit();
		conf.putString(key, value);
		// commit writes synchronously and blocks the caller until the value is stored.
		conf.commit();
	}
}
