/*
 * Debug and warning logging through android.util.Log; a null message is logged as the text "null".
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.util.Log;

public class LogUtil {

    // String.valueOf: android.util.Log rejects a null message.
    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }
}
