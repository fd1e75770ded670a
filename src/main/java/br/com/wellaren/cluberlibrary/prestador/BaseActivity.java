package br.com.wellaren.cluberlibrary.prestador;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;

public abstract class BaseActivity extends AppCompatActivity {
    private boolean homeAsBack;
    private ProgressDialog progressDialog;

    /**
     * Shows the toolbar's up arrow and, when homeAsBack is set, makes a tap on it act as Back.
     */
    protected void setDisplayHomeAsUpEnabled(boolean showHomeAsUp, boolean homeAsBack) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
        this.homeAsBack = homeAsBack;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (homeAsBack && item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the screen goes away: from onPause when it is finishing, and from onDestroy.
     */
    protected abstract void onPause_onDestroy();

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            onPause_onDestroy();
        }
    }

    @Override
    protected void onDestroy() {
        onPause_onDestroy();
        dismissProgressDialog();
        super.onDestroy();
    }

    protected void showProgressDialog(Activity activity, String title, String message) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(activity, title, message, true, false);
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * A toast with the error's message, or with defaultMessage when the error has none.
     */
    protected void showErrorToast(Context context, ErrorMessage errorMessage, String defaultMessage) {
        String message = errorMessage == null ? null : errorMessage.getMessage();
        Toast.makeText(context, TextUtils.isEmpty(message) ? defaultMessage : message, Toast.LENGTH_LONG).show();
    }
}
