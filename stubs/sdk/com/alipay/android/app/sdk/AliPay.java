// Stand-in for the Alipay wallet SDK (a billing service, not rebuilt). It answers as a user who
// cancelled the payment; only a test's own call to setPaid(true) makes it answer paid.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
    private static volatile boolean paid;

    public AliPay(Activity activity, Handler handler) {
    }

    public static void setPaid(boolean paid) {
        AliPay.paid = paid;
    }

    /**
     * Answers at once with no payment screen, unlike the SDK's blocking pay.
     */
    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
