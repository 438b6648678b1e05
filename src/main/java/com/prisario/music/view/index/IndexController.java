/*
 * Keeps a list and its index bar in step both ways: scrolling the list moves the bar's highlight,
 * and touching the bar scrolls the list. update and setData turn the rows into plain names and
 * pass them to build, which rebuilds the two parallel key lists and hands the keys to the bar.
 * Both listeners read those lists and the current options and mapper at each event, so a new
 * options or mapper object takes effect on the next scroll or touch. release removes what the
 * constructor attached.
 */
package com.prisario.music.view.index;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import helper.IndexOptions;
import manager.PositionMapper;

/**
 * Joins a list to its index bar. Each item is keyed by the first letter of its name (A-Z, anything
 * else is "#"); the bar shows the keys in list order, each at its first item. Touching a letter
 * brings that item to the top, and scrolling selects the letter of the first visible row. Data
 * indexes become adapter positions through the PositionMapper if one is set, else by adding the
 * options' header count.
 */
public class IndexController {

    /**
     * The music-set type whose names are folder paths; those are keyed by the folder's own name.
     */
    private static final int SET_FOLDERS = -6;

    private final RecyclerView recyclerView;
    private final RecyclerIndexBar indexBar;
    /**
     * Parallel with firstIndexes: entry i is a key and firstIndexes entry i is the data index of
     * its first row, which rises with i because build walks the names in order.
     */
    private final List<String> letters = new ArrayList<>();
    private final List<Integer> firstIndexes = new ArrayList<>();
    private IndexOptions options;
    private PositionMapper positionMapper;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // While the finger is on the bar, the bar drives the list, so the scroll caused by the
            // touch must not overwrite the letter being touched.
            if (!indexBar.isPressed()) {
                indexBar.setSelectedIndex(letterAt(layoutManager().findFirstVisibleItemPosition()));
            }
        }
    };

    public IndexController(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        recyclerView.addOnScrollListener(scrollListener);
        // The bar reports a position in letters, which is also a position in firstIndexes; offset
        // 0 puts that row at the very top of the list.
        indexBar.setOnIndexTouchListener(index -> layoutManager().scrollToPositionWithOffset(toAdapterPosition(firstIndexes.get(index)), 0));
    }

    public void setOptions(IndexOptions options) {
        this.options = options;
    }

    public void setPositionMapper(PositionMapper positionMapper) {
        this.positionMapper = positionMapper;
    }

    public void update(int setId, List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        for (MusicSet set : sets) {
            // A folder path such as "/music/rock" is keyed by "rock", so it falls under "R" and
            // not "#".
            names.add(setId == SET_FOLDERS ? new File(set.getName()).getName() : set.getName());
        }
        build(names);
    }

    public void setData(MusicSet set, List<Music> musics) {
        List<String> names = new ArrayList<>();
        for (Music music : musics) {
            names.add(music.getTitle());
        }
        build(names);
    }

    public void release() {
        recyclerView.removeOnScrollListener(scrollListener);
        indexBar.setOnIndexTouchListener(null);
    }

    private void build(List<String> names) {
        letters.clear();
        firstIndexes.clear();
        for (int i = 0; i < names.size(); i++) {
            String letter = letterOf(names.get(i));
            // Keys follow the order of first appearance, not the alphabet: names "Beta", "alpha",
            // "Bravo" give keys B then A, with first indexes 0 and 1, and the later "Bravo" adds
            // nothing.
            if (!letters.contains(letter)) {
                letters.add(letter);
                firstIndexes.add(i);
            }
        }
        indexBar.setLetters(letters);
    }

    private static String letterOf(String name) {
        // Only unaccented Latin letters get their own key: "école" and "7 Rings" both give "#",
        // and an empty name goes straight to "#".
        char first = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    /**
     * The last letter whose first item is at or before the row; -1 for a header row.
     */
    private int letterAt(int adapterPosition) {
        int dataIndex = positionMapper != null ? positionMapper.toDataPosition(adapterPosition)
                : adapterPosition - headerCount();
        int letter = -1;
        // Stops at the first key that starts after the row: with first indexes 0, 3 and 7, data
        // index 5 gives 1. A negative data index (a header row) leaves -1, so nothing is
        // highlighted.
        for (int i = 0; i < firstIndexes.size() && dataIndex >= 0 && firstIndexes.get(i) <= dataIndex; i++) {
            letter = i;
        }
        return letter;
    }

    private int toAdapterPosition(int dataIndex) {
        return positionMapper != null ? positionMapper.toAdapterPosition(dataIndex) : dataIndex + headerCount();
    }

    private int headerCount() {
        // Without options the list is taken to have no header rows.
        return options != null ? options.getHeaderCount() : 0;
    }

    private LinearLayoutManager layoutManager() {
        return (LinearLayoutManager) recyclerView.getLayoutManager();
    }
}
