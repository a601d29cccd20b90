/*
 * Process-wide holder of the app's default SharedPreferences that records and reads a boolean flag
 * under a key the caller supplies. The single instance is created eagerly when the class loads and
 * handed out by getInstance. Initialize binds it to a Context, after which the two accessors share
 * that same preferences object.
 */
package com.velnodex.b4umobile.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefrences {
    private static Prefrences ourInstance = new Prefrences();
    private static Prefrences mInstance = null;
    SharedPreferences preferences;
    private Context mContext;
    String firstTime_key = "firsttime";

    private Prefrences() {
    }

    public static Prefrences getInstance() {
        return ourInstance;
    }

    /**
     * This must be called before either accessor, or preferences is still null and
     * they throw.
     */
    public void Initialize(Context mContext) {
        this.mContext = mContext;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
    }

    public void setisFirstTime(String First_Time_key) {
        SharedPreferences.Editor editor = preferences.edit();
        // The stored value is always true, so this only marks a key; nothing here sets it back to
        // false.
        editor.putBoolean(First_Time_key, true);
        editor.commit();
    }


    /**
     * A key that was never written reads false, so this returns true only after setisFirstTime has
     * run with the same key.
     */
    public Boolean getisFirstTime(String firstTime_key) {
        return preferences.getBoolean(firstTime_key, false);

    }


}
