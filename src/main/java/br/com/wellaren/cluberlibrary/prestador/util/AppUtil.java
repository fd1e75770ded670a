package br.com.wellaren.cluberlibrary.prestador.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;

import java.util.Locale;

public class AppUtil {
    /** Key of the admin site's base address, ending in "/", in the given SharedPreferences. */
    public static final String PREF_URL_ADMIN = "URL_ADMIN";

    /**
     * The admin site's base address (the webservices server's when unset) followed by the path in
     * the string resource resId.
     */
    public static String urlAdmin(Context context, SharedPreferences sharedPreferences, int resId) {
        return sharedPreferences.getString(PREF_URL_ADMIN, AppConfig.Defaults.getServerUrlWebservices()) + context.getString(resId);
    }

    /**
     * Metres below 1000 ("850 m"), else kilometres with one decimal in the resources' locale ("2,3 km").
     */
    public static String getDistanceText(Resources resources, int metros) {
        if (metros < 1000) {
            return metros + " m";
        }
        Locale locale = resources.getConfiguration().locale;
        return String.format(locale, "%.1f km", metros / 1000.0);
    }
}
