/*
 * Every caller gets the same private preferences file, named after the library package. Prestador
 * keeps the logged-in provider in it.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static final String PREFS_NAME = "br.com.wellaren.cluberlibrary.prestador";

    /**
     * The library's own private preferences.
     */
    public static SharedPreferences getAppSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
