package com.prisario.music.widget;

/**
 * The 4 x 1 widget: the current song's title and artist.
 */
public class MusicWidgetSmall extends MusicWidgetProvider {
}
