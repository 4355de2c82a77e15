// Stand-in for the UnionPay SDK's pay screen; not the real SDK: nothing is paid, so it answers
// pay_result "fail" at once, as the SDK does for an unpaid order.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        finish();
    }
}
