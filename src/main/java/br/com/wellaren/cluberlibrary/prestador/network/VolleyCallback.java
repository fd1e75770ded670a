/*
 * Receives one makeRequest outcome; a JSONException thrown by onSuccess is rerouted to onError.
 */
package br.com.wellaren.cluberlibrary.prestador.network;

import org.json.JSONException;
import org.json.JSONObject;

public interface VolleyCallback {
    void onSuccess(JSONObject result) throws JSONException;

    void onError(ErrorMessage errorMessage);
}
