// Stand-in for the consent SDK status holder (com.google.android.ump.ConsentInformation,
// user-messaging-platform), which no registry serves here. With no consent form on this host,
// consent is never required.
package com.google.android.ump;

public interface ConsentInformation {

    ConsentInformation NOT_REQUIRED_INFORMATION = new ConsentInformation() {
        @Override
        public int getConsentStatus() {
            // Always NOT_REQUIRED here; in the SDK the status depends on the user's region and
            // earlier choices.
            return ConsentStatus.NOT_REQUIRED;
        }
    };

    int getConsentStatus();

    final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }
}
