/*
 * Connects a web page to the payment entry page using a ready-made params string. onCreate shows a
 * tap-to-close layout and packs the seller flag, the stored shop id, the uss value and the params
 * extra into a bundle. It then opens PayEntryPage through the boostbus service for a result.
 * onActivityResult passes a successful WDPayJSONResult back as a JSON string and then finishes in
 * every case.
 */
package com.fenvolin.jalbelor.webview.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvolin.payment.api.WDPayJSONResult;
import com.fenvolin.jalbelor.base.ui.activity.BaseActivity;
import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.webview.R;
import com.qualator.framework.Framework;

public class WebPaySDKServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(this, R.layout.webview_payservice_activity, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(view);

        // The params extra is forwarded as-is, with no parsing in this class.
        String params = this.getIntent().getStringExtra("params");

        Bundle bundle = new Bundle();
        bundle.putBoolean("isSeller", true);
        // Account values missing from shared storage are sent as empty strings.
        bundle.putString("userId", SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).
                getString("sp_key_unit_account_shopId", ""));
        bundle.putString("uss", SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).
                getString("sp_key_unit_account_wduss", ""));
        bundle.putString("params", params);

        IBoostbusService service = Framework.service("boostbus_service");
        service.openPageForResult(this, "PayEntryPage", bundle, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with non-null data and a non-null result sets a callback result, and
        // requestCode is not checked.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                WDPayJSONResult result = (WDPayJSONResult) data.getSerializableExtra("result");
                if (result != null) {
                    Intent intent = new Intent();
                    // The whole payment result travels as one JSON string under the $flat$ key.
                    intent.putExtra("$flat$", result.toJsonString());
                    setSupportCallbackResult(RESULT_OK, intent);
                }
            }
        }
        finish();
    }

}
