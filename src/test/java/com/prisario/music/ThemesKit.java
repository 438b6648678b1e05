/*
 * Polling helpers for tests whose results arrive from background threads, or from fragment
 * transactions that the main looper has not yet run.
 */
package com.prisario.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.function.BooleanSupplier;

/** Helpers of the themes and artwork tests. */
public final class ThemesKit {

    private ThemesKit() {
    }

    /** Runs the main looper until done holds (background threads at work), at most 5 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 250 rounds of a 20 ms sleep plus a looper idle, about 5 seconds. The loop
        // stops as soon as done holds, and the assertion fails the test if it never does.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static View dialogView(FragmentActivity activity, Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first commits pending fragment transactions. get() throws if no fragment of that
        // type has been added, and the returned view is null for a fragment that has none.
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }
}
