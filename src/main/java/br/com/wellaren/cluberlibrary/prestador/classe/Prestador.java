package br.com.wellaren.cluberlibrary.prestador.classe;

import android.app.Activity;
import android.content.Intent;

import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Decoded by Gson, which matches JSON keys to these field names exactly. Serializable so it can
 * travel as an extra.
 */
public class Prestador implements Serializable {
    /** Key of the logged-in Prestador, as JSON, in the library's SharedPreferences. */
    public static final String PREF_PRESTADOR_LOGADO = "PRESTADOR_LOGADO";

    private long PrestadorID;
    private boolean AceitarPoliticaPrivacidade;
    private boolean AceitarTermoDeUso;

    public long getPrestadorID() {
        return PrestadorID;
    }

    public boolean isAceitarPoliticaPrivacidade() {
        return AceitarPoliticaPrivacidade;
    }

    public void setAceitarPoliticaPrivacidade(boolean aceitarPoliticaPrivacidade) {
        AceitarPoliticaPrivacidade = aceitarPoliticaPrivacidade;
    }

    public boolean isAceitarTermoDeUso() {
        return AceitarTermoDeUso;
    }

    public void setAceitarTermoDeUso(boolean aceitarTermoDeUso) {
        AceitarTermoDeUso = aceitarTermoDeUso;
    }

    /**
     * Keeps this Prestador as the logged-in one.
     */
    public void login(Activity activity) {
        SharedPreferencesUtil.getAppSharedPreferences(activity).edit()
                .putString(PREF_PRESTADOR_LOGADO, new Gson().toJson(this)).apply();
    }

    /**
     * Forgets the logged-in Prestador, then starts nextIntent when it is not null.
     */
    public static void logout(Activity activity, Intent nextIntent) {
        SharedPreferencesUtil.getAppSharedPreferences(activity).edit().remove(PREF_PRESTADOR_LOGADO).apply();
        if (nextIntent != null) {
            activity.startActivity(nextIntent);
        }
    }
}
