/*
 * A pair that never changes after construction, built by ImageSearcher subclasses; the list is
 * kept as passed. On failure KeywordSearcher passes Collections.emptyList, which cannot be
 * modified.
 */
package search;

import java.util.List;

/**
 * Answer of an image search: code 0 when the service answered (urls may be empty), 1 when it
 * could not be reached or answered with an error.
 */
public class SearchResult {

    private final int code;
    private final List<String> urls;

    public SearchResult(int code, List<String> urls) {
        this.code = code;
        this.urls = urls;
    }

    public int getCode() {
        return code;
    }

    public List<String> getUrls() {
        return urls;
    }
}
