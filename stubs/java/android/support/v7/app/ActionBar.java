/* Stand-in for the support library's AppCompat (android.support.v7.app), only what FullScreenPlayer uses. */
package android.support.v7.app;

/** Wraps the platform action bar of the activity. */
public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void hide() {
        actionBar.hide();
    }
}
