/*
 * Holds the app's current skin and the catalogue of selectable skins. getTheme lazily rebuilds the
 * current theme from the skin_config preferences, and setTheme stores a new theme there and pushes
 * it to every player queue listener. getAllThemes assembles the presets, the asset skins listed in
 * skin/skin.xml and the user images from the skin_custom preferences. The stored type number picks
 * the class: 99 for night, 2 for picture, anything else for gradient. The accent preferences
 * decide whether each theme's secondary colour follows a stored accent colour or mirrors its
 * primary colour.
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import preference.Preferences;

import player.MusicPlayer;

import util.DebugConfig;
import util.IoUtils;
import util.MusicUtils;

import org.xmlpull.v1.XmlPullParser;

import skin.SkinConfig;
import skin.SkinListener;
import skin.SkinProvider;

import ui.PlayQueueListener;

public class SkinStore implements SkinProvider {

    /**
     * Each row holds a start colour, an end colour, then the colour used as both primary and
     * secondary. One preset theme is built per row, and the first row supplies the defaults below.
     */
    public static final int[][] presetColors = {
            {0xff1e4d39, 0xff121212, 0xfffdc42e}
    };

    public static final int topColor;
    public static final int bottomColor;

    public static final int defaultColor;



    /**
     * Guards the one-time lazy creation of currentTheme in getTheme.
     */
    private final Object lock = new Object();
    private final Preferences customPrefs = new Preferences("skin_custom");
    private final Preferences configPrefs = new Preferences("skin_config");
    private final ViewThemer viewThemer;
    /**
     * Volatile so that the double-checked read in getTheme sees a fully built theme created on
     * another thread.
     */
    private volatile SkinConfig currentTheme;

    static {
        topColor = SkinStore.presetColors[0][0];
        bottomColor = SkinStore.presetColors[0][1];
        defaultColor = SkinStore.presetColors[0][2];
    }

    public SkinStore() {
        viewThemer = new ViewThemer();
    }

    // 主题类型: 1 渐变, 2 图片, 99 夜间
    private PictureColorTheme createTheme() {
        PictureColorTheme result;
        // An absent type means gradient (1). An unrecognised value also builds a
        // GradientColorTheme but skips the start and end colour reads below, which test for
        // exactly 1 or 99.
        int type = configPrefs.getInt("key_theme_type", 1);
        if (type == 99) {
            result = new NightColorTheme();
        } else if (type == 2) {
            result = new PictureColorTheme();
        } else {
            result = new GradientColorTheme();
        }
        // The primary and secondary colours come from the same pair of keys that saveTheme writes,
        // and both default to defaultColor.
        result.setPrimaryColor(configPrefs.getInt("key_theme_preset_color", SkinStore.defaultColor));
        result.setSecondaryColor(configPrefs.getInt("key_theme_color", SkinStore.defaultColor));
        result.setMode(configPrefs.getInt("key_theme_from", 3));
        result.setSampleSize(configPrefs.getInt("key_theme_blur", 0));
        result.setMaskAlpha(configPrefs.getInt("key_theme_alpha", 51));
        if (type == 2 || type == 99) {
            result.setImagePath(configPrefs.getString("key_theme_thumb", "skin/res/bg_001.webp"));
            result.setImageName(configPrefs.getString("key_theme_url", "skin/res/bg_001.webp"));
        }
        if (type == 1 || type == 99) {
            // The cast holds because NightColorTheme extends GradientColorTheme.
            GradientColorTheme theme = (GradientColorTheme) result;
            theme.setStartColor(configPrefs.getInt("key_theme_top_color", SkinStore.topColor));
            theme.setEndColor(configPrefs.getInt("key_theme_bottom_color", SkinStore.bottomColor));
        }
        return result;
    }

    private List<PictureColorTheme> presetThemes() {
        List<PictureColorTheme> list = new ArrayList<>();
        // Preset themes use mode 3 and a secondary colour equal to the primary; applyAccentToList
        // may override the secondary later.
        for (int i = 0; i < SkinStore.presetColors.length; i++) {
            int[] trio = SkinStore.presetColors[i];
            GradientColorTheme theme = new GradientColorTheme();
            theme.setStartColor(trio[0]);
            theme.setEndColor(trio[1]);
            theme.setPrimaryColor(trio[2]);
            theme.setSecondaryColor(trio[2]);
            theme.setMode(3);
            list.add(theme);
        }
        return list;
    }

    // 来源: 0 assets, 1 文件, 2 网络, 3 预设
    private List<PictureColorTheme> loadSkinThemes(Context context) {
        List<PictureColorTheme> list = new ArrayList<>();
        InputStream inputStream = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            // Each item tag becomes a picture theme. Any read or parse exception ends the loop and
            // returns the themes gathered so far, and the finally block closes the stream.
            inputStream = context.getAssets().open("skin/skin.xml");
            xmlPullParser.setInput(inputStream, "UTF-8");
            for (int event = xmlPullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlPullParser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("item".equals(xmlPullParser.getName())) {
                        PictureColorTheme item = new PictureColorTheme();
                        String thumb = xmlPullParser.getAttributeValue(null, "thumb");
                        item.setImagePath(thumb);
                        // Only from="net" gives mode 2; a missing or different value means an
                        // asset (0).
                        int from = "net".equals(xmlPullParser.getAttributeValue(null, "from")) ? 2 : 0;
                        item.setMode(from);
                        item.setImageName(xmlPullParser.getAttributeValue(null, "url"));
                        String color = xmlPullParser.getAttributeValue(null, "color");
                        // The colour attribute is read as hex, with defaultColor passed as the
                        // fallback.
                        int colorInt = MusicUtils.parseInt(color, 16, SkinStore.defaultColor);
                        item.setPrimaryColor(colorInt);
                        item.setSecondaryColor(item.getPrimaryColor());
                        list.add(item);
                    }
                }
            }
        } catch (Exception e) {
            DebugConfig.logError("CustomColorThemeFactory", e);
        } finally {
            IoUtils.close(inputStream);
        }
        return list;
    }

    private List<PictureColorTheme> loadCustomThemes() {
        List<PictureColorTheme> list = new ArrayList<>();
        String customUrls = customPrefs.getString("key_custom_urls", null);
        if (!TextUtils.isEmpty(customUrls)) {
            // Entries are separated by &&, the format saveCustomUrls writes. Only non-empty
            // entries starting with / become file themes (mode 1).
            String[] split = customUrls.split("&&");
            for (String path : split) {
                if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                    PictureColorTheme item = new PictureColorTheme();
                    item.setMode(1);
                    item.setImageName(path);
                    item.setPrimaryColor(SkinStore.defaultColor);
                    item.setSecondaryColor(SkinStore.defaultColor);
                    list.add(item);
                }
            }
        }
        return list;
    }

    private void applyTheme(SkinConfig skin) {
        // Each non-null listener receives the new skin, and the player is refreshed once after all
        // of them.
        List<PlayQueueListener> queueListeners = MusicPlayer.getInstance().getListeners();
        for (PlayQueueListener listener : queueListeners) {
            if (listener != null) {
                listener.applySkin(skin);
            }
        }
        MusicPlayer.getInstance().refresh();
    }

    private void saveTheme(PictureColorTheme skinConfig) {
        // All keys are collected into one map and written with a single putAll call. The start and
        // end colours are added only for gradient themes, which include night.
        Map<String, Object> sets = new HashMap<>();
        int type = skinConfig.getType();
        sets.put("key_theme_type", type);
        sets.put("key_theme_preset_color", skinConfig.getPrimaryColor());
        // The secondary colour goes to key_theme_color, the same key that applyAccentColor and
        // setAccentColor use for the accent.
        sets.put("key_theme_color", skinConfig.getSecondaryColor());
        sets.put("key_theme_from", skinConfig.getMode());
        sets.put("key_theme_thumb", skinConfig.getImagePath());
        sets.put("key_theme_url", skinConfig.getImageName());
        sets.put("key_theme_alpha", skinConfig.getMaskAlpha());
        sets.put("key_theme_blur", skinConfig.sampleSize);
        if (skinConfig instanceof GradientColorTheme) {
            GradientColorTheme theme = (GradientColorTheme) skinConfig;
            sets.put("key_theme_top_color", theme.getStartColor());
            sets.put("key_theme_bottom_color", theme.getEndColor());
        }
        configPrefs.putAll(sets);
    }

    @Override
    public SkinListener getListener() {
        return viewThemer;
    }

    @Override
    public void setTheme(SkinConfig skinConfig) {
        // The new theme becomes current before it is saved. A config that is not a
        // PictureColorTheme is applied but never persisted, so after a restart createTheme
        // rebuilds the last saved one.
        currentTheme = skinConfig;
        if (skinConfig instanceof PictureColorTheme) {
            saveTheme((PictureColorTheme) skinConfig);
        }
        applyTheme(currentTheme);
    }

    @Override
    public SkinConfig getTheme() {
        // The second null test inside the lock stops two threads from both building a theme from
        // preferences.
        if (currentTheme == null) {
            synchronized (lock) {
                if (currentTheme == null) {
                    currentTheme = createTheme();
                }
            }
        }
        return currentTheme;
    }

    public void applyAccentColor(PictureColorTheme skinConfig) {
        boolean isAccentColor = configPrefs.getBoolean("key_use_accent_color", false);
        // With the accent flag on, the secondary colour takes the stored accent colour; otherwise
        // it mirrors the primary.
        skinConfig.setSecondaryColor(isAccentColor ? configPrefs.getInt("key_theme_color", SkinStore.defaultColor) : skinConfig.getPrimaryColor());
    }

    public void applyAccentToList(List<PictureColorTheme> list) {
        // Reads the preferences once for the whole list and applies the same rule as
        // applyAccentColor.
        boolean isAccentColor = configPrefs.getBoolean("key_use_accent_color", false);
        if (isAccentColor) {
            int accentColor = configPrefs.getInt("key_theme_color", SkinStore.defaultColor);
            for (PictureColorTheme item : list) {
                item.setSecondaryColor(accentColor);
            }
        } else {
            for (PictureColorTheme item : list) {
                item.setSecondaryColor(item.getPrimaryColor());
            }
        }
    }

    public PictureColorTheme createImageTheme(String path) {
        PictureColorTheme theme = new PictureColorTheme();
        theme.setPrimaryColor(SkinStore.defaultColor);
        theme.setSecondaryColor(SkinStore.defaultColor);
        // Mode 1 marks a user file image; blur 0 and mask alpha 51 match the defaults that
        // createTheme uses.
        theme.setMode(1);
        theme.setImagePath(path);
        theme.setImageName(path);
        theme.setSampleSize(0);
        theme.setMaskAlpha(51);
        applyAccentColor(theme);
        return theme;
    }

    public PictureColorTheme createCustomColorTheme() {
        GradientColorTheme theme = new GradientColorTheme();
        theme.setPrimaryColor(SkinStore.defaultColor);
        theme.setSecondaryColor(SkinStore.defaultColor);
        theme.setStartColor(SkinStore.topColor);
        theme.setEndColor(SkinStore.bottomColor);
        theme.setSampleSize(0);
        theme.setMaskAlpha(51);
        applyAccentColor(theme);
        return theme;
    }

    public int getCustomColor() {
        return configPrefs.getInt("theme_user_custom_color", 0xfff75000);
    }


    public List<PictureColorTheme> getAllThemes(Context context) {
        // The order is presets, then asset skins, then custom images. The accent rule runs last,
        // so it overrides the secondary colours set by the loaders.
        List<PictureColorTheme> themes = presetThemes();
        themes.addAll(loadSkinThemes(context));
        themes.addAll(loadCustomThemes());
        applyAccentToList(themes);
        return themes;
    }


    public void saveCustomUrls(List<PictureColorTheme> list) {
        StringBuilder sb = new StringBuilder();
        for (PictureColorTheme theme : list) {
            if (theme.getMode() == 1) {
                sb.append(theme.getImageName());
                sb.append("&&");
            }
        }
        int end = sb.length();
        // Drops the trailing separator: /a.jpg and /b.jpg build "/a.jpg&&/b.jpg&&", which is
        // stored as "/a.jpg&&/b.jpg". With no file themes an empty string is stored.
        if (end > 2) sb.delete(end - 2, end);
        customPrefs.putString("key_custom_urls", sb.toString());
    }


    public void setNightMode(boolean isNight) {
        PictureColorTheme theme = (PictureColorTheme) getTheme();
        // Leaving night goes to picture (2) when isNotPreset is true, else to gradient (1).
        int type = isNight ? 99 : (theme.isNotPreset() ? 2 : 1);
        // setTheme then persists the copy, so its new type is what createTheme restores later.
        theme = theme.copyOfType(type, true);
        setTheme(theme);
    }

    public void setAccentColor(int color) {
        // Choosing the current primary colour turns the accent flag off, so secondary colours go
        // back to mirroring primaries. Only preferences change here; the current theme is not
        // re-applied.
        boolean isAccent = color != getTheme().getPrimaryColor();
        Map<String, Object> sets = new HashMap<>();
        sets.put("key_use_accent_color", isAccent);
        sets.put("key_theme_color", color);
        configPrefs.putAll(sets);
    }

    public void setCustomColor(int color) {
        configPrefs.putInt("theme_user_custom_color", color);
    }

}
