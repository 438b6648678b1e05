/*
 * A lazily created singleton that reads and writes one int, key video_style, through AppSettings.
 * It defaults to STYLE_LIST when nothing is stored, and setVideoStyle stores whatever int it is
 * given.
 */
package settings;

import helper.AppSettings;

/**
 * Settings of the video page, kept in AppSettings: the style is STYLE_LIST (4) or STYLE_GRID.
 */
public class VideoSettings {

    public static final int STYLE_GRID = 2;
    public static final int STYLE_LIST = 4;

    private static VideoSettings instance;

    public static VideoSettings getInstance() {
        if (instance == null) {
            instance = new VideoSettings();
        }
        return instance;
    }

    public int getVideoStyle() {
        return AppSettings.getInstance().getInt("video_style", STYLE_LIST);
    }

    public void setVideoStyle(int style) {
        AppSettings.getInstance().putInt("video_style", style);
    }
}
