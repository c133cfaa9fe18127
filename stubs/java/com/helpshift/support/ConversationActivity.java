/*
 * Stand-in for HelpShift's conversation screen: the messages, a field and "Send", and a rating
 * with "Rate" for the satisfaction survey. What the user does goes to Support.
 */
package com.helpshift.support;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class ConversationActivity extends Activity {

    private TextView messages;
    public EditText input;
    public Button send;
    public RatingBar rating;
    public Button rate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiConfig config = (ApiConfig) getIntent().getSerializableExtra("config");
        String[] user = getIntent().getStringArrayExtra("user");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        messages = new TextView(this);
        messages.setText(user == null ? "Support" : "Support for " + user[1]);
        input = new EditText(this);
        input.setHint(config != null && config.showSearchOnNewConversation && !Support.isConversationActive()
                ? "Search the FAQs or describe your problem" : "Message");
        send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = input.getText().toString().trim();
                if (!message.isEmpty()) {
                    input.setText("");
                    show("You: " + message);
                    Support.messageSent(message);
                }
            }
        });
        rating = new RatingBar(this);
        rating.setNumStars(5);
        rate = new Button(this);
        rate.setText("Rate");
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Support.isConversationActive()) {
                    Support.surveyCompleted((int) rating.getRating(), input.getText().toString());
                }
            }
        });
        layout.addView(messages);
        layout.addView(input);
        layout.addView(send);
        layout.addView(rating);
        layout.addView(rate);
        setContentView(layout);
        Support.screenOpened(this);
    }

    void show(String message) {
        messages.append("\n" + message);
    }

    @Override
    protected void onDestroy() {
        Support.screenClosed(this);
        super.onDestroy();
    }
}
