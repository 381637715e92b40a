/* Stand-in for the bank-card payment SDK's entry (billing is not rebuilt): starts its pay screen. */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvide,
            String order, String mode) {
        // spId and sysProvide are dropped here, unlike UnionPay.
        activity.startActivity(new Intent(activity, payActivity).putExtra("order", order).putExtra("mode", mode));
    }
}
