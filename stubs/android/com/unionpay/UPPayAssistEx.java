// Stand-in for the UnionPay SDK's UPPayAssistEx; not the real SDK: no payment app is here, so
// nothing is paid; its pay screen (uppay.PayActivity) answers "fail".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;

    /** Starts the pay screen for a result, as the SDK does; its answer reaches onActivityResult. */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        ((Activity) context).startActivityForResult(new Intent(context, com.unionpay.uppay.PayActivity.class).putExtra("tn", tn), 10);
        return PLUGIN_VALID;
    }
}
