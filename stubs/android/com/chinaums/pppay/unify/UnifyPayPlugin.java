// Stand-in for the ChinaUMS SDK's UnifyPayPlugin; not the real SDK: no wallet app is here, so a
// request is dropped and the order stays unpaid.
package com.chinaums.pppay.unify;

import android.content.Context;

public class UnifyPayPlugin {
    private static UnifyPayPlugin instance;

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) instance = new UnifyPayPlugin();
        return instance;
    }

    public void sendPayRequest(UnifyPayRequest request) {
    }

    public void clean() {
    }
}
