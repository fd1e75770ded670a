/*
 * Drives WebViewActivity under Robolectric in the modes chosen by intent extras. These are a plain
 * URL page, two admin pages whose button opens system settings, and the privacy-policy and terms
 * acceptance flow. The acceptance tests post to a real local HTTP server, started once per class
 * from stubs/WebservicesStub.java. Its port reaches the app through the webservices.url system
 * property, and the tests wait for the replies while pumping the main looper. The server keeps
 * provider flags for the whole class, and the tests that post use distinct PrestadorIDs.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Prestador;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.util.XiaomiUtil;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static Process stub;

    /** Starts stubs/WebservicesStub.java on a free port and points webservices.url at it. */
    @BeforeClass
    public static void startStub() throws Exception {
        // This is the same JDK that runs the tests; given a .java path, it runs that file as a
        // single-file source program.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Port argument 0 makes the OS pick a free port; stderr is merged into the stream read
        // below.
        stub = new ProcessBuilder(java, "stubs/WebservicesStub.java", "0").redirectErrorStream(true).start();
        // The server prints "listening on PORT" only after server.start(), so this read blocks
        // until requests can be accepted.
        String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        System.setProperty("webservices.url", "http://localhost:" + line.replace("listening on ", "") + "/");
    }

    @AfterClass
    public static void stopStub() {
        stub.destroy();
        // Clearing the property puts later test classes back on AppConfig's default of
        // localhost:8080.
        System.clearProperty("webservices.url");
    }

    private static ActivityController<WebViewActivity> start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        // setup() runs create, start and resume and makes the activity visible, so its first page
        // URL is recorded before any assertion.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private static WebViewActivity open(Intent intent) {
        return start(intent).get();
    }

    private static String loadedUrl(WebViewActivity activity) {
        // Reads the URL last handed to the WebView from Robolectric's shadow, because no page is
        // actually fetched.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static String url(int resId) {
        Context context = RuntimeEnvironment.getApplication();
        // This is the URL the app should build when no admin URL is stored: the webservices base
        // followed by the path resource, as in AppUtil.urlAdmin.
        return System.getProperty("webservices.url") + context.getString(resId);
    }

    @Test
    public void plainPageLoadsUrlAndBackClosesWhenNoHistory() {
        // An EXTRA_URL without an action gives the plain mode, with no bottom button and no accept
        // panel.
        WebViewActivity activity = open(new Intent().putExtra(WebViewActivity.EXTRA_URL, "https://example.com/ajuda"));
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://example.com/ajuda", loadedUrl(activity));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.webview_view_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webview_view_aceitar).getVisibility());

        ProgressBar progressBar = activity.findViewById(R.id.webview_progressbar);
        // Progress fed through the chrome client: below 100 the bar shows, and at 100 it turns
        // INVISIBLE, which keeps its layout space.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, progressBar.getVisibility());

        // With history, Back steps the web view back once and leaves the screen open.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        // Without history, the toolbar up arrow goes through BaseActivity's home-as-back path and
        // closes the screen; true means the item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ignorarOtimizacaoLoadsAdminPageAndOpensBatterySettings() {
        SharedPreferences preferences = SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication());
        // A stored admin base URL takes precedence over the webservices URL.
        preferences.edit().putString(AppUtil.PREF_URL_ADMIN, "https://admin.example.com/").apply();
        WebViewActivity activity = open(new Intent().putExtra(WebViewActivity.EXTRA_ACTION, WebViewActivity.ACTION_IGNORAR_OTIMIZACAO));
        assertEquals("https://admin.example.com/" + activity.getString(R.string.url_ignorar_otimizacao), loadedUrl(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.webview_view_aceitar).getVisibility());
        Button button = activity.findViewById(R.id.webview_btn);
        assertEquals(activity.getString(R.string.webview_ignorar_otimizacao_btn), button.getText().toString());
        // The button leads to Android's battery-optimization settings.
        button.performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void xiaomiPermissionLoadsAdminPageAndOpensMiuiEditor() {
        WebViewActivity activity = open(new Intent().putExtra(WebViewActivity.EXTRA_ACTION, WebViewActivity.ACTION_XIAOMI_PERMISSION));
        // No admin URL is stored here, so the page falls back to the webservices base.
        assertEquals(url(R.string.url_xiaomi_permission), loadedUrl(activity));
        activity.findViewById(R.id.webview_btn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(XiaomiUtil.ACTION_APP_PERM_EDITOR, started.getAction());
        // The MIUI editor intent carries this app's package name.
        assertEquals(activity.getPackageName(), started.getStringExtra("extra_pkgname"));
    }

    private static ActivityController<WebViewActivity> startAceitar(String prestadorJson) {
        // Gson fills the private fields from JSON, so the test provider is built the same way a
        // decoded one would be.
        Prestador prestador = new Gson().fromJson(prestadorJson, Prestador.class);
        // Acceptance mode with EXTRA_LOGIN set; after a successful post, the tests expect the
        // provider to be stored as logged in.
        return start(new Intent().putExtra(WebViewActivity.EXTRA_ACTION, WebViewActivity.ACTION_ACEITAR_POLITICA_TERMO)
                .putExtra(WebViewActivity.EXTRA_PRESTADOR, prestador).putExtra(WebViewActivity.EXTRA_LOGIN, true));
    }

    private static WebViewActivity openAceitar(String prestadorJson) {
        return startAceitar(prestadorJson).get();
    }

    /**
     * Gives the page a height, scrolls to its end as the user must before the check box unlocks,
     * and dispatches the scroll as a drawn frame would (Robolectric draws none).
     */
    private static void scrollToEnd(WebViewActivity activity) {
        ScrollView scrollView = activity.findViewById(R.id.scrollView);
        View webView = activity.findViewById(R.id.webview);
        // A fixed 3000 px height makes the content taller than the scroll view, so there is an end
        // to reach.
        webView.getLayoutParams().height = 3000;
        webView.requestLayout();
        // Runs the pending layout pass, so the child's bottom and the viewport height hold real
        // numbers.
        shadowOf(Looper.getMainLooper()).idle();
        // The largest scroll offset is the content bottom minus the viewport height; for example,
        // 3000 and 800 give 2200.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getBottom() - scrollView.getHeight());
        // dispatchOnScrollChanged is not public API, so it is called reflectively to reach the
        // scroll listeners registered on the tree observer.
        ReflectionHelpers.callInstanceMethod(scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    /** Checks the box and taps Accept, after the page was scrolled to its end. */
    private static void aceitar(WebViewActivity activity) {
        scrollToEnd(activity);
        CheckBox checkBox = activity.findViewById(R.id.webview_check_termo_uso);
        // The box stays disabled until the end has been reached.
        assertTrue(checkBox.isEnabled());
        checkBox.performClick();
        Button btnAceitar = activity.findViewById(R.id.webview_btn_aceitar);
        // Accept unlocks only once the box is checked.
        assertTrue(btnAceitar.isEnabled());
        btnAceitar.performClick();
    }

    private static void waitUntilFinishing(WebViewActivity activity) throws InterruptedException {
        // Polls for up to 200 × 50 ms = 10 s. Each round idles the main looper, so the Volley
        // reply posted there gets delivered.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aceitarPoliticaThenTermoPostsAndLogsIn() throws Exception {
        // PrestadorID 1 has both flags pending, so the policy page comes first and the terms page
        // follows.
        WebViewActivity activity = openAceitar("{\"PrestadorID\":1,\"AceitarPoliticaPrivacidade\":true,\"AceitarTermoDeUso\":true}");
        assertEquals(url(R.string.url_politica_privacidade), loadedUrl(activity));
        Button btnAceitar = activity.findViewById(R.id.webview_btn_aceitar);
        assertEquals(activity.getString(R.string.webview_politica_termo_proximo_btn), btnAceitar.getText().toString());
        // The box is locked before any scrolling.
        assertFalse(activity.findViewById(R.id.webview_check_termo_uso).isEnabled());
        // Tapping the locked area shows a toast saying the policy must be read to its end.
        activity.findViewById(R.id.webview_layout_aceitar).performClick();
        assertEquals(activity.getString(R.string.webview_msg_politica_ate_fim), ShadowToast.getTextOfLatestToast());

        // The first acceptance only moves to the terms page: the button text changes from next to
        // accept, and the button is disabled again for the new page.
        aceitar(activity);
        assertEquals(url(R.string.url_termo_uso), loadedUrl(activity));
        assertEquals(activity.getString(R.string.webview_politica_termo_aceitar_btn), btnAceitar.getText().toString());
        assertFalse(btnAceitar.isEnabled());

        // The second acceptance posts to the server, and the screen finishes once the reply
        // arrives.
        aceitar(activity);
        waitUntilFinishing(activity);
        // The stored provider has both flags cleared, unlike the one passed in the intent, so it
        // is the one the server returned.
        String logado = SharedPreferencesUtil.getAppSharedPreferences(activity).getString(Prestador.PREF_PRESTADOR_LOGADO, null);
        Prestador prestador = new Gson().fromJson(logado, Prestador.class);
        assertEquals(1, prestador.getPrestadorID());
        assertFalse(prestador.isAceitarPoliticaPrivacidade() || prestador.isAceitarTermoDeUso());
    }

    @Test
    public void aceitarUnknownPrestadorShowsServerMessageAndCloses() throws Exception {
        // The server does not know PrestadorID 99 and answers 404 with a JSON Message. Only the
        // terms flag is set, so the policy page is skipped.
        WebViewActivity activity = openAceitar("{\"PrestadorID\":99,\"AceitarTermoDeUso\":true}");
        assertEquals(url(R.string.url_termo_uso), loadedUrl(activity));
        aceitar(activity);
        waitUntilFinishing(activity);
        // The toast shows the server's Message, which ErrorMessage took from the error body.
        assertEquals("Prestador não encontrado.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aceitarCancelClosesAndBackLogsOut() {
        WebViewActivity cancelada = openAceitar("{\"PrestadorID\":2,\"AceitarTermoDeUso\":true}");
        // Cancel closes the screen.
        cancelada.findViewById(R.id.webview_btn_cancelar).performClick();
        assertTrue(cancelada.isFinishing());

        WebViewActivity activity = openAceitar("{\"PrestadorID\":2,\"AceitarPoliticaPrivacidade\":true}");
        SharedPreferences preferences = SharedPreferencesUtil.getAppSharedPreferences(activity);
        // A provider is stored as logged in, so that the logout on Back can be seen.
        preferences.edit().putString(Prestador.PREF_PRESTADOR_LOGADO, "{\"PrestadorID\":2}").apply();
        // A followed link leaves history in the web view; Back still closes the logged-out screen.
        shadowOf((WebView) activity.findViewById(R.id.webview)).setCanGoBack(true);
        // During acceptance, Back logs out and closes the screen even when the web view has
        // history, rather than going back a page.
        activity.onBackPressed();
        assertNull(preferences.getString(Prestador.PREF_PRESTADOR_LOGADO, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingScreenCancelsPendingAceitar() throws Exception {
        ActivityController<WebViewActivity> controller = startAceitar("{\"PrestadorID\":3,\"AceitarTermoDeUso\":true}");
        // Sends the post, then leaves the screen right after.
        aceitar(controller.get());
        // destroy runs BaseActivity's onPause_onDestroy, and the check below shows the pending
        // post no longer logs the provider in.
        controller.pause().stop().destroy();
        // About a second of looper pumping, so any reply still queued would have been delivered.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Nothing was stored, so the reply never reached the login step.
        assertNull(SharedPreferencesUtil.getAppSharedPreferences(controller.get()).getString(Prestador.PREF_PRESTADOR_LOGADO, null));
    }
}
