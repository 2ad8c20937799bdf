// Stand-in for the UnionPay payment screen (a billing service, not rebuilt). It answers "cancel" as a user
// who left the payment; only a test's own call to setResult("success") makes it answer paid.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static volatile String result = "cancel";

    public static void setResult(String payResult) {
        result = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
