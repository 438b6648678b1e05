/*
 * Only a container for QueueFragment, which supplies all of the content. The activity creates the
 * fragment on first launch and otherwise leaves it to the fragment manager.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import audio.mp3player.music.player.R;

import app.fragment.QueueFragment;

import com.prisario.music.activity.base.BaseActivity;

/**
 * The play queue on a screen of its own: hosts QueueFragment, which draws its own toolbar and
 * status bar space.
 */
public class ActivityMusicQueue extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, ActivityMusicQueue.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nowplaying_activity_queue;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // After a configuration change the fragment manager restores the fragment by itself, so
        // replacing it again would create a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.music_queue_container, QueueFragment.newInstance()).commit();
        }
    }
}
