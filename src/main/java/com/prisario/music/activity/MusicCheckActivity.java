/*
 * Shows a checkable list of songs, keeps the checked set in step with the loaded list, and hands
 * the checked songs to a subclass action. Subclasses supply the songs, the buttons and what each
 * button does. initView builds the toolbar, the list and one button per action, seeds the initial
 * check, then starts the background load. Each load replaces musics and drops checked songs that
 * are no longer listed, so after a load checked is a subset of musics and the title count matches.
 * Row clicks, the toolbar menu and the buttons all read and write the same checked set.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import skin.ThemeManager;
import util.ToastUtils;
import utils.StatusBarUtil;

/**
 * A screen of songs with check boxes and a row of action buttons below (getActions); an action
 * gets the checked songs in list order. The toolbar shows how many are checked and can check
 * them all. The songs load in the background (loadMusics) again whenever the library changes.
 */
public abstract class MusicCheckActivity extends BaseActivity {
    /**
     * Songs in display order; the adapter reads positions from it and actions take their order
     * from it.
     */
    private final List<Music> musics = new ArrayList<>();
    /**
     * Checked songs; membership uses Music's equals and hashCode, so a reloaded song equal to a
     * checked one stays checked through onLoadFinished.
     */
    private final Set<Music> checked = new HashSet<>();
    private Toolbar toolbar;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * Runs off the main thread.
     */
    protected abstract List<Music> loadMusics();

    /**
     * The string ids of the buttons, which are also their actions.
     */
    protected abstract int[] getActions();

    /**
     * Called with a non-empty list.
     */
    protected abstract void onAction(int action, List<Music> selected);

    /**
     * The song checked when the list first shows, or null.
     */
    protected Music getInitialSelection() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.actions_activity_check;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.actions_menu_check);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Because checked holds only listed songs, equal sizes mean everything is checked,
                // so the menu clears; otherwise it checks all. With an empty list both sizes are 0
                // and it just clears.
                if (checked.size() == musics.size()) {
                    checked.clear();
                } else {
                    checked.addAll(musics);
                }
                // Every row's check mark may change, so the whole list is rebound.
                adapter.notifyDataSetChanged();
                updateTitle();
                return true;
            }
        });
        RecyclerView recyclerView = findViewById(R.id.actions_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CheckAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayout bar = findViewById(R.id.actions_bottom_bar);
        // Each action id is both the button's text resource and the code passed to onAction; final
        // so the listener can capture it.
        for (final int action : getActions()) {
            TextView button = (TextView) getLayoutInflater().inflate(R.layout.actions_item_button, bar, false);
            button.setText(action);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walking musics rather than the set keeps list order: checking the third song
                    // and then the first passes them as first, third.
                    List<Music> selected = new ArrayList<>();
                    for (Music music : musics) {
                        if (checked.contains(music)) {
                            selected.add(music);
                        }
                    }
                    if (selected.isEmpty()) {
                        ToastUtils.show(MusicCheckActivity.this, R.string.actions_select_none);
                    } else {
                        onAction(action, selected);
                    }
                }
            });
            bar.addView(button);
        }
        // Added before the songs load; if the song is not in the loaded list, retainAll in
        // onLoadFinished drops it again.
        if (getInitialSelection() != null) {
            checked.add(getInitialSelection());
        }
        updateTitle();
        // loadMusics runs on the background executor and its result arrives in onLoadFinished.
        reloadData(null);
    }

    @Override
    protected Object loadInBackground(Object tag) {
        return loadMusics();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadFinished(Object tag, Object result) {
        musics.clear();
        musics.addAll((List<Music>) result);
        // Drops checks on songs that are no longer listed, so the title and the actions never
        // count them.
        checked.retainAll(musics);
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    @Override
    public void onDataChanged() {
        // Reloads this screen's list instead of refreshing fragments as BaseActivity does.
        reloadData(null);
    }

    private void updateTitle() {
        toolbar.setTitle(getString(R.string.actions_selected_count, checked.size()));
    }

    private class CheckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.actions_item_check, parent, false);
            // Each new row is skinned once here; binding a recycled row does not skin it again.
            ThemeManager.getInstance().applySkin(view);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Music music = musics.get(position);
            ((TextView) holder.itemView.findViewById(R.id.actions_item_title)).setText(music.getTitle());
            ((TextView) holder.itemView.findViewById(R.id.actions_item_artist)).setText(music.getArtist());
            // Rows are recycled, so the mark is set on every bind rather than kept from an earlier
            // song.
            holder.itemView.findViewById(R.id.actions_item_check).setSelected(checked.contains(music));
            // The listener captures this binding's song; a new one replaces it when the row is
            // rebound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the song was unchecked, so one call both tests and
                    // toggles.
                    if (!checked.remove(music)) {
                        checked.add(music);
                    }
                    // Only this row's mark is refreshed, avoiding a full rebind.
                    v.findViewById(R.id.actions_item_check).setSelected(checked.contains(music));
                    updateTitle();
                }
            });
        }

        @Override
        public int getItemCount() {
            return musics.size();
        }
    }
}
