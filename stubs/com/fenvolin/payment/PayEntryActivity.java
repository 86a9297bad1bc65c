// Stand-in for the payment module's pages "PayEntryPage" and "UNIPayService" (billing is not rebuilt):
// it answers at once and never pays. PayEntryPage answers RESULT_OK with an unpaid "result"
// (a WDPayJSONResult for a caller that sends "params", else a WDPayResult); UNIPayService answers cancel.
package com.fenvolin.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolin.payment.api.WDPayJSONResult;
import com.fenvolin.payment.api.WDPayResult;

public class PayEntryActivity extends Activity {
    static final String NOT_PAID = "not paid: no payment service in this build";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if ("UNIPayService".equals(intent.getAction())) {
            setResult(RESULT_CANCELED);
        } else if (intent.hasExtra("params")) {
            WDPayJSONResult result = new WDPayJSONResult();
            result.code = "-1";
            result.message = NOT_PAID;
            setResult(RESULT_OK, new Intent().putExtra("result", result));
        } else {
            WDPayResult result = new WDPayResult();
            result.resultCode = -1;
            result.message = NOT_PAID;
            setResult(RESULT_OK, new Intent().putExtra("result", result));
        }
        finish();
    }
}
