/*
 * Picks the app's locale from a stored flag and pushes it into both the context's resources and
 * the application's resources. getLocale reads the preference again on each call, so a changed
 * setting takes effect on the next applyLanguage. For an activity, applyLanguage then recreates it
 * so the new strings appear.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import preference.Preferences;

/**
 * The app's language: English when the "preference_use_english" setting (file
 * "music_preference") is on, otherwise the system's.
 */
public class RateUtil {

    public static Locale getLocale() {
        // The flag defaults to false, so when it was never set the system locale is used.
        boolean english = new Preferences("music_preference").getBoolean("preference_use_english", false);
        // Resources.getSystem() holds the device configuration, which update() here never touches.
        // Once English has been forced, this still returns the system locale.
        return english ? Locale.ENGLISH : Resources.getSystem().getConfiguration().locale;
    }

    /**
     * Puts the language into the resources of the context and of the application; an activity
     * is recreated to show it.
     */
    public static void applyLanguage(Context context) {
        Locale locale = getLocale();
        update(context.getResources(), locale);
        // The context's resources and the application's resources can be separate objects, for
        // example those of an activity. Both are updated so that strings loaded through either one
        // match.
        update(context.getApplicationContext().getResources(), locale);
        if (context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }

    @SuppressWarnings("deprecation")
    private static void update(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // updateConfiguration is deprecated, which is why the annotation is present. It changes
        // the Resources object in place.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
