// Stand-in for the UnionPay payment screen: returns "pay_result" "cancel" (unpaid) unless a test set another outcome for the next payment;
// a "success" is also sent, as UnionPay's notice to the merchant, to the server that myhome.server names (<server>unionpay/notify?tn=).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

public class PayActivity extends Activity {
    private static String nextResult = "cancel";

    // Test hook: the outcome ("success", "fail", ...) of the next payment only.
    public static void setNextResult(String result) {
        nextResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String server = System.getProperty("myhome.server");
        if ("success".equals(nextResult) && server != null) {
            try {
                new URL(server.replaceAll("/+$", "") + "/unionpay/notify?tn=" + URLEncoder.encode(String.valueOf(getIntent().getStringExtra("tn")), "UTF-8")).openStream().close();
            } catch (IOException e) {
                throw new IllegalStateException("UnionPay notice not sent", e);
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("pay_result", nextResult));
        nextResult = "cancel";
        // Finishes straight from onCreate without drawing anything, where UnionPay's activity
        // shows its payment screen and waits for the user.
        finish();
    }
}
