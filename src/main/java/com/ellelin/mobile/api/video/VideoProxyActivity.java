/*
 * Relays a playback request to FullScreenPlayer as an activity-for-result call, forwards the
 * returned result to AndroidVideoPlayer.videoResult, and then closes itself.
 */
package com.ellelin.mobile.api.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class VideoProxyActivity extends Activity {

    private static final int VIDEO_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, FullScreenPlayer.class);
        intent.putExtra(FullScreenPlayer.VIDEO_URI, getIntent().getStringExtra(FullScreenPlayer.VIDEO_URI));
        intent.putExtra(FullScreenPlayer.SOURCE_TYPE, getIntent().getStringExtra(FullScreenPlayer.SOURCE_TYPE));
        // The three extras are copied unchanged, and the pointer defaults to 0 when it is missing.
        intent.putExtra(FullScreenPlayer.PLAYER_PTR, getIntent().getLongExtra(FullScreenPlayer.PLAYER_PTR, 0));
        // Recreated with a saved state, the player it started is still open.
        if (savedInstanceState == null) {
            startActivityForResult(intent, VIDEO_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to this request reaches native code; any other outcome simply
        // finishes the proxy.
        if (requestCode == VIDEO_REQUEST && resultCode == RESULT_OK) {
            AndroidVideoPlayer.videoResult(
                    data.getLongExtra(FullScreenPlayer.PLAYER_PTR, 0),
                    data.getStringExtra(FullScreenPlayer.VIDEO_RESULT),
                    data.getStringExtra(FullScreenPlayer.VIDEO_RESULT_EXTRA)
            );
        }
        finish();
    }
}
