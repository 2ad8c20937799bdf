// Stand-in for the UnionPay payment plugin (a billing service, not rebuilt): starts the stand-in PayActivity
// with the trade number, which answers through onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        return -1;
    }

    public static void installUPPayPlugin(Context context) {
    }
}
