/*
 * Stand-in for the Play Store's purchase screen, which the buy intent of the billing service
 * stand-in opens: it asks InAppBillingService to pay and returns the store's answer as its result.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Bundle answer = InAppBillingService.pay(request.getStringExtra("packageName"),
                request.getStringExtra("sku"), request.getStringExtra("payload"));
        setResult(RESULT_OK, new Intent().putExtras(answer));
        finish();
    }
}
