/*
 * Stand-in for the Facebook SDK's login screen (com.facebook.FacebookActivity). No network: the
 * user types a name, keeps or drops each requested permission and the profile picture, then logs
 * in or cancels. Logging in answers RESULT_OK with a new token, the granted permissions and the
 * profile; the user id is made once on the device and kept.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "com.facebook.PERMISSIONS";
    public static final String EXTRA_TOKEN = "com.facebook.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.USER_ID";
    public static final String EXTRA_FIRST_NAME = "com.facebook.FIRST_NAME";
    public static final String EXTRA_LAST_NAME = "com.facebook.LAST_NAME";
    public static final String EXTRA_PICTURE = "com.facebook.PICTURE";

    public static final int ID_FIRST_NAME = 1;
    public static final int ID_LAST_NAME = 2;
    public static final int ID_PICTURE = 3;
    public static final int ID_LOG_IN = 4;
    public static final int ID_CANCEL = 5;
    /** The permission checkboxes have the ids ID_PERMISSIONS, ID_PERMISSIONS + 1, ... */
    public static final int ID_PERMISSIONS = 100;

    private final List<CheckBox> permissionBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Log in with Facebook");
        layout.addView(title);
        final EditText firstName = field(layout, ID_FIRST_NAME, "First name");
        final EditText lastName = field(layout, ID_LAST_NAME, "Last name");
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (permissions != null) {
            for (String permission : permissions) {
                CheckBox box = checkBox(layout, ID_PERMISSIONS + permissionBoxes.size(), "Allow " + permission);
                box.setTag(permission);
                permissionBoxes.add(box);
            }
        }
        final CheckBox picture = checkBox(layout, ID_PICTURE, "Share my profile picture");
        Button logIn = new Button(this);
        logIn.setId(ID_LOG_IN);
        logIn.setText("Log in");
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> granted = new ArrayList<>();
                for (CheckBox box : permissionBoxes) {
                    if (box.isChecked()) {
                        granted.add((String) box.getTag());
                    }
                }
                // Each login here gets a fresh random UUID as its token string, where the SDK's
                // token is issued by Facebook's servers.
                Intent result = new Intent()
                        .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString())
                        .putExtra(EXTRA_USER_ID, userId())
                        .putExtra(EXTRA_FIRST_NAME, firstName.getText().toString())
                        .putExtra(EXTRA_LAST_NAME, lastName.getText().toString())
                        .putStringArrayListExtra(EXTRA_PERMISSIONS, granted);
                if (picture.isChecked()) {
                    // The picture is a drawable bundled in the app's own package, not a picture
                    // fetched from Facebook.
                    result.putExtra(EXTRA_PICTURE, "android.resource://" + getPackageName() + "/drawable/facebook_profile_picture");
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
        layout.addView(logIn);
        Button cancel = new Button(this);
        cancel.setId(ID_CANCEL);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, int id, String hint) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        layout.addView(field);
        return field;
    }

    private CheckBox checkBox(LinearLayout layout, int id, String text) {
        CheckBox box = new CheckBox(this);
        box.setId(id);
        box.setText(text);
        box.setChecked(true);
        layout.addView(box);
        return box;
    }

    private String userId() {
        SharedPreferences preferences = getSharedPreferences("com.facebook.stand_in", MODE_PRIVATE);
        String id = preferences.getString("user_id", null);
        if (id == null) {
            // The id is 1000000000 plus a random int below Integer.MAX_VALUE, so it lies between
            // 1000000000 and 3147483646. It is stored and reused on later logins, where the SDK
            // takes the id from Facebook's servers.
            id = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
            preferences.edit().putString("user_id", id).commit();
        }
        return id;
    }
}
