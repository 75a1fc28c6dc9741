/*
 * Keeps the data collection choice as a boolean in a private shared preferences file, and says
 * whether the default locale's country is in a fixed European list. init must run before
 * isAccepted or setAccepted; until then the static preferences field is null. Because the field is
 * static, one init from any activity serves every later caller.
 */
package cmcm.com.keyboard.themeapk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The user's choice on data collection, and whether the device's region asks for it.
 */
public class PolicyUtils {
    private static final String PREFS_NAME = "policy";
    private static final String KEY_ACCEPTED = "accepted";
    // EU and EEA members, the United Kingdom and Switzerland
    private static final List<String> EUROPE_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR",
            "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU",
            "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // Uses the application context, so the static field does not hold on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAccepted() {
        // With nothing stored, the choice reads as not accepted.
        return preferences.getBoolean(KEY_ACCEPTED, false);
    }

    public static void setAccepted(boolean accepted) {
        // apply writes to disk in the background, but isAccepted sees the new value at once.
        preferences.edit().putBoolean(KEY_ACCEPTED, accepted).apply();
    }

    public static boolean isEuropeRegion() {
        // Goes by the default locale's country code, not the device's location.
        return EUROPE_COUNTRIES.contains(Locale.getDefault().getCountry());
    }
}
