/*
 * A static-only helper with a private constructor; its one check reads the settings on every call,
 * so a change takes effect at once.
 */
package player;

import helper.AppSettings;

/**
 * Whether queue rows show the quality flag of their song (setting "show_quality_flag", on by
 * default); ImageSaver.getQualityFlagResId picks the flag.
 */
public final class QualityUtils {

    private QualityUtils() {
    }

    public static boolean isFlagEnabled() {
        return AppSettings.getInstance().getBoolean("show_quality_flag", true);
    }
}
