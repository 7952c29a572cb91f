package in.pelbeza.pgcloud.app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import dialogs.LoadingDialog;
import dialogs.PromptDialog;
import dialogs.StatusDialog;

import in.pelbeza.pgcloud.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared set-up and message helpers for every screen of the app.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The origin written in the request URLs, e.g. "https://service.example".
     */
    private static final Pattern ORIGIN = Pattern.compile("^https://[A-Za-z0-9.-]+\\.example(?=[/?#]|$)");

    /**
     * When the system property pgcloud.server is set (e.g. "http://127.0.0.1:8321"), the
     * "https://<name>.example" origin of the url is replaced by it; otherwise the url is returned
     * unchanged.
     */
    public static String getRequestUrl(Context context, String url) {
        // Read from the JVM system properties, not from app settings. Without this property every
        // url goes out as written.
        String server = System.getProperty("pgcloud.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        Matcher matcher = ORIGIN.matcher(url);
        return matcher.replaceFirst(Matcher.quoteReplacement(server.replaceAll("/+$", "")));
    }

    /**
     * The layout must hold a Toolbar with the id toolbar; it becomes this screen's action bar.
     */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Applies the app theme. It only takes effect when called before setContentView.
     */
    public void applyTheme() {
        setTheme(R.style.AppTheme);
    }

    /**
     * Full-screen look for the screens without a toolbar: the layout is drawn behind a transparent
     * status bar.
     */
    public void setupWindow() {
        Window window = getWindow();
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the content extend under the status bar, with
        // insets that do not change as the bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Hides the support action bar, if the theme gives this screen one.
     */
    public void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Takes a colour value, not a colour resource id.
     */
    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    public void showErrorMessage(View view, String message) {
        showSnackbar(this, view, message, R.color.errorColor);
    }

    public void showSuccessMessage(View view, String message) {
        showSnackbar(this, view, message, R.color.successColor);
    }

    /**
     * Static, like the loading dialog helpers below, so that BaseFragment's twins call them.
     */
    public static void showInputError(TextInputLayout inputLayout, String message) {
        inputLayout.setErrorEnabled(true);
        inputLayout.setError(message);
    }

    public static void clearInputError(TextInputLayout inputLayout) {
        // Clearing the text and then disabling the error also removes the space the error line
        // took.
        inputLayout.setError(null);
        inputLayout.setErrorEnabled(false);
    }

    /**
     * The dialog is built, not shown: ApiClient shows it when the request starts and dismisses it
     * when the request ends.
     */
    public static LoadingDialog createLoadingDialog(Context context) {
        // Not cancelable, so the back button cannot close it while the request runs.
        return LoadingDialog.create(context).setCancelable(false);
    }

    public static LoadingDialog createLoadingDialog(Context context, String message) {
        return createLoadingDialog(context).setMessage(message);
    }

    /**
     * Success dialog that cannot be cancelled; its button dismisses it, then runs the listener.
     */
    public static void showMessageDialog(Activity activity, String message, View.OnClickListener listener) {
        StatusDialog.create(activity)
                .setStatus(StatusDialog.Status.SUCCESS)
                .setMessage(message)
                .setCancelable(false)
                .setOnButtonClickListener(listener)
                .show();
    }

    /**
     * Information dialog whose button only dismisses it.
     */
    public static void showAlert(Activity activity, String message) {
        StatusDialog.create(activity)
                .setStatus(StatusDialog.Status.INFO)
                .setMessage(message)
                .show();
    }

    /**
     * Two-button prompt: the positive button dismisses it and runs the listener, the negative one
     * only dismisses it.
     */
    public static void showConfirmation(Activity activity, String message, View.OnClickListener listener) {
        PromptDialog dialog = PromptDialog.create(activity).setMessage(message);
        dialog.setPositiveClickListener(view -> {
            dialog.dismiss();
            // The listener must not be null. It runs only on a click, after the prompt is
            // dismissed.
            listener.onClick(view);
        });
        dialog.show();
    }

    /**
     * The colour resource is read through the given context; the view only anchors the Snackbar.
     */
    static void showSnackbar(Context context, View view, String message, int colorRes) {
        // Snackbar looks for its parent by walking up from view, so view must be attached to a
        // layout.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        // Context.getColor needs API 23 or later and resolves the colour with the context's theme.
        snackbar.setBackgroundTint(context.getColor(colorRes));
        // The text is always white, whatever the background tint.
        snackbar.setTextColor(Color.WHITE);
        snackbar.show();
    }
}
