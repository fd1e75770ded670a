package br.com.wellaren.cluberlibrary.prestador.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class ErrorMessage {
    private final String message;

    public ErrorMessage(String message) {
        this.message = message;
    }

    /**
     * Takes the server's JSON "Message" when the response has one, else the error's own message.
     */
    public ErrorMessage(VolleyError error) {
        String serverMessage = null;
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                serverMessage = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8)).optString("Message", null);
            } catch (Exception e) {
                // Not JSON: keep the error's own message.
            }
        }
        this.message = serverMessage != null ? serverMessage : error.getMessage();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorMessage{message='" + message + "'}";
    }
}
