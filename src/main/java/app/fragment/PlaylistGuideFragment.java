/*
 * Shows a full-screen guide with two sample playlist rows that slide past each other in a loop,
 * closed by its button. onStart clears and restarts the animations and onStop clears them, so they
 * only run while the fragment is started.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import base.BaseFragment;

import utils.PermissionUtils;

import artwork.ArtworkLoader;

public class PlaylistGuideFragment extends BaseFragment implements View.OnClickListener {

    private View item1;
    private View item2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist_gide;
    }

    @Override
    public void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Swallow touches so the views behind the guide stay inactive
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        item1 = contentView.findViewById(R.id.gide_item_1);
        item2 = contentView.findViewById(R.id.gide_item_2);
        ArtworkLoader.loadResource((ImageView) contentView.findViewById(R.id.music_item_album1), R.drawable.vector_icon_playlist);
        ArtworkLoader.loadResource((ImageView) contentView.findViewById(R.id.music_item_album2), R.drawable.vector_icon_playlist);
        // Both sample rows show a zero song count built from the song string resource.
        String extra = "0 " + activity.getResources().getString(R.string.song);
        ((TextView) contentView.findViewById(R.id.music_item_extra_1)).setText(extra);
        ((TextView) contentView.findViewById(R.id.music_item_artist)).setText(extra);
        contentView.findViewById(R.id.gide_button).setOnClickListener(this);
    }

    protected void startAnimations() {
        // RELATIVE_TO_SELF with a Y end of -1 moves the view up by one of its own heights, and the
        // down animation moves it by +1, so rows of equal height trade places. Each pass takes
        // 1500 ms and repeats without end after a 2000 ms start offset.
        TranslateAnimation upAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        upAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        upAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        upAnimation.setDuration(1500);
        upAnimation.setStartOffset(2000);

        TranslateAnimation downAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        downAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        downAnimation.setDuration(1500);
        downAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        downAnimation.setStartOffset(2000);

        // The two sample items swap places
        item1.startAnimation(downAnimation);
        item2.startAnimation(upAnimation);
    }

    /**
     * The guide closes through the activity's back handling only when PermissionUtils.isAllowed()
     * returns true; otherwise the button does nothing.
     */
    @Override
    public void onClick(View view) {
        if (PermissionUtils.isAllowed()) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first makes every start run the loop from its beginning.
        item1.clearAnimation();
        item2.clearAnimation();
        startAnimations();
    }

    @Override
    public void onStop() {
        item1.clearAnimation();
        item2.clearAnimation();
        super.onStop();
    }
}
