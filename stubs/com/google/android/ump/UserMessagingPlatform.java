// Stand-in for the consent SDK entry point (com.google.android.ump.UserMessagingPlatform,
// user-messaging-platform), which no registry serves here. There is no consent form on this host.
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        // A fixed answer; the SDK's object keeps the consent state stored for the app.
        return ConsentInformation.NOT_REQUIRED_INFORMATION;
    }
}
