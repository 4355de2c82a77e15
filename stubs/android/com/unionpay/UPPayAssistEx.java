// Stand-in for the UnionPay SDK's UPPayAssistEx; not the real SDK: no payment app is here, so
// nothing is paid.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    public static final int PLUGIN_NOT_FOUND = -1;

    /** Starts no payment and answers that the payment app is not found. */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
