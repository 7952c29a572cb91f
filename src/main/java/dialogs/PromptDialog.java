/*
 * Wraps a plain Dialog with no title, built from the prompt_dialog layout, behind chained setters.
 * A caller creates it, sets the message, texts and listeners, and then calls show. Both buttons
 * start with a handler that only dismisses, and setting a listener replaces that handler.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import in.pelbeza.pgcloud.R;

/**
 * Two-button message dialog. A click listener set on a button replaces its default action of
 * dismissing, so the listener dismisses the dialog itself.
 */
public class PromptDialog {

    private final Dialog dialog;
    private final Button positiveButton;
    private final Button negativeButton;

    public PromptDialog(Context context) {
        this.dialog = new Dialog(context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.prompt_dialog);
        // The layout must hold views with these ids, or the lookups return null and the next call
        // on a button fails.
        this.positiveButton = this.dialog.findViewById(R.id.positiveButton);
        this.negativeButton = this.dialog.findViewById(R.id.negativeButton);

        // Until set, the buttons keep the layout's "yes" and "cancel" texts and only dismiss.
        this.positiveButton.setOnClickListener(this::onButtonClick);
        this.negativeButton.setOnClickListener(this::onButtonClick);
    }

    public static PromptDialog create(Context context) {
        return new PromptDialog(context);
    }

    private void onButtonClick(View view) {
        // The default handler for both buttons until a listener replaces it.
        this.dialog.dismiss();
    }

    public PromptDialog setCancelable(boolean cancelable) {
        // With false, back presses and touches outside no longer close the dialog; only a button
        // or dismiss does.
        this.dialog.setCancelable(cancelable);
        return this;
    }

    public PromptDialog setMessage(String message) {
        // The message view is looked up on each call, because no field keeps it.
        TextView textView = this.dialog.findViewById(R.id.promptText);
        textView.setText(message);
        return this;
    }

    public PromptDialog setPositiveText(String text) {
        this.positiveButton.setText(text);
        return this;
    }

    public PromptDialog setPositiveClickListener(View.OnClickListener listener) {
        this.positiveButton.setOnClickListener(listener);
        return this;
    }

    public PromptDialog setNegativeText(String text) {
        this.negativeButton.setText(text);
        return this;
    }

    public PromptDialog setNegativeClickListener(View.OnClickListener listener) {
        this.negativeButton.setOnClickListener(listener);
        return this;
    }

    public void show() {
        this.dialog.show();
    }

    public void dismiss() {
        this.dialog.dismiss();
    }
}
