/*
 * Keeps a first-launch flag in private shared preferences; isFirstTimeLaunch reports true until
 * setFirstTimeLaunch stores a value.
 */
package app.adapters2;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstLaunchPrefs {
    SharedPreferences prefs;
    Context context;
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;

    public FirstLaunchPrefs (Context context){
        this.context = context;
        String PREF_NAME = "androidhive-welcome";
        prefs = context.getSharedPreferences(PREF_NAME, mode);
        editor =prefs.edit();
    }

    public void setFirstTimeLaunch(boolean checked){
        editor.putBoolean("IsFirstTimeLaunch", checked);
        // commit writes synchronously before returning, so a later read sees the stored value.
        editor.commit();
    }

    public boolean isFirstTimeLaunch(){
        return  prefs.getBoolean("IsFirstTimeLaunch", true);
    }
}
