/*
 * getCachePath names the cache file, and resolve picks between that file and the URL. Neither one
 * downloads, creates the folder or checks that the file is complete.
 */
package net;

import java.io.File;

import util.AppContext;

/**
 * Where a downloaded theme image lives (the cache folder "skin", named by the URL's last path
 * segment), and which source to show for a URL: that file once downloaded, else the URL itself.
 */
public class UrlHelper {

    public static String getCachePath(String url) {
        File folder = new File(AppContext.getInstance().getContext().getCacheDir(), "skin");
        // Only the text after the last '/' counts. A URL ending in "/themes/bg.png" maps to
        // skin/bg.png, so two URLs with the same file name share one cache file. A string with no
        // '/' is used whole.
        return new File(folder, url.substring(url.lastIndexOf('/') + 1)).getPath();
    }

    public static String resolve(String url) {
        String path = getCachePath(url);
        // Whether the file exists is the only test.
        return new File(path).exists() ? path : url;
    }
}
