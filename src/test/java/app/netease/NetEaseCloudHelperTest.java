/*
 * Robolectric test of NetEaseCloudHelper.searchLyric against a local stub server. It resets the
 * app, serves /netease through NetEaseHandler and points the netease_search_url and
 * netease_lyric_url settings at that server. It then expects one search for a title and artist to
 * return the matching song's lyric with code 200.
 */
package app.netease;

import static org.junit.Assert.assertEquals;

import com.prisario.music.TestLibrary;
import com.prisario.stub.server.LocalServer;
import com.prisario.stub.server.NetEaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import helper.AppSettings;
import net.HttpResult;

@RunWith(RobolectricTestRunner.class)
public class NetEaseCloudHelperTest {

    @Test
    public void searchLyricTakesTheSongOfTheExactTitleAndArtist() throws Exception {
        TestLibrary.reset();
        String server = LocalServer.start();
        LocalServer.handle("/netease", new NetEaseHandler());
        // Both lookups go to the local server: the search path first, then the lyric path for the
        // song it picks.
        AppSettings.getInstance().putString("netease_search_url", server + "/netease/api/search/get/web");
        AppSettings.getInstance().putString("netease_lyric_url", server + "/netease/api/song/lyric");
        // The expected body is the two timed lyric lines of "song two" by Artist C, each ending in
        // a newline.
        HttpResult<String> result = NetEaseCloudHelper.searchLyric("song two", "Artist C", 5000);
        assertEquals(200, result.code);
        assertEquals("[00:00.20]another take\n[00:00.50]of song two\n", result.body);
    }
}
