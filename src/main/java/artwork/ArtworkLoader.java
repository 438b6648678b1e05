/*
 * Every public method comes down to load or loadResource. These check the view's activity first,
 * reset the artwork-loaded tag to false and start a Glide request. load sets the tag to true only
 * when Glide delivers a resource, so a pending or failed load, or one still showing its
 * placeholder, reads as no artwork.
 */
package artwork;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import audio.mp3player.music.player.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * Puts the artwork of a song, a set or a folder into an ImageView through Glide, with a default
 * picture while loading and when there is none. Each load marks the view, so
 * AlbumArtUtils.hasArtwork can tell real artwork from the default picture.
 */
public final class ArtworkLoader {

    private ArtworkLoader() {
    }

    public static void loadMusic(ImageView view, Music music) {
        load(view, AlbumArtUtils.getArtwork(music), ArtworkOptions.DEFAULT, false);
    }

    public static void loadMusicArtwork(ImageView view, Music music, int defaultRes) {
        // Plain RequestOptions with defaultRes as both placeholder and error picture, in place of
        // ArtworkOptions' defaults.
        load(view, AlbumArtUtils.getArtwork(music), withDefault(defaultRes), false);
    }

    public static void loadSetArtwork(ImageView view, MusicSet set, int defaultRes, boolean animate) {
        load(view, AlbumArtUtils.getArtwork(set), withDefault(defaultRes), animate);
    }

    public static void loadList(ImageView view, MusicSet set, ArtworkOptions options, boolean animate) {
        load(view, AlbumArtUtils.getArtwork(set), options, animate);
    }

    /**
     * The artwork of the folder whose path the options carry.
     */
    public static void loadFolder(ImageView view, ArtworkOptions options) {
        // A set with id -6, named and pathed after the options' folder: a folder at /music/rock
        // gets the cache key "set:-6:/music/rock". Without stored artwork it gets the embedded
        // picture of the set's first song.
        MusicSet folder = new MusicSet(-6);
        folder.setName(options.getPath());
        folder.setPath(options.getPath());
        load(view, AlbumArtUtils.getArtwork(folder), options, false);
    }

    /**
     * A fixed picture, which does not count as artwork.
     */
    public static void loadResource(ImageView view, int resId) {
        if (AlbumArtUtils.isDestroyed(view.getContext())) {
            return;
        }
        // Cleared so hasArtwork reads false for this fixed picture even if the view showed artwork
        // before.
        view.setTag(R.id.core_artwork_loaded, false);
        Glide.with(view).load(resId).into(view);
    }

    private static RequestOptions withDefault(int defaultRes) {
        return new RequestOptions().placeholder(defaultRes).error(defaultRes);
    }

    private static void load(final ImageView view, Object model, BaseRequestOptions<?> options, boolean animate) {
        if (AlbumArtUtils.isDestroyed(view.getContext())) {
            return;
        }
        // Reset before the request so a recycled view does not keep a true left over from its
        // previous item.
        view.setTag(R.id.core_artwork_loaded, false);
        RequestBuilder<Drawable> builder = Glide.with(view).load(model).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false in both callbacks lets Glide go on to set the error picture or
                // the loaded image itself.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                view.setTag(R.id.core_artwork_loaded, true);
                return false;
            }
        });
        // Cross-fade only when asked; otherwise dontAnimate makes the image appear at once.
        if (animate) {
            builder = builder.transition(DrawableTransitionOptions.withCrossFade());
        } else {
            builder = builder.dontAnimate();
        }
        builder.into(view);
    }
}
