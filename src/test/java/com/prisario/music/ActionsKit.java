/*
 * Static steps shared by the song and set action tests. Each step drives the UI and then calls
 * TestLibrary.settle(), so the caller sees the finished result. host() and start() build
 * activities, show() and menu() put dialogs up and tap their rows, and click() finds a TextView by
 * its text and taps the nearest clickable ancestor. shown(), confirm() and next() read back what a
 * tap produced. copySamples() points MediaStoreProvider at fresh copies of the sample files.
 */
package com.prisario.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.stub.media.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;


/** Steps of the song and set action tests: host screen, dialogs, taps by text, waiting. */
public final class ActionsKit {

    private ActionsKit() {
    }

    /** The playlist picker with no songs (a BaseActivity) as host, with the media permission. */
    public static ActivityPlaylistSelect host() {
        // The permission is granted before the activity is built, since the screen may check it
        // while it is being created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPlaylistSelect.class);
        // The picker gets an empty "musics" list.
        return start(ActivityPlaylistSelect.class, intent.putParcelableArrayListExtra("musics", new ArrayList<Music>()));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before the wait.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestLibrary.settle();
        return activity;
    }

    public static void show(FragmentActivity activity, DialogFragment dialog) {
        // Every dialog is shown under the same tag, "x". Tests find it again by type, not by tag.
        dialog.show(activity.getSupportFragmentManager(), "x");
        TestLibrary.settle();
    }

    public static void menu(FragmentActivity host, DialogFragment dialog, int resId) {
        show(host, dialog);
        // The row to tap is found by the string of resId, so the test follows the app's localized
        // text.
        click(dialog.getView(), text(resId));
    }

    /** Taps the clickable view holding the text under root. */
    public static void click(View root, String text) {
        View view = find(root, text);
        // The matched text is often a plain TextView inside a clickable row. Walking up to the
        // first ancestor with a click listener taps that row; for example, a title inside a menu
        // item taps the item. If no ancestor has a listener, the walk runs off the view tree.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        TestLibrary.settle();
    }

    private static View find(View root, String text) {
        // A depth-first search in child order returns the first TextView whose text equals the
        // given text. Unlike LibraryKit.findText, it does not require the view to be shown.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T extends DialogFragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only a fragment with a view counts, so a dialog that was dismissed or not yet
            // created is not returned. If none matches, the call fails with an AssertionError
            // naming the type.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps OK of the confirm or name dialog shown over activity. */
    public static void confirm(FragmentActivity activity) {
        // Every fragment whose view has dialog_button_ok gets tapped, not only the first. The
        // single settle() afterwards waits for all of them.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            View ok = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.dialog_button_ok);
            if (ok != null) {
                ok.performClick();
            }
        }
        TestLibrary.settle();
    }

    /** Starts the screen activity asked for last, checking its class. */
    public static <T extends Activity> T next(Activity activity, Class<T> type) {
        // The next started intent is taken from the activity's shadow. If its class differs from
        // type, an AssertionError naming the started component is thrown instead of starting the
        // wrong screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        return start(type, intent);
    }

    /** Points the media store at a copy of the sample folder's top level (3 songs). */
    public static void copySamples() throws Exception {
        // A new temporary directory each call keeps Files.copy from failing on existing targets.
        File folder = Files.createTempDirectory("actions").toFile();
        // listFiles(File::isFile) keeps only top-level files, so the subfolders of the sample
        // folder are not copied.
        for (File file : new File("src/test/resources/sample").listFiles(File::isFile)) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        MediaStoreProvider.setSampleFolder(folder);
    }

    public static String text(int resId) {
        // Strings are read from the application, so no activity is needed.
        return RuntimeEnvironment.getApplication().getString(resId);
    }
}
