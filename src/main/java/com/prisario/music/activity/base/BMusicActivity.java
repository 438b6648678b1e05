package com.prisario.music.activity.base;

import com.prisario.base.activity.BActivity;

/**
 * Music layer between the maker's BActivity and BaseActivity. Dialogs cast their host to it, so
 * every BaseActivity screen is one.
 */
public abstract class BMusicActivity extends BActivity {
}
