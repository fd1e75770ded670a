package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Prestador;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.util.XiaomiUtil;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a web page in a WebView and, depending on the action code from the launching intent, adds
 * either a single settings button or a panel for reading and accepting a new privacy policy and/or
 * terms of use.
 */
public class WebViewActivity extends BaseActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    public static final String EXTRA_ACTION = "EXTRA_ACTION";
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_LOGIN = "EXTRA_LOGIN";
    public static final String EXTRA_PRESTADOR = "EXTRA_PRESTADOR";

    /**
     * Action codes read from EXTRA_ACTION; any other value, including the default 0, shows the
     * page from EXTRA_URL with no extra controls.
     */
    public static final int ACTION_IGNORAR_OTIMIZACAO = 1;
    public static final int ACTION_XIAOMI_PERMISSION = 2;
    public static final int ACTION_ACEITAR_POLITICA_TERMO = 3;

    private int action;
    /**
     * Starts as the EXTRA_URL value but initViews may replace it with an admin URL, and the accept
     * listener reuses it after showActionPoliticaView swaps in the terms page.
     */
    private String url;
    /**
     * When true, the Prestador returned by a successful acceptance request is logged in before the
     * screen closes.
     */
    private boolean login;

	private WebView webView;
	private ProgressBar progressBar;
	private Activity activity;

    private ViewGroup viewButton;
    private Button button;

    private ViewGroup viewAceitar;
    private ViewGroup viewCheckAceitar;
    private Button btnAceitar;
    private Button btnCancelar;
    private CheckBox ckbAceitar;
    private TextView txtAceitar;
    private ScrollView scrollView;

    /**
     * Only dereferenced on the acceptance path; its two flags are cleared by the accept button, so
     * they track which document is still pending.
     */
    private Prestador objPrestador;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        setSupportActionBar(findViewById(R.id.toolbar));
        setDisplayHomeAsUpEnabled(true, true);

        activity = WebViewActivity.this;
        url = getIntent().getStringExtra(EXTRA_URL);
        action = getIntent().getIntExtra(EXTRA_ACTION, 0);
        login = getIntent().getBooleanExtra(EXTRA_LOGIN, false);
        objPrestador = (Prestador) getIntent().getSerializableExtra(EXTRA_PRESTADOR);

        webView = findViewById(R.id.webview);
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.webview_progressbar);
        viewButton = findViewById(R.id.webview_view_btn);
        button = findViewById(R.id.webview_btn);

        viewAceitar = findViewById(R.id.webview_view_aceitar);
        viewCheckAceitar = findViewById(R.id.webview_layout_aceitar);
        btnAceitar = findViewById(R.id.webview_btn_aceitar);
        btnCancelar = findViewById(R.id.webview_btn_cancelar);
        ckbAceitar = findViewById(R.id.webview_check_termo_uso);
        txtAceitar = findViewById(R.id.webview_text_termo_uso);

        // initViews must run before initWebView, because it may overwrite url and initWebView
        // loads whatever url holds at that moment.
        initViews();
        initWebView();
	}

    @Override
    protected void onPause_onDestroy() {
        // Cancels the acceptance POST using the same tag pair that the accept listener passes to
        // makeRequest.
        VolleyController.getInstance(getApplicationContext()).cancelRequest(TAG, "USUARIO_ACEITAR_POLITICA_TERMO");
    }

    @Override
    public void onBackPressed() {
        // Cancela login quando esta aceitando uma nova Politica/Termo
        if(action == ACTION_ACEITAR_POLITICA_TERMO) {
            Prestador.logout(activity, null);
        }

        // The logged-out acceptance screen closes instead of stepping back in the web view.
        if (action != ACTION_ACEITAR_POLITICA_TERMO && webView.canGoBack()) {
            webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(activity.getApplicationContext());

        // With action 1 on a device below API 23 none of the following branches match until the
        // last one, so the EXTRA_URL page loads with no button.
        if(action == ACTION_IGNORAR_OTIMIZACAO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        /* Apenas em dispositivos com Android superiores ou iguais API 23
         * o usuario podera ignorar a Otimizacao da Bateria.
         */
            url = AppUtil.urlAdmin(getApplicationContext(), sharedPreferences, R.string.url_ignorar_otimizacao);
            showActionView(R.string.webview_ignorar_otimizacao_btn, btnIgnorarOtimizacaoClickListener);
            hideActionAceitarView();
        }
        // Dispositivos Xiaomi: botao para abrir as configuracoes de permissao
        else if(action == ACTION_XIAOMI_PERMISSION) {
            showActionView(R.string.webview_xiaomi_permission_btn, btnXiaomiPermissionClickListener);
            url = AppUtil.urlAdmin(getApplicationContext(), sharedPreferences, R.string.url_xiaomi_permission);
            hideActionAceitarView();
        }
        else if(action == ACTION_ACEITAR_POLITICA_TERMO) {
            hideActionView();
            showActionPoliticaView();
        }
        else {
            hideActionView();
        }
    }

    private void showActionView(int btnString, View.OnClickListener listener) {
        viewButton.setVisibility(View.VISIBLE);
        button.setText(btnString);
        button.setOnClickListener(listener);
    }

    /**
     * Privacy policy takes priority over terms of use. With both flags set, the policy loads first
     * and the button reads "next"; with neither set, url stays as EXTRA_URL. The accept listener
     * calls this method again after clearing the policy flag to rebuild the panel for the terms.
     */
    private void showActionPoliticaView() {
        btnAceitar.setText(R.string.webview_politica_termo_aceitar_btn);

        if(objPrestador.isAceitarPoliticaPrivacidade()) {
            url = AppUtil.urlAdmin(activity, SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext()), R.string.url_politica_privacidade);
            txtAceitar.setText(R.string.webview_text_politica);
            if(objPrestador.isAceitarTermoDeUso()) {
                btnAceitar.setText(R.string.webview_politica_termo_proximo_btn);
            }
        } else if(objPrestador.isAceitarTermoDeUso()) {
            url = AppUtil.urlAdmin(activity, SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext()), R.string.url_termo_uso);
            txtAceitar.setText(R.string.webview_text_termo);
        }

        viewAceitar.setVisibility(View.VISIBLE);
        // Both controls start disabled, and each rebuild resets them: the checkbox is enabled only
        // once the scroll view reaches the bottom, and the button only once the box is checked.
        btnAceitar.setEnabled(false);
        ckbAceitar.setEnabled(false);
        ckbAceitar.setChecked(false);
        btnAceitar.setOnClickListener(btnAceitarClickListener);
        btnCancelar.setOnClickListener(btnCancelarClickListener);
        ckbAceitar.setOnCheckedChangeListener(ckbAceitarCheckedChangeListener);
        // While the checkbox is disabled, tapping its row shows a toast asking the user to read to
        // the end; this listener is removed when the bottom is reached.
        viewCheckAceitar.setOnClickListener(layoutAceitarClickListener);
        scrollView.setOnTouchListener(webviewTouchListener);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
    }

    private void hideActionView() {
        viewButton.setVisibility(View.GONE);
        button.setOnClickListener(null);
    }

    private void hideActionAceitarView() {
        viewAceitar.setVisibility(View.GONE);
        btnAceitar.setOnClickListener(null);
        btnCancelar.setOnClickListener(null);
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Clients are attached before loadUrl so the first load already reports its progress to
        // the progress bar.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(url);
    }

    private View.OnClickListener btnIgnorarOtimizacaoClickListener = new View.OnClickListener() {
        // initViews attaches this listener only on API 23 and above, which matches the requirement
        // for this settings action.
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivity(intent);
        }
    };

    private View.OnClickListener btnXiaomiPermissionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            XiaomiUtil.openPermissionSettings(activity);
        }
    };

    private View.OnClickListener btnCancelarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * With both flags set, the first click clears the policy flag, reloads the terms page scrolled
     * to the top and returns without a request; the second click clears the terms flag and posts.
     * With only one flag set, a single click clears it and posts.
     */
    private View.OnClickListener btnAceitarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if(objPrestador.isAceitarPoliticaPrivacidade()) {
                    objPrestador.setAceitarPoliticaPrivacidade(false);
                    if(objPrestador.isAceitarTermoDeUso()) {
                        // Aplica uma nova url com o termo de uso
                        showActionPoliticaView();
                        // The scroll is reset so the new document must also be read to its bottom
                        // before the checkbox becomes enabled again.
                        scrollView.setScrollY(0);
                        webView.loadUrl(url);
                        return;
                    }
                }
                else if(objPrestador.isAceitarTermoDeUso()) {
                    objPrestador.setAceitarTermoDeUso(false);
                }

                // The provider is identified only by the prestadorID query parameter; the header
                // map sent with it is empty.
                String uri = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/AceitarPoliticaTermo?prestadorID=" + String.valueOf(objPrestador.getPrestadorID());
                HashMap<String, String> headers = new HashMap<>();
                showProgressDialog(activity, null, getString(R.string.webview_msg_atualizar));
                VolleyController.getInstance(activity).makeRequest(Request.Method.POST, uri, headers, aceitarVolleyCallback, TAG, "USUARIO_ACEITAR_POLITICA_TERMO");
            }
            catch(Exception e) {
                // Dismissing here covers an exception thrown after the progress dialog was shown,
                // so it does not stay on screen.
                LogUtil.d(TAG, e.getMessage());
                dismissProgressDialog();
            }
        }
    };

    private View.OnClickListener layoutAceitarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(objPrestador.isAceitarPoliticaPrivacidade()) {
                Toast.makeText(activity, getString(R.string.webview_msg_politica_ate_fim), Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(activity, getString(R.string.webview_msg_termo_ate_fim), Toast.LENGTH_LONG).show();
            }
        }
    };

    private CheckBox.OnCheckedChangeListener ckbAceitarCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            btnAceitar.setEnabled(isChecked);
        }
    };

    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // The last child holds the scrolled content. bottomDetector is 0 when the visible
            // bottom lines up with the content bottom, e.g. child bottom 2000, height 800, scrollY
            // 1200 gives 2000 - 2000 = 0.
            View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
            int bottomDetector = view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
            // Requires exact equality, so a scroll that stops even one pixel short leaves the
            // checkbox disabled.
            if (bottomDetector == 0) {
                ckbAceitar.setEnabled(true);
                viewCheckAceitar.setOnClickListener(null);
            }
        }
    };

    private View.OnTouchListener webviewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch unconsumed, so the scroll view handles it as usual.
            return false;
        }
    };

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(TAG, "Host: " + Uri.parse(url).getHost() + "\nPath: " + Uri.parse(url).getPath());
            return false;
		}
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtil.w(TAG, "onReceivedError: " + description);
        }
	};

	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// The bar shows on any value below 100, e.g. 40, and is set INVISIBLE at 100, which
			// keeps its layout space so the page does not shift.
			if(newProgress < 100 && progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			else if (newProgress == 100) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	};

    private VolleyCallback aceitarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();
            Gson gson = new Gson();
            Prestador prestador = gson.fromJson(result.getString("Prestador"), Prestador.class);
            if(login) { prestador.login(activity); }
            finish();
        }

        @SuppressWarnings("WrongConstant")
        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "loginVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_login_erro_default));
            finish();
        }
    };
}
