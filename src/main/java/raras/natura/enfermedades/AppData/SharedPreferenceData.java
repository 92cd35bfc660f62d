/*
 * Static helpers that open the same private preferences file on every call and either read one
 * value, falling back to a default when its key is absent, or erase the whole file.
 */
package raras.natura.enfermedades.AppData;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the preferences that ActivitySplash writes: file "pref_1", private mode, the user's id
 * under "id".
 */
public class SharedPreferenceData {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("pref_1", Context.MODE_PRIVATE);
    }

    public static int getUserID(Context context) {
        return preferences(context).getInt("id", 0);
    }

    public static boolean getIsLogged(Context context) {
        return preferences(context).getBoolean("isLogged", false);
    }

    public static void resetData(Context context) {
        // commit writes synchronously, so the cleared values are gone when this returns.
        preferences(context).edit().clear().commit();
    }
}
