/*
 * Holds shared purchase values: product identifiers for the ad-removal item and the monthly and
 * yearly subscriptions, an integer setting, and one public key kept both whole and in four parts.
 */
package com.garvebex.apps.notepad.purchase;

public class Constants {
    /**
     * Not final, so any class can change this value at run time.
     */
    public static int APP_OPEN_FIREBASE_AD = 1;
    public static final String SKU_ITEM_ADV_OFF = "notepad_adv_off";
    public static final String SKU_ITEM_MONTH_SUBS = "notepad_monthly_subs";
    public static final String SKU_ITEM_YEARLY_SUBS = "notepad_yearly_subs";

    /**
     * Built by joining four literals. pref_a1 to pref_a4 hold the same four literals, so joining
     * them in that order gives this value.
     */
    private static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY_PART_1" +
            "YOUR_BASE64_ENCODED_PUBLIC_KEY_PART_2" +
            "YOUR_BASE64_ENCODED_PUBLIC_KEY_PART_3" +
            "YOUR_BASE64_ENCODED_PUBLIC_KEY_PART_4";

    public static final String pref_a1 = "YOUR_BASE64_ENCODED_PUBLIC_KEY_PART_1";
    public static final String pref_a2 = "YOUR_BASE64_ENCODED_PUBLIC_KEY_PART_2";
    public static final String pref_a3 = "YOUR_BASE64_ENCODED_PUBLIC_KEY_PART_3";
    public static final String pref_a4 = "YOUR_BASE64_ENCODED_PUBLIC_KEY_PART_4";
}
