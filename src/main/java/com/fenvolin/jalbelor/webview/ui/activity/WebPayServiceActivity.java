/*
 * Opens the payment entry page from ct and token extras and relays the outcome to the caller.
 * onCreate shows a tap-to-close layout and builds a bundle from the seller flag, the stored shop
 * id, the uss value, ct and token. It then starts PayEntryPage through the boostbus service with
 * request code 0. When that page returns RESULT_OK with a WDPayResult, its code and message become
 * the callback result, plus its extra as param when non-null. The activity finishes afterwards
 * whatever the outcome.
 */
package com.fenvolin.jalbelor.webview.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvolin.payment.api.WDPayResult;
import com.fenvolin.jalbelor.base.ui.activity.BaseActivity;
import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.webview.R;
import com.qualator.framework.Framework;

public class WebPayServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The whole inflated view is clickable and finishes the activity when tapped.
        View view = View.inflate(this, R.layout.webview_payservice_activity, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(view);

        Intent intent = this.getIntent();
        String ct = intent.getStringExtra("ct");
        String token = intent.getStringExtra("token");

        Bundle bundle = new Bundle();
        bundle.putBoolean("isSeller", true);
        // Account values missing from shared storage are sent as empty strings.
        bundle.putString("userId", SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).
                getString("sp_key_unit_account_shopId", ""));
        bundle.putString("uss", SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).
                getString("sp_key_unit_account_wduss", ""));
        bundle.putString("ct", ct);
        bundle.putString("token", token);

        IBoostbusService service = Framework.service("boostbus_service");
        service.openPageForResult(this, "PayEntryPage", bundle, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                WDPayResult result = (WDPayResult) data.getSerializableExtra("result");
                if (result != null) {
                    Intent intent = new Intent();
                    intent.putExtra("code", result.resultCode);
                    intent.putExtra("message", result.message);
                    if (result.extra != null) {
                        intent.putExtra("param", result.extra);
                    }

                    setSupportCallbackResult(RESULT_OK, intent);
                }
            }
        }
        // Finishing here also closes the page for cancelled or empty results, which leave no
        // callback result set by this class.
        finish();
    }

}
