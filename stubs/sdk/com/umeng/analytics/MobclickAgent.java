// Stand-in for the umeng analytics SDK (not served by any registry): takes the calls, records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
