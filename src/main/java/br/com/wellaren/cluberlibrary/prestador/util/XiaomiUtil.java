/*
 * Opens the MIUI app-permission editor through a MIUI-specific intent action. The running app's
 * package name is passed in the extra_pkgname extra.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.app.Activity;
import android.content.Intent;

public class XiaomiUtil {
    public static final String ACTION_APP_PERM_EDITOR = "miui.intent.action.APP_PERM_EDITOR";

    /**
     * Opens MIUI's permission editor for this app.
     */
    public static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent(ACTION_APP_PERM_EDITOR);
        intent.putExtra("extra_pkgname", activity.getPackageName());
        activity.startActivity(intent);
    }
}
