/*
 * Only the start and success callbacks are overridden, and in both the tag is set before Glide's
 * own handling.
 */
package imagetarget;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import audio.mp3player.music.player.R;

/**
 * Glide target that puts artwork into an ImageView and marks the view as ArtworkLoader does, so
 * AlbumArtUtils.hasArtwork tells loaded artwork from the default picture.
 */
public class ArtworkTarget extends DrawableImageViewTarget {

    public ArtworkTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // Resets the tag first, so a recycled view doesn't keep true from an earlier load while
        // the placeholder shows. On a failed load the tag stays false.
        view.setTag(R.id.core_artwork_loaded, false);
        super.onLoadStarted(placeholder);
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        view.setTag(R.id.core_artwork_loaded, true);
        super.onResourceReady(resource, transition);
    }
}
