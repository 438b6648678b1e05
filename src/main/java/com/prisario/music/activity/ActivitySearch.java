/*
 * Loads every song once into allMusic, then filters it again on each edit of the input. filter
 * lower-cases the trimmed query and each title and artist with the default locale, and it keeps a
 * song when either field contains the query, in library order. The adapter reads results directly.
 * The empty view shows only when a non-blank query finds nothing. A tap hands a copy of the
 * current results to the player, starting at the tapped song.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import data.MusicDatabase;
import player.MusicPlayer;
import skin.ThemeManager;
import util.ViewUtil;
import utils.StatusBarUtil;

/**
 * Search: the library's songs whose title or artist contains the typed text, in any case. A tap
 * plays the songs found, from the one tapped.
 */
public class ActivitySearch extends BaseActivity implements TextWatcher {

    /**
     * The full library, filled once by onLoadFinished and read by every filter run.
     */
    private final List<Music> allMusic = new ArrayList<>();
    /**
     * The matches for the current query, and the adapter's data.
     */
    private final List<Music> results = new ArrayList<>();
    private EditText inputView;
    private TextView emptyView;
    private SearchAdapter adapter;

    public static void open(Context context) {
        context.startActivity(new Intent(context, ActivitySearch.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.start_activity_search;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.search_status_bar_space));
        findViewById(R.id.search_back).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.search_empty);
        inputView = findViewById(R.id.search_input);
        inputView.addTextChangedListener(this);
        RecyclerView recyclerView = findViewById(R.id.search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchAdapter();
        recyclerView.setAdapter(adapter);
        // Loads in the background; until it finishes allMusic is empty, so any query finds
        // nothing.
        reloadData(null);
    }

    @Override
    protected Object loadInBackground(Object tag) {
        return MusicDatabase.getInstance().getMusicList(-1);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadFinished(Object tag, Object result) {
        allMusic.clear();
        allMusic.addAll((List<Music>) result);
        // Filters again so text typed before the load finished gets its results.
        filter();
    }

    private void filter() {
        // Example: "  Lov " becomes "lov" and matches a title "Lovely Day" or an artist "Glove
        // Band".
        String query = inputView.getText().toString().trim().toLowerCase(Locale.getDefault());
        results.clear();
        // A blank or all-space query clears the results instead of matching every song.
        if (!query.isEmpty()) {
            for (Music music : allMusic) {
                if (music.getTitle().toLowerCase(Locale.getDefault()).contains(query)
                        || music.getArtist().toLowerCase(Locale.getDefault()).contains(query)) {
                    results.add(music);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Gone when the query is blank or something matched, so the empty message appears only for
        // a real query with no match.
        ViewUtil.setGone(emptyView, query.isEmpty() || !results.isEmpty());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit runs the full filter over allMusic; the other two TextWatcher callbacks do
        // nothing.
        filter();
    }

    private class SearchAdapter extends RecyclerView.Adapter<SearchHolder> {

        @Override
        public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.start_item_search, parent, false);
            ThemeManager.getInstance().applySkin(view);
            return new SearchHolder(view);
        }

        @Override
        public void onBindViewHolder(SearchHolder holder, int position) {
            Music music = results.get(position);
            holder.titleView.setText(music.getTitle());
            holder.artistView.setText(music.getArtist());
            // The list passed is a copy, so a later filter run clearing results does not touch it;
            // music is the song to start from.
            holder.itemView.setOnClickListener(v -> MusicPlayer.getInstance().playList(null, new ArrayList<>(results), music, 1));
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }

    /**
     * Keeps the two text views so binding does not search the row's views each time.
     */
    private static class SearchHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView artistView;

        SearchHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.search_item_title);
            artistView = view.findViewById(R.id.search_item_artist);
        }
    }
}
