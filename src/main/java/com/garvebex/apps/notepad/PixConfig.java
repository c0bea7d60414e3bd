/*
 * Builds the screen names sent to the analytics tracker by prefixing the app's name to the screen.
 */
package com.garvebex.apps.notepad;

import android.content.Context;

/**
 * Names of the screens as the analytics tracker reports them.
 */
public class PixConfig {

    private PixConfig() {
    }

    /**
     * The screen name given to the tracker: the app's name and the screen, e.g. "Notepad/NoteEdit".
     */
    public static String getScreenID(Context context, String screen) {
        // Without a context the literal "Notepad" is used, so a null context still yields a name.
        String app = "Notepad";
        if (context != null) {
            app = context.getString(R.string.app_name);
        }
        return app + "/" + screen;
    }
}
