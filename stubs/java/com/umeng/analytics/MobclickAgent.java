// Stand-in for Umeng analytics' MobclickAgent: logs each event and keeps it in a list instead of uploading.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** Each event as eventId + " " + params, e.g. "click_7 {aid=7}". */
    public static final List<String> events = new ArrayList<>();

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        String e = eventId + " " + params;
        events.add(e);
        Log.i("MobclickAgent", "event " + e);
    }

    /**
     * Empty here, whereas real Umeng counts sessions from onResume and onPause.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
