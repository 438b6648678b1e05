/*
 * Turns JSON response bodies from the music service into NetEaseSong lists and lyric text, and
 * narrows a song list to matches for a title and artist. parseSongs builds the list from
 * result.songs, and filterSongs then keeps either every loose match or the single best-scored one.
 * parseLyric pulls the lyric string out of a lyric response. None of these methods throws: parse
 * errors are logged and become an empty list or null.
 */
package app.netease;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import util.DebugConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Both query strings are lower-cased and compared with lower-cased song fields, so matching
     * ignores case. Songs with a null title or artist are skipped, and a null musicName or artist
     * gives a new empty list.
     */
    public static List<NetEaseSong> filterSongs(List<NetEaseSong> songs, String musicName, String artist, boolean findOnlyOne) {
        if (songs != null && songs.size() != 0) {
            List<NetEaseSong> filterSongs = new ArrayList<>();
            if (musicName != null && artist != null) {
                musicName = musicName.toLowerCase();
                artist = artist.toLowerCase();
                if (findOnlyOne) {
                    NetEaseSong target = null;

                    // Scores are 3 for exact title and exact artist, 2 for a title containing the
                    // name with exact artist, 1 for exact title with an artist containing the
                    // query, and -1 otherwise. Starting at 0 means a -1 song is never picked, and
                    // the strict > keeps the first of equal scores. For the query "hello"/"adele",
                    // songs "Hello (Live)"/"Adele" then "Hello"/"Adele" score 2 then 3, so the
                    // second wins.
                    int score = 0;
                    for (NetEaseSong song : songs) {
                        if (song.getTitle() == null || song.getArtist() == null) {
                            continue;
                        }
                        String title = song.getTitle().toLowerCase();
                        String artistName = song.getArtist().toLowerCase();
                        int curScore = -1;
                        if (title.equals(musicName) && artistName.equals(artist)) {
                            curScore = 3;
                        } else if (title.contains(musicName) && artistName.equals(artist)) {
                            curScore = 2;
                        } else if (title.equals(musicName) && artistName.contains(artist)) {
                            curScore = 1;
                        }
                        if (curScore > score) {
                            target = song;
                            score = curScore;
                        }
                    }
                    if (target != null) {
                        filterSongs.add(target);
                    }
                } else {
                    for (NetEaseSong song : songs) {
                        if (song.getTitle() == null || song.getArtist() == null) {
                            continue;
                        }
                        String title = song.getTitle().toLowerCase();
                        String artistname = song.getArtist().toLowerCase();
                        // A match on either field is enough here, so a song that shares only the
                        // artist is kept.
                        if (title.contains(musicName) || artistname.contains(artist)) {
                            filterSongs.add(song);
                        }
                    }
                }

            }
            return filterSongs;
        }
        // A null or empty input list comes back unchanged, so a caller passing null also receives
        // null.
        return songs;
    }

    public static String parseLyric(String json) {
        try {
            JSONObject lyric = (new JSONObject(json)).optJSONObject("lrc");
            // optString gives an empty string when lrc has no lyric key, while a missing lrc
            // object gives null.
            return lyric == null ? null : lyric.optString("lyric");
        } catch (Exception e) {
            DebugConfig.logError("JsonUtils", e);
        }
        return null;
    }

    public static List<NetEaseSong> parseSongs(String json) {
        List<NetEaseSong> lst = new ArrayList<>();
        try {
            JSONObject jsonObject = (new JSONObject(json)).optJSONObject("result");
            if (jsonObject == null) {
                return lst;
            }
            JSONArray jsonArray = jsonObject.optJSONArray("songs");
            if (jsonArray == null || jsonArray.length() == 0) {
                return lst;
            }
            for (int i = 0; i < jsonArray.length(); ++i) {
                // getJSONObject throws on an entry that is not an object; the catch below then
                // returns the songs parsed before it.
                JSONObject jo = jsonArray.getJSONObject(i);
                if (DebugConfig.DEBUG)
                    Log.e("JsonUtils", jo.toString());
                NetEaseSong song = new NetEaseSong();
                song.setId(jo.optLong("id"));
                song.setTitle(jo.optString("name"));
                song.setDuration(jo.optLong("duration"));
                JSONArray artists = jo.optJSONArray("artists");
                if (artists != null && artists.length() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < artists.length(); j++) {
                        // Several artist names are joined with &, so artists A and B give "A&B".
                        // With no artists the song's artist stays unset, and filterSongs will skip
                        // it.
                        sb.append(artists.getJSONObject(j).optString("name"));
                        if (j < artists.length() - 1) {
                            sb.append("&");
                        }
                    }
                    song.setArtist(sb.toString());
                }
                // optLong yields 0 when id is absent, so entries without an id are dropped.
                if (song.getId() != 0) {
                    lst.add(song);
                }
            }
        } catch (Exception e) {
            DebugConfig.logError("JsonUtils", e);
        }
        return lst;
    }

}
