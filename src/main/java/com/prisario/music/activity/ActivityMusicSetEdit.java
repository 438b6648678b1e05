/*
 * Lets the user pick one set from a list handed in by the caller and then rename it or change its
 * picture. start parcels the list, the long-pressed set and a setId into the intent. initView
 * resolves the long-pressed set to the matching element of the list (or the first one), scrolls to
 * it, and hides Rename when setId is -6. The adapter highlights the selected set, and a tap moves
 * the selection. Both dialogs act on whatever is selected when their button is pressed, and a
 * MusicSetChangedEvent writes the new name into the local list.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;
import java.util.List;

import artwork.ArtworkLoader;
import artwork.ArtworkOptions;
import dialog.ArtworkDialog;
import dialog.NewPlaylistDialog;
import event.MusicSetChangedEvent;
import helper.MusicSetProvider;
import helper.ToolbarUtil;
import skin.ThemeManager;
import utils.StatusBarUtil;

/**
 * Edits the sets of an album, artist, genre or folder list: one set is selected (the one the
 * list was long-pressed on; a tap selects another), "Rename" renames it (not a folder) and
 * "Change picture" changes its artwork, through the app's rename and artwork dialogs.
 */
public class ActivityMusicSetEdit extends BaseActivity implements View.OnClickListener {

    /**
     * The kind of list the sets come from: -6 hides Rename, and -5 is the value read when the
     * extra is missing.
     */
    private int setId;
    /**
     * Local copies read back from the intent; renames are written into these objects.
     */
    private ArrayList<MusicSet> sets;
    /**
     * After initView this is always one element of sets, so equals and indexOf both find it.
     */
    private MusicSet selected;
    private SetAdapter adapter;

    public static void start(Context context, int setId, List<MusicSet> sets, MusicSet set) {
        Intent intent = new Intent(context, ActivityMusicSetEdit.class);
        intent.putExtra("setId", setId);
        // Copied into an ArrayList because putParcelableArrayListExtra only takes an ArrayList.
        intent.putParcelableArrayListExtra("sets", new ArrayList<>(sets));
        intent.putExtra("set", set);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.library_activity_list;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        setId = getIntent().getIntExtra("setId", -5);
        sets = getIntent().getParcelableArrayListExtra("sets");
        selected = getIntent().getParcelableExtra("set");
        // The unparcelled set is a separate object, so indexOf matches it by equals and the list's
        // own element replaces it. The highlight and later edits then refer to the row actually
        // shown. With no match, the first set is selected.
        int index = sets.indexOf(selected);
        selected = index >= 0 ? sets.get(index) : sets.get(0);
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setTitle(R.string.library_edit);
        ToolbarUtil.applyMenuStyle(toolbar);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SetAdapter();
        recyclerView.setAdapter(adapter);
        // Brings the selected row into view when the screen opens.
        recyclerView.scrollToPosition(sets.indexOf(selected));
        rootView.findViewById(R.id.library_edit_buttons).setVisibility(View.VISIBLE);
        View rename = rootView.findViewById(R.id.library_edit_rename);
        // setId -6 gets no Rename button, while Change picture is always offered.
        rename.setVisibility(setId == -6 ? View.GONE : View.VISIBLE);
        rename.setOnClickListener(this);
        rootView.findViewById(R.id.library_edit_picture).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both dialogs are built from selected at click time, so the row highlighted last is the
        // one edited.
        if (v.getId() == R.id.library_edit_rename) {
            NewPlaylistDialog.newInstanceForSet(selected, 1).show(getSupportFragmentManager(), null);
        } else {
            ArtworkDialog.newInstance(ArtworkRequest.fromMusicSet(selected)).show(getSupportFragmentManager(), null);
        }
    }

    /**
     * A renamed set gets its new name here too.
     */
    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof MusicSetChangedEvent) {
            // Every set equal to the old one takes the new name; only the name is copied, and the
            // objects keep their places in the list.
            MusicSet oldSet = ((MusicSetChangedEvent) event).getOldSet();
            String name = ((MusicSetChangedEvent) event).getNewSet().getName();
            for (MusicSet set : sets) {
                if (set.equals(oldSet)) {
                    set.setName(name);
                }
            }
            // Rebinds all rows so the titles show the new name.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // Only the rows are rebound; sets itself is not reloaded.
        adapter.notifyDataSetChanged();
    }

    private class SetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return sets.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A plain anonymous holder; the child views are looked up by id on every bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.library_set_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MusicSet set = sets.get(position);
            View view = holder.itemView;
            // The artwork options are chosen from the set's id.
            ArtworkLoader.loadList((ImageView) view.findViewById(R.id.music_item_image), set, ArtworkOptions.forType(set.getId()), false);
            ((TextView) view.findViewById(R.id.music_item_title)).setText(MusicSetProvider.getTitle(set));
            ((TextView) view.findViewById(R.id.music_item_extra)).setText(MusicSetProvider.getSubtitle(set));
            // The selected row gets the theme's border colour and every other row gets 0, which
            // also clears the highlight a recycled row may still carry.
            view.setBackgroundColor(set.equals(selected) ? ThemeManager.getInstance().getCurrentTheme().getBorderColor() : 0);
            // A tap moves the selection and rebinds every row, so the old highlight clears and the
            // new one appears.
            view.setOnClickListener(v -> {
                selected = set;
                notifyDataSetChanged();
            });
            // The skin is applied again after each bind so the row's colours follow the theme.
            ThemeManager.getInstance().applySkin(view);
        }
    }
}
