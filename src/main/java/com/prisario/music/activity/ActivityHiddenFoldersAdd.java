/*
 * Lets the user pick folders, or in a second mode single songs, to hide. The adapter's mode picks
 * the query that onDataChanged runs, and toggleSwitchMode flips the mode, shows or hides the
 * search box and reloads. Typing filters the adapter by a lowercased keyword and refreshes the
 * empty view. Saving copies the selection, then on BackgroundExecutor marks the folders and songs
 * hidden in MusicDatabase, removes them from MusicPlayer and finishes on the UI thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import app.music.adapter.SelectableCoverAdapter;
import app.music.adapter.SelectableListAdapter;
import app.ui.RecyclerEmptyModel;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import player.MusicPlayer;

import util.MusicUtils;
import util.ToastUtils;
import util.DensityUtil;
import util.DrawableUtil;
import util.EditTextHelper;
import utils.StatusBarUtil;
import util.ColorStateUtil;
import util.ViewUtil;
import util.KeyboardUtils;

import folder.Folder;
import folder.MusicFolderItem;
import folder.MusicSetItem;

import data.BackgroundExecutor;
import data.MusicDatabase;

import helper.ToolbarUtil;

import skin.SkinColors;
import skin.SkinConfig;
import skin.ThemeManager;

public class ActivityHiddenFoldersAdd
    extends BaseActivity
    implements TextWatcher {
    private MusicRecyclerView recyclerView;
    private SelectableListAdapter folderAddAdapter;
    private RecyclerEmptyModel emptyViewHelper;
    private EditText searchEdit;
    private ImageView clearButton;
    /**
     * Its icon is swapped on every mode change.
     */
    private MenuItem switchItem;

    @Override
    protected Object loadInBackground(Object tag) {
        // The tag picks the query, folder sets or songs; any other tag goes to the base class.
        if ("LOAD_FOLDER".equals(tag)) {
            return MusicDatabase.getInstance().getMusicSets(-6);
        } else if ("LOAD_MUSIC".equals(tag)) {
            return MusicDatabase.getInstance().getMusicList(-1);
        }
        return super.loadInBackground(tag);
    }

    @Override
    protected void onLoadFinished(Object tag, Object result) {
        if ("LOAD_FOLDER".equals(tag)) {
            folderAddAdapter.setMusicSetList((List) result);
        } else if ("LOAD_MUSIC".equals(tag)) {
            folderAddAdapter.setMusicList((List) result);
        }
        // Runs after every load, so the empty view always matches the list just set.
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (folderAddAdapter.getItemCount() == 0) {
            // Mode 0 lists folders, so it uses the folder image and text; any other mode uses the
            // music ones.
            if (folderAddAdapter.getMode() == 0) {
                emptyViewHelper.setImageRes(R.drawable.folder_empty_image);
                emptyViewHelper.setEmptyText(getString(R.string.folder_is_empty));
            } else {
                emptyViewHelper.setImageRes(R.drawable.music_empty_image);
                emptyViewHelper.setEmptyText(getString(R.string.music_empty));
            }
            emptyViewHelper.show();
        } else {
            emptyViewHelper.showContent();
        }
    }

    private void saveSelection() {
        // The selection is copied into a new list before the background task takes it.
        List<Folder> selectedList = new ArrayList<Folder>(folderAddAdapter.getSelected());
        // An empty selection only shows a toast, and the screen stays open.
        if (selectedList.isEmpty()) {
            ToastUtils.show(this, R.string.nothing_selected);
        } else {
            BackgroundExecutor
                .execute(() -> addSelectedFolders(selectedList));
        }
    }

    private void addSelectedFolders(List<Folder> selectedList) {
        List<MusicSet> folders = new ArrayList<>();
        List<Music> musicList = new ArrayList<>();
        for (Folder item : selectedList) {
            // Song items go to the song list; every other item is cast to MusicSetItem and treated
            // as a folder.
            if (item instanceof MusicFolderItem) {
                musicList.add(((MusicFolderItem) item).getMusic());
            } else {
                folders.add(((MusicSetItem) item).getMusicSet());
            }
        }
        if (!folders.isEmpty()) {
            // Folders are marked hidden first, then their paths are collected so the player can
            // drop them.
            MusicDatabase.getInstance().setMusicSetsHidden(folders, true);
            ArrayList<String> pathList = new ArrayList<>(folders.size());
            for (MusicSet item : folders) {
                pathList.add(item.getPath());
            }
            MusicPlayer.getInstance().removeFolders(pathList);
        }
        if (!musicList.isEmpty()) {
            MusicDatabase.getInstance().setMusicHidden(musicList, true);
            MusicPlayer.getInstance().removeMusic(musicList);
        }
        // The player is told once that the list changed, after both kinds are handled, even if
        // only one kind was selected.
        MusicPlayer.getInstance().notifyMusicListChanged();
        // This runs on the background executor, so finish is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void toggleSwitchMode() {
        KeyboardUtils.hideKeyboard(searchEdit, this);
        if (folderAddAdapter.getMode() == 0) {
            // Entering song mode carries any text already in the box over as a lowercased keyword;
            // going back to folders clears the keyword.
            String searchText = EditTextHelper.getText(searchEdit, true);
            String keyword = "";
            if (!MusicUtils.isEmpty(searchText)) {
                keyword = searchText.toLowerCase();
            }
            folderAddAdapter.resetMode(1, keyword);
            ((View) searchEdit.getParent()).setVisibility(View.VISIBLE);
            switchItem.setIcon(R.drawable.vector_menu_switch_folder);
        } else {
            folderAddAdapter.resetMode(0, "");
            ((View) searchEdit.getParent()).setVisibility(View.GONE);
            switchItem.setIcon(R.drawable.vector_menu_switch_music);
        }
        // The skin is applied again over the whole root after the mode change, then the list
        // reloads with the tag for the new mode.
        ThemeManager.getInstance().applySkin(rootView, this);
        onDataChanged();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFoldersAdd.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders_add;
    }

    private void goBack(View view) {
        onBackPressed();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        if (R.id.menu_save == item.getItemId()) {
            saveSelection();
            return true;
        } else if (R.id.menu_switch == item.getItemId()) {
            toggleSwitchMode();
            return true;
        }
        return false;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> goBack(v));

        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders_add);
        ToolbarUtil.applyMenuStyle(toolbar);
        switchItem = toolbar.getMenu().findItem(R.id.menu_switch);
        toolbar.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        folderAddAdapter = new SelectableCoverAdapter(this);
        recyclerView.setAdapter(folderAddAdapter);
        emptyViewHelper = new RecyclerEmptyModel(recyclerView, findViewById(R.id.layout_list_empty));
        emptyViewHelper.setShowButton(false);
        emptyViewHelper.setImageRes(R.drawable.folder_empty_image);
        emptyViewHelper.setEmptyText(getString(R.string.no_hidden_folders));
        // The clear button's listener reads searchEdit only when clicked, so it is fine that
        // searchEdit is assigned a few lines later.
        clearButton = findViewById(R.id.search_edit_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        searchEdit = view.findViewById(R.id.search_edit_text);
        // Search text is capped at 120 characters.
        EditTextHelper.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);
        // The first load uses the adapter's starting mode, so a mode of 0 loads folders.
        onDataChanged();
    }

    @Override
    public void onDataChanged() {
        // Mode 0 loads folders and any other mode loads songs.
        String tag = folderAddAdapter.getMode() == 0 ? "LOAD_FOLDER" : "LOAD_MUSIC";
        reloadData(tag);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = "";
        // An empty box gives an empty keyword; otherwise the text is lowercased before the adapter
        // filters with it.
        if (!MusicUtils.isEmpty(s)) {
            keyword = s.toString().toLowerCase();
        }
        folderAddAdapter.setKeyword(keyword);

        // The clear button is hidden whenever the box is empty.
        ViewUtil.setHidden(clearButton, TextUtils.isEmpty(s));
        // Filtering can empty the list without a reload, so the empty view is checked again here.
        updateEmptyState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The keyboard is closed whenever the window loses focus.
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(searchEdit, this);
        }
    }

    @Override
    public boolean applySkin(SkinConfig config, Object element, View child) {
        if ("selectAll".equals(element)) {
            int normalColor;
            int checkedColor;
            // When the primary and secondary colors are the same, select-all uses the skin's
            // secondary and main text colors; otherwise it uses the default icon color and the
            // secondary color.
            if (config.getPrimaryColor() == config.getSecondaryColor()) {
                normalColor = config.getSecondaryTextColor();
                checkedColor = config.getTextColor();
            } else {
                normalColor = SkinColors.getDefaultIconColor(config.isLightTheme());
                checkedColor = config.getSecondaryColor();
            }
            ColorStateList colorStateList = ColorStateUtil.createSelectedStateList(normalColor, checkedColor);
            ImageViewCompat.setImageTintList((ImageView) child, colorStateList);
        } else if ("editTextBackground".equals(element)) {
            // An 8dp rounded background with a 0x14 alpha, black on light themes and white on dark
            // ones.
            Drawable background = DrawableUtil.createRoundRect(DensityUtil.dp2px(child.getContext(), 8), 0,
                config.isLightTheme() ? 0x14000000 : 0x14FFFFFF, 0);
            ViewUtil.setBackground(child, background);
        } else if ("titleColor".equals(element)) {
            // An EditText is a TextView, so the search box takes this branch and gets both its
            // text and hint colors.
            if (child instanceof TextView) {
                TextView editText = (TextView) child;
                editText.setTextColor(config.getTextColor());
                editText.setHintTextColor(config.getSecondaryTextColor());
            } else if (child instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) child, ColorStateList.valueOf(config.getTextColor()));
            }
        } else if ("selectBox".equals(element)) {
            if (child instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) child, SkinColors.createSelectBoxTint(config));
            }
        } else {
            // Element keys not listed above go to the base class; the keys handled here return
            // true.
            return super.applySkin(config, element, child);
        }
        return true;
    }
}
