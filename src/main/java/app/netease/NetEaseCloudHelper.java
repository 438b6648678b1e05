/*
 * Wraps the two HTTP endpoints used for songs and lyrics. searchSongs posts a title query and
 * narrows the parsed results with JsonUtils, and fetchLyric posts a song id and swaps the response
 * body for the parsed lyric. searchLyric chains the two under one shared deadline. Both endpoint
 * URLs can be overridden through AppSettings keys, with the constants below as defaults.
 */
package app.netease;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import helper.AppSettings;
import util.CollectionUtils;
import util.DebugConfig;

import net.HttpResult;
import net.HttpUtils;

public class NetEaseCloudHelper {

    //网易云音乐api
    private static final String NETEASE_LYRIC_URL= "https://music.163.com/api/song/lyric";
    private static final String NETEASE_SEARCH_URL = "https://music.163.com/api/search/get/web";
    private static final String UA_NETEASE = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/118.0.0.0 Safari/537.36";

    /**
     * The body is replaced only on a 200 with non-empty text, and it may then become null or empty
     * when the JSON holds no lyric. On any other status the raw body and code pass through
     * unchanged.
     */
    public static HttpResult<String> fetchLyric(NetEaseSong song, long timeout) {
        Map<String, String> param = new HashMap<>();
        param.put("id", String.valueOf(song.getId()));
        param.put("lv", String.valueOf(1));
        param.put("tv", String.valueOf(-1));
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        header.put("Accept", "*/*");
        header.put("User-Agent", UA_NETEASE);
        HttpResult<String> result = HttpUtils.post(AppSettings.getInstance().getString("netease_lyric_url", NETEASE_LYRIC_URL), header, param, timeout);
        if (result.code == 200 && !TextUtils.isEmpty(result.body)) {
            result.body = JsonUtils.parseLyric(result.body);
        }
        return result;
    }

    public static HttpResult<List<NetEaseSong>> searchSongs(String musicName, String artist, boolean findOnlyOne, long timeout) {
        if (DebugConfig.DEBUG)
            Log.e("NetEaseCloudHelper", "getNetEasySongs musicName:" + musicName + " artist:" + artist);
        // The result starts with no body, so a failed request returns only the status code with
        // body null.
        HttpResult<List<NetEaseSong>> result = new HttpResult<>();

        Map<String, String> param = new HashMap<>();
        param.put("csrf_token", "hlpretag=&hlposttag=");
        // Only the title is sent as the query, and at most 20 results are requested; the artist
        // takes part solely in the local filtering below.
        param.put("s", musicName);
        param.put("type", "1");
        param.put("offset", "0");
        param.put("total", "true");
        param.put("limit", "20");
        Map<String, String> header = new HashMap<>();
        header.put("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8");
        header.put("Content-Type", "application/x-www-form-urlencoded");
        header.put("Accept", "*/*");
        header.put("User-Agent", UA_NETEASE);
        header.put("Host", "music.163.com");
        HttpResult<String> hr = HttpUtils.post(AppSettings.getInstance().getString("netease_search_url", NETEASE_SEARCH_URL), header, param, timeout);
        result.code = hr.code;
        if (DebugConfig.DEBUG)
            Log.e("NetEaseCloudHelper", "getNetEasySongs :" + hr);
        if (hr.code == 200 && !TextUtils.isEmpty(hr.body)) {
            result.body = JsonUtils.filterSongs(JsonUtils.parseSongs(hr.body), musicName, artist, findOnlyOne);
            if (DebugConfig.DEBUG)
                Log.e("NetEaseCloudHelper", "getNetEasySongs :" + result.body);
        }
        return result;
    }

    public static HttpResult<String> searchLyric(String musicName, String artist, long timeout) {
        long startTime = SystemClock.elapsedRealtime();
        HttpResult<String> result = new HttpResult<>();
        // With findOnlyOne set, the list holds at most one song: the best-scored match.
        HttpResult<List<NetEaseSong>> hr = searchSongs(musicName, artist, true, timeout);
        result.code = hr.code;
        List<NetEaseSong> list = hr.body;
        if (CollectionUtils.size(list) == 0) {
            return result;
        }
        for (NetEaseSong song : list) {
            // The deadline is shared with the search. With timeout 20000 ms and a search that took
            // 19997 ms, remaining is 3, which is below 5, so the search code is returned with no
            // body.
            long remaining = timeout - (SystemClock.elapsedRealtime() - startTime);
            if (remaining < 5) return result;
            HttpResult<String> lyricResult = fetchLyric(song, remaining);
            // A failed or empty lyric fetch leaves result holding the search status and a null
            // body.
            if (lyricResult.code == 200 && !TextUtils.isEmpty(lyricResult.body)) {
                result.code = lyricResult.code;
                result.body = lyricResult.body;
                break;
            }
        }
        return result;
    }

}
