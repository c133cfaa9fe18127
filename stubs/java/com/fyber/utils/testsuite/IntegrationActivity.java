/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.utils.testsuite;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fyber.Fyber;
import com.fyber.a.a_2;

/** The integration screen: shows whether the SDK was started and with which app ID. */
public class IntegrationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_2 config = Fyber.getConfigs().i();
        TextView text = new TextView(this);
        text.setText(Fyber.isStarted(this) && config != null
                ? "Fyber SDK started, app ID " + config.getAppId() : "Fyber SDK not started");
        setContentView(text);
    }
}
