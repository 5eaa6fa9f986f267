// Stand-in helper (not in any real SDK) shared by the ad stand-ins: main-looper posting and the placeholder "AD" view and dialog.
package com.qq.e.comm.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

public final class PlaceholderAd {
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A dark TextView reading "AD"; logs the show. */
    public static View view(Context context, String what) {
        Log.i("PlaceholderAd", "show " + what);
        android.widget.TextView v = new android.widget.TextView(context);
        v.setText("AD");
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(0xFF202020);
        return v;
    }

    /** Shows the placeholder in a Dialog; onClose runs when it is dismissed. */
    public static Dialog show(Activity activity, String what, Runnable onClose) {
        Dialog d = new Dialog(activity);
        d.setContentView(view(activity, what));
        d.setOnDismissListener(x -> onClose.run());
        d.show();
        return d;
    }
}
