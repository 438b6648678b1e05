/*
 * Resolves song and set artwork to Glide models, and supplies the Glide plumbing that reads
 * embedded pictures. getArtwork prefers a path stored in MusicDatabase. Otherwise it returns a
 * prefixed audio path or the MusicSet itself, which only the loaders added by register can read.
 * Those loaders hand Glide an EmbeddedFetcher that opens the audio file with
 * MediaMetadataRetriever.
 */
package artwork;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import audio.mp3player.music.player.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import data.MusicDatabase;
import image.RoundedTransform;
import util.AppContext;

/**
 * Where artwork comes from and small helpers around it. The artwork of a song is the path
 * stored for it in the database, else the picture embedded in its audio file. That picture is
 * a Glide model: the string EMBEDDED + audio path, read by the loader that register() adds to
 * Glide. A MusicSet is a model too and gives the embedded picture of its first song.
 */
public final class AlbumArtUtils {

    /**
     * Prefix that marks a model string as an audio path whose embedded picture is wanted;
     * EmbeddedLoader.handles and EmbeddedFetcher both rely on it.
     */
    private static final String EMBEDDED = "embedded-artwork:";

    private AlbumArtUtils() {
    }

    /**
     * Adds the embedded-picture loaders to Glide; MusicApplication calls it once at start.
     */
    public static void register(Registry registry) {
        // prepend puts these ahead of Glide's default loaders for the same model types; handles
        // then turns down ordinary strings, which fall through to those defaults.
        registry.prepend(String.class, InputStream.class, new EmbeddedLoader<String>());
        registry.prepend(MusicSet.class, InputStream.class, new EmbeddedLoader<MusicSet>());
    }

    /**
     * A Glide model (and a string fit for an Intent) for the artwork of the song.
     */
    public static String getArtwork(Music music) {
        String stored = MusicDatabase.getInstance().getMusicArtwork(music);
        // Without a stored path, song.mp3 becomes "embedded-artwork:song.mp3".
        return stored != null ? stored : EMBEDDED + music.getPath();
    }

    /**
     * A Glide model for the artwork of the set: its stored path, else the set itself.
     */
    static Object getArtwork(MusicSet set) {
        String stored = MusicDatabase.getInstance().getSetArtwork(set);
        // Either way Glide can load the result: a stored path through its own loaders, a MusicSet
        // through EmbeddedLoader.
        return stored != null ? stored : set;
    }

    public static void loadImage(ImageView view, Object image) {
        // Glide.with throws for a destroyed activity, so the load is skipped instead.
        if (isDestroyed(view.getContext())) {
            return;
        }
        Glide.with(view).load(image).apply(ArtworkOptions.DEFAULT).into(view);
    }

    public static void loadRoundImage(ImageView view, Object image, int radius) {
        if (isDestroyed(view.getContext())) {
            return;
        }
        Glide.with(view).load(image).apply(ArtworkOptions.DEFAULT).transform(new RoundedTransform(radius)).into(view);
    }

    /**
     * True when the context belongs to an activity that is finishing or gone, for which Glide
     * refuses to start a load.
     */
    public static boolean isDestroyed(Context context) {
        // Activity is itself a ContextWrapper, so unwrapping stops there. A themed wrapper around
        // an activity unwraps to it, while an application context ends the loop and gives false.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    /**
     * True when the view shows loaded artwork rather than a default picture.
     */
    public static boolean hasArtwork(ImageView view) {
        // The tag is written by ArtworkLoader; a view it never loaded has no tag and counts as
        // false.
        return Boolean.TRUE.equals(view.getTag(R.id.core_artwork_loaded));
    }

    /**
     * A new, not yet existing file in the app's artwork folder, for a picture the user chose.
     */
    public static File createArtworkFile(boolean gif) {
        File dir = new File(AppContext.getInstance().getContext().getFilesDir(), "artwork");
        dir.mkdirs();
        // Named from the current time in milliseconds plus .gif or .jpg.
        return new File(dir, System.currentTimeMillis() + (gif ? ".gif" : ".jpg"));
    }

    private static byte[] readEmbeddedPicture(String audioPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws IllegalArgumentException for a bad path, caught below as a null
            // result; getEmbeddedPicture itself gives null for a file without a picture.
            retriever.setDataSource(audioPath);
            return retriever.getEmbeddedPicture();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // release declares IOException on newer Android versions, hence the empty catch;
                // the finally releases the retriever on every path.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Loads the embedded picture for an EMBEDDED string or a MusicSet; other strings are left to
     * Glide's own loaders.
     */
    private static final class EmbeddedLoader<T> implements ModelLoader<T, InputStream>, ModelLoaderFactory<T, InputStream> {

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull T model, int width, int height, @NonNull Options options) {
            // Cache key: a set with id 12 named Rock gives "set:12:Rock"; a string model is its
            // own key, so each audio path is cached separately.
            String key = model instanceof MusicSet ? "set:" + ((MusicSet) model).getId() + ":" + ((MusicSet) model).getName() : (String) model;
            return new LoadData<>(new ObjectKey(key), new EmbeddedFetcher(model));
        }

        @Override
        public boolean handles(@NonNull T model) {
            // The cast holds because register adds this loader only for String and MusicSet
            // models.
            return model instanceof MusicSet || ((String) model).startsWith(EMBEDDED);
        }

        @NonNull
        @Override
        public ModelLoader<T, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // The loader keeps no state, so one object serves as both factory and loader.
            return this;
        }

        @Override
        public void teardown() {
        }
    }

    private static final class EmbeddedFetcher implements DataFetcher<InputStream> {

        private final Object model;

        EmbeddedFetcher(Object model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // Glide calls loadData off the main thread, so the database query and the file read
            // here do not block the UI.
            String audioPath = null;
            if (model instanceof MusicSet) {
                List<Music> musics = MusicDatabase.getInstance().getMusicList((MusicSet) model);
                // A set with no songs yields no path and so a failed load, for which Glide shows
                // whatever error picture the request set.
                if (!musics.isEmpty()) {
                    audioPath = musics.get(0).getPath();
                }
            } else {
                // Strips the prefix to get the audio path back.
                audioPath = ((String) model).substring(EMBEDDED.length());
            }
            byte[] picture = audioPath != null ? readEmbeddedPicture(audioPath) : null;
            if (picture == null) {
                callback.onLoadFailed(new FileNotFoundException("No embedded picture for " + model));
            } else {
                callback.onDataReady(new ByteArrayInputStream(picture));
            }
        }

        /**
         * A ByteArrayInputStream holds no resource, so there is nothing to close.
         */
        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL marks the data as read from the device, which Glide's disk-cache strategy
            // takes into account.
            return DataSource.LOCAL;
        }
    }
}
