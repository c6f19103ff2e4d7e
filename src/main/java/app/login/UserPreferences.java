/*
 * Wraps one private SharedPreferences file so screens can store and read the student's profile as
 * plain string pairs by key.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named values of the registered student ("MyName", "MyRoll", "MyBranch", "MyStudySession",
 * "MyMobile") in the SharedPreferences file "Prefs".
 */
public class UserPreferences {
    public SharedPreferences prefs;

    public UserPreferences(Context context) {
        prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // get right after sees it.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Returns "" when nothing was saved under key.
     */
    public String get(String key) {
        return prefs.getString(key, "");
    }
}
