/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fyber.Fyber;

/**
 * The stand-in ad: it plays for AD_MS, then closes with ENGAGEMENT_STATUS CLOSE_FINISHED; the close
 * button or Back before that closes it with CLOSE_ABORTED.
 */
public class AdActivity extends Activity {
    public static final String ENGAGEMENT_STATUS = "ENGAGEMENT_STATUS";
    public static final long AD_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            close("CLOSE_FINISHED");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Ad");
        layout.addView(text);
        Button close = new Button(this);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close("CLOSE_ABORTED");
            }
        });
        layout.addView(close);
        setContentView(layout);
        handler.postDelayed(end, AD_MS);
    }

    @Override
    public void onBackPressed() {
        close("CLOSE_ABORTED");
    }

    private void close(String status) {
        handler.removeCallbacks(end);
        setResult(RESULT_OK, new Intent().putExtra(ENGAGEMENT_STATUS, status));
        if (status.equals("CLOSE_FINISHED") && Fyber.getConfigs().getSettings().notifiesOnCompletion()) {
            Toast.makeText(this, "Thanks for watching", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
