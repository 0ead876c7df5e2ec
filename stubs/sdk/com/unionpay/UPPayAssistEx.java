// Stand-in for the UnionPay payment plug-in: starts its payment screen for order tn, answered in onActivityResult (request code 10).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
        // spId, sysProvider and mode are ignored here; in UnionPay's plug-in, mode "00" selects
        // the production and "01" the test environment.
        activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", tn), 10);
    }
}
