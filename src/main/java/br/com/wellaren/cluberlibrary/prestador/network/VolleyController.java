/*
 * Sends JSON requests through one process-wide Volley queue and hands each outcome to a
 * VolleyCallback. getInstance builds the controller lazily from the application context.
 * makeRequest tags each request with its tag and name, so a later cancelRequest with the same pair
 * drops it. Network and HTTP errors, and JSON errors raised by the callback, all reach onError as
 * ErrorMessage objects.
 */
package br.com.wellaren.cluberlibrary.prestador.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one Volley RequestQueue. Answers and errors reach the callback on the main thread.
 */
public class VolleyController {
    private static VolleyController instance;
    private final RequestQueue requestQueue;

    private VolleyController(Context context) {
        // The application context lets the long-lived singleton avoid holding on to the Activity
        // that first asked for it.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * The method is synchronized, so two first calls from different threads cannot build two
     * queues.
     */
    public static synchronized VolleyController getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyController(context);
        }
        return instance;
    }

    public void makeRequest(int method, String url, final HashMap<String, String> headers, final VolleyCallback callback, String tag, String name) {
        // A null request body means the request carries no JSON payload; only the URL and headers
        // are sent.
        Request<JSONObject> request = new JsonObjectRequest(method, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    // A JSONException from the callback's own parsing is reported through the same
                    // error path, carrying the exception's message.
                    callback.onError(new ErrorMessage(e.getMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(new ErrorMessage(error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The caller's map is returned as given, replacing Volley's default headers for
                // this request.
                return headers;
            }
        };
        // cancelRequest computes the same key from tag and name. For example, tag "A" and name "b"
        // both give the key "A/b".
        request.setTag(requestTag(tag, name));
        requestQueue.add(request);
    }

    /**
     * Cancels what makeRequest queued under the same tag and name.
     */
    public void cancelRequest(String tag, String name) {
        requestQueue.cancelAll(requestTag(tag, name));
    }

    // Interned: RequestQueue.cancelAll(Object) matches tags by identity.
    private static String requestTag(String tag, String name) {
        return (tag + "/" + name).intern();
    }
}
