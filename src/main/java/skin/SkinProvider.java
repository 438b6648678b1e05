/*
 * ThemeManager owns one instance, a SkinStore, and refreshes by passing getTheme's result back to
 * setTheme.
 */
package skin;

/**
 * Source of the current theme for ThemeManager: keeps it, stores a new one and supplies the
 * listener that styles any tag the screens leave alone.
 */
public interface SkinProvider {

    SkinListener getListener();

    void setTheme(SkinConfig theme);

    SkinConfig getTheme();
}
