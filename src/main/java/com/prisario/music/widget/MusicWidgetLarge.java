package com.prisario.music.widget;

/**
 * The 4 x 2 widget: the current song's title, artist and album in larger text.
 */
public class MusicWidgetLarge extends MusicWidgetProvider {
}
