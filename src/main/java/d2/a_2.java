package d2;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import tech.welridex.tuner.erhutuner.R;

/**
 * Confirm dialog with a title, a message and two buttons. Each setter returns the dialog.
 */
public class a_2 extends Dialog {

    private final TextView title;
    private final TextView message;
    private final Button left;
    private final Button right;

    public a_2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        title = findViewById(R.id.dialogTitle);
        message = findViewById(R.id.dialogMessage);
        left = findViewById(R.id.dialogLeft);
        right = findViewById(R.id.dialogRight);
    }

    // Title gravity.
    public a_2 r(int gravity) {
        title.setGravity(gravity);
        return this;
    }

    // Title text size in sp.
    public a_2 q(float size) {
        title.setTextSize(size);
        return this;
    }

    // Title colour.
    public a_2 p(int color) {
        title.setTextColor(color);
        return this;
    }

    // Title text.
    public a_2 o(String text) {
        title.setText(text);
        return this;
    }

    // Message gravity.
    public a_2 l(int gravity) {
        message.setGravity(gravity);
        return this;
    }

    // Message text size in sp.
    public a_2 m(float size) {
        message.setTextSize(size);
        return this;
    }

    // Message text.
    public a_2 k(String text) {
        message.setText(text);
        return this;
    }

    // Button words.
    public a_2 i(String leftText, String rightText) {
        left.setText(leftText);
        right.setText(rightText);
        return this;
    }

    // Button text colours.
    public a_2 j(int leftColor, int rightColor) {
        left.setTextColor(leftColor);
        right.setTextColor(rightColor);
        return this;
    }

    // Button actions.
    public a_2 n(Runnable leftAction, Runnable rightAction) {
        left.setOnClickListener(v -> leftAction.run());
        right.setOnClickListener(v -> rightAction.run());
        return this;
    }
}
