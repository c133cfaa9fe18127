/*
 * Stand-in for HelpShift's FAQ screen. There are no FAQs here; "Contact Us" shows when the config
 * always allows it and opens the conversation screen.
 */
package com.helpshift.support;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FaqActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ApiConfig config = (ApiConfig) getIntent().getSerializableExtra("config");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("FAQs");
        Button contactUs = new Button(this);
        contactUs.setText("Contact Us");
        // Only ALWAYS shows Contact Us in this stub; the AFTER_VIEWING_FAQS and
        // AFTER_MARKING_ANSWER_UNHELPFUL modes, which HelpShift honours once the user has viewed
        // FAQs or marked an answer unhelpful, leave the button hidden here.
        contactUs.setVisibility(config != null && config.enableContactUs == Support.EnableContactUs.ALWAYS
                ? View.VISIBLE : View.GONE);
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Support.showConversation(FaqActivity.this, config);
            }
        });
        layout.addView(title);
        layout.addView(contactUs);
        setContentView(layout);
        Support.screenOpened(this);
    }

    @Override
    protected void onDestroy() {
        Support.screenClosed(this);
        super.onDestroy();
    }
}
