package app.adapters2;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstLaunchPrefs {
    SharedPreferences prefs;
    Context context;
    SharedPreferences.Editor editor;
    /**
     * 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    int mode = 0;

    public FirstLaunchPrefs (Context context){
        this.context = context;
        String PREF_NAME = "androidhive-welcome";
        prefs = context.getSharedPreferences(PREF_NAME, mode);
        editor =prefs.edit();
    }

    public void setFirstTimeLaunch(boolean checked){
        editor.putBoolean("IsFirstTimeLaunch", checked);
        // commit writes synchronously, so the flag is on disk before the call returns.
        editor.commit();
    }

    public boolean isFirstTimeLaunch(){
        // The default is true until setFirstTimeLaunch has stored a value.
        return  prefs.getBoolean("IsFirstTimeLaunch", true);
    }
}
