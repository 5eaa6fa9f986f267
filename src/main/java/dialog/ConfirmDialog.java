/*
 * Builds a confirm dialog with two buttons from R.layout.dialog_confirm. The constructor inflates
 * the layout and finds the four views once. The setters then style those views and return this, so
 * calls can be chained, as in new ConfirmDialog(ctx).title("t").message("m").buttonTexts("No",
 * "Yes"), followed by show().
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import tech.welridex.tuner.erhutuner.R;

/**
 * Confirm dialog with a title, a message and two buttons. Each setter returns the dialog.
 */
public class ConfirmDialog extends Dialog {

    private final TextView title;
    private final TextView message;
    private final Button left;
    private final Button right;

    public ConfirmDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView adds content, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // These lookups must follow setContentView; findViewById returns null for any id the
        // layout lacks, and the setters would then fail.
        title = findViewById(R.id.dialogTitle);
        message = findViewById(R.id.dialogMessage);
        left = findViewById(R.id.dialogLeft);
        right = findViewById(R.id.dialogRight);
    }

    // Title gravity.
    public ConfirmDialog titleGravity(int gravity) {
        title.setGravity(gravity);
        return this;
    }

    // Title text size in sp.
    public ConfirmDialog titleSize(float size) {
        title.setTextSize(size);
        return this;
    }

    // Title colour.
    public ConfirmDialog titleColor(int color) {
        title.setTextColor(color);
        return this;
    }

    // Title text.
    public ConfirmDialog title(String text) {
        title.setText(text);
        return this;
    }

    // Message gravity.
    public ConfirmDialog messageGravity(int gravity) {
        message.setGravity(gravity);
        return this;
    }

    // Message text size in sp.
    public ConfirmDialog messageSize(float size) {
        message.setTextSize(size);
        return this;
    }

    // Message text.
    public ConfirmDialog message(String text) {
        message.setText(text);
        return this;
    }

    // Button words.
    public ConfirmDialog buttonTexts(String leftText, String rightText) {
        left.setText(leftText);
        right.setText(rightText);
        return this;
    }

    // Button text colours.
    public ConfirmDialog buttonColors(int leftColor, int rightColor) {
        left.setTextColor(leftColor);
        right.setTextColor(rightColor);
        return this;
    }

    // Button actions.
    public ConfirmDialog buttonActions(Runnable leftAction, Runnable rightAction) {
        // A click only runs the given action, so the dialog stays open unless the action dismisses
        // it. A null action fails only when its button is tapped.
        left.setOnClickListener(v -> leftAction.run());
        right.setOnClickListener(v -> rightAction.run());
        return this;
    }
}
