/*
 * Stand-in for the Android support library's ActionBar: the called members, on the platform
 * android.app.ActionBar.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {
    private final android.app.ActionBar platform;

    ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    public void setBackgroundDrawable(Drawable d) {
        platform.setBackgroundDrawable(d);
    }

    public void hide() {
        platform.hide();
    }
}
