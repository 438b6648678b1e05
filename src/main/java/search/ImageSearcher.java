/*
 * Subclasses implement query, which runs on a ThreadExecutors worker with the server URL read at
 * that moment. search posts the result through TaskRunner. The posted task checks the cancelled
 * flag and the listener only when it runs, so both may change while the query is still in
 * progress.
 */
package search;

import executor.ThreadExecutors;
import helper.AppSettings;
import util.TaskRunner;

/**
 * A search for pictures on the app's image-search server (base URL: the "server_url" setting).
 * search() asks off the main thread and hands the result to the listener on the main thread,
 * unless cancel() came first.
 */
public abstract class ImageSearcher {

    private SearchListener listener;
    /**
     * Set by cancel and never cleared, so a cancelled searcher stays silent even if search is
     * called again. The query itself still runs to its end.
     */
    private volatile boolean cancelled;

    public interface SearchListener {
        void onSearchResult(SearchResult result);
    }

    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    public void search() {
        ThreadExecutors.getExecutor().execute(() -> {
            SearchResult result = query(AppSettings.getInstance().getServerUrl());
            TaskRunner.getInstance().post(() -> {
                if (!cancelled && listener != null) {
                    listener.onSearchResult(result);
                }
            });
        });
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * The page of the search service, linked from the screen's description.
     */
    public String getSourceUrl() {
        return AppSettings.getInstance().getServerUrl() + "/images";
    }

    protected abstract SearchResult query(String serverUrl);
}
