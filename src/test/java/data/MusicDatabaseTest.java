/*
 * Scans the test media library once and checks what it yields: TestLibrary.scan reports four
 * songs, the full list holds four, and each of the two getMusicSets queries returns two sets.
 */
package data;

import static org.junit.Assert.assertEquals;

import com.prisario.music.TestLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicDatabaseTest {

    @Test
    public void scanFillsTheLibraryFromTheMediaStore() {
        assertEquals(4, TestLibrary.scan());
        MusicDatabase db = MusicDatabase.getInstance();
        assertEquals(4, db.getMusicList(-1).size());
        assertEquals(2, db.getMusicSets(-5).size());
        assertEquals(2, db.getMusicSets(-4).size());
    }
}
