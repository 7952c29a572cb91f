package in.pelbeza.pgcloud.app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import dialogs.LoadingDialog;

import in.pelbeza.pgcloud.R;

/**
 * Shared message, error view and dialog helpers of the account and more fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * The fragment's root view. It is null before onCreateView has returned.
     */
    public ViewGroup getRootViewGroup() {
        // Throws ClassCastException if the fragment's root view is not a ViewGroup.
        return (ViewGroup) getView();
    }

    /**
     * The layout under root must hold the TextView error_view.
     */
    public void hideErrorView(View root) {
        // If root lacks error_view, findViewById returns null and the next line throws.
        TextView errorView = root.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);
    }

    public void showErrorView(View root, String message) {
        TextView errorView = root.findViewById(R.id.error_view);
        // The text is set before the view becomes visible, so the old message never shows.
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    public void showErrorMessage(Activity activity, View view, String message) {
        // The activity supplies the colour. The fragment itself is not used as the context.
        BaseActivity.showSnackbar(activity, view, message, R.color.errorColor);
    }

    public void showSuccessMessage(Activity activity, View view, String message) {
        BaseActivity.showSnackbar(activity, view, message, R.color.successColor);
    }

    public void showInputError(TextInputLayout inputLayout, String message) {
        BaseActivity.showInputError(inputLayout, message);
    }

    public void clearInputError(TextInputLayout inputLayout) {
        BaseActivity.clearInputError(inputLayout);
    }

    /**
     * The dialog is built, not shown (see BaseActivity.createLoadingDialog).
     */
    public LoadingDialog createLoadingDialog(Context context) {
        // The same non-cancelable dialog that the activity screens use.
        return BaseActivity.createLoadingDialog(context);
    }

    public LoadingDialog createLoadingDialog(Context context, String message) {
        return BaseActivity.createLoadingDialog(context, message);
    }

    /**
     * The confirm button dismisses the prompt and runs the listener; the other one only dismisses
     * it.
     */
    public void showConfirmDialog(Activity activity, String message, View.OnClickListener listener) {
        BaseActivity.showConfirmation(activity, message, listener);
    }
}
