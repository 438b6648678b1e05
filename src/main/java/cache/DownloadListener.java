/*
 * Three callbacks that follow one download, from its start through its progress to a final result
 * code.
 */
package cache;

/**
 * Hears of one download, named by its URL. Called on the main thread. onFinish codes:
 * 0 done, 1 the server refused the file, anything else the network failed.
 */
public interface DownloadListener {

    void onStart(String name);

    void onProgress(String name, long progress, long total);

    void onFinish(String name, int code);
}
