/*
 * Static steps shared by the library tests. It builds screens with Robolectric and then calls
 * TestLibrary.settle(). Fragments are found by a depth-first walk through each fragment manager
 * and its child managers. Text lookup only matches views that are shown, and a tap goes to the
 * nearest clickable ancestor. The last started intent is read back from the activity's shadow.
 */
package com.prisario.music;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.MusicSet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

import helper.AppSettings;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the library tests: the set screen of a set or a tab of the main screen,
 * waiting for the background executor and the main looper, tapping a shown text, finding a
 * dialog or the started screen.
 */
public final class LibraryKit {

    private LibraryKit() {
    }

    public static ActivityAlbumMusic open(MusicSet set) {
        // The set travels in the KEY_MUSIC_SET extra, the same key openedSet() reads back.
        return start(ActivityAlbumMusic.class, new Intent(RuntimeEnvironment.getApplication(), ActivityAlbumMusic.class).putExtra("KEY_MUSIC_SET", set));
    }

    /** The main screen opened at the given tab, and the first fragment in it that matches. */
    public static Fragment mainTab(int tab, Predicate<Fragment> which) {
        // The tab is saved in AppSettings before MainActivity starts, so the screen opens on it.
        // The null intent leaves Robolectric to build a default one.
        AppSettings.getInstance().setMainTab(tab);
        return find(start(MainActivity.class, null).getSupportFragmentManager(), which);
    }

    private static Fragment find(FragmentManager manager, Predicate<Fragment> which) {
        for (Fragment child : manager.getFragments()) {
            // Pre-order: a matching fragment is returned before its children are searched;
            // otherwise the search goes into its child fragment manager. null means no fragment
            // matched anywhere.
            Fragment found = which.test(child) ? child : find(child.getChildFragmentManager(), which);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View findText(View root, String text) {
        // isShown() skips TextViews that are hidden or inside a hidden parent, so a copy of the
        // same text in a collapsed view is not matched.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void clickText(View root, String text) {
        View view = findText(root, text);
        // The search climbs from the matched text to the first ancestor that has a click listener,
        // as rows usually carry the listener. A text with no clickable ancestor runs off the tree.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        TestLibrary.settle();
    }

    public static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        // The lookup goes through nested fragment managers too. When no dialog of the type exists,
        // find gives null and Class.cast passes it through as null.
        return type.cast(find(activity.getSupportFragmentManager(), type::isInstance));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static MusicSet openedSet(Activity from) {
        // Reads the set extra of the next started intent, which shows which set a tap opened.
        return shadowOf(from).getNextStartedActivity().getParcelableExtra("KEY_MUSIC_SET");
    }

    public static <T extends FragmentActivity> T startNext(Class<T> type, Activity from) {
        return start(type, shadowOf(from).getNextStartedActivity());
    }

    private static <T extends FragmentActivity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestLibrary.settle();
        return activity;
    }

    public static String nextActivity(Activity activity) {
        // Only the class name is returned, for comparison with a screen's getName().
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
