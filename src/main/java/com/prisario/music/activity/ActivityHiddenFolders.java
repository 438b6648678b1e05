/*
 * Lists the hidden folders and songs from MusicDatabase, and the toolbar opens the screen that
 * adds more. Each onDataChanged call reloads through the base class. loadInBackground packs the
 * folder sets and the song list into one MusicListHolder, and onLoadFinished gives it to the
 * adapter, showing the empty view when the adapter has no items.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import app.music.adapter.GroupedMusicAdapter;
import app.music.adapter.MusicCoverAdapter;
import app.ui.RecyclerEmptyModel;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.recycle.MusicRecyclerView;

import data.MusicDatabase;

import helper.ToolbarUtil;

import utils.StatusBarUtil;

import model.MusicListHolder;

public class ActivityHiddenFolders
    extends BaseActivity {

    private MusicRecyclerView recyclerView;
    private GroupedMusicAdapter folderAdapter;
    private RecyclerEmptyModel emptyViewHelper;

    @Override
    protected Object loadInBackground(Object tag) {
        MusicListHolder listHolder = new MusicListHolder();
        // Sets and songs are fetched together, so the adapter receives both in a single setData
        // call.
        listHolder.setMusicSets(MusicDatabase.getInstance().getMusicSets(-14));
        listHolder.setMusicList(MusicDatabase.getInstance().getMusicList(-18));
        return listHolder;
    }

    @Override
    protected void onLoadFinished(Object tag, Object result) {
        MusicListHolder listHolder = (MusicListHolder) result;
        folderAdapter.setData(listHolder);
        // The count is taken after setData, so it matches the data just loaded.
        if (folderAdapter.getItemCount() == 0) {
            emptyViewHelper.show();
        } else {
            emptyViewHelper.showContent();
        }
    }

    @Override
    public void onDataChanged() {
        reloadData(null);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityHiddenFolders.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders);
        ToolbarUtil.applyMenuStyle(toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_add) {
                    ActivityHiddenFoldersAdd.start(ActivityHiddenFolders.this);
                }
                return true;
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        folderAdapter = new MusicCoverAdapter(this);
        recyclerView.setAdapter(folderAdapter);
        // The empty view shows no button, a folder image and the no-hidden-folders text.
        emptyViewHelper = new RecyclerEmptyModel(recyclerView, findViewById(R.id.layout_list_empty));
        emptyViewHelper.setShowButton(false);
        emptyViewHelper.setImageRes(R.drawable.folder_empty_image);
        emptyViewHelper.setEmptyText(getString(R.string.no_hidden_folders));
        // The first load starts only once the adapter and the empty view exist, since
        // onLoadFinished uses both.
        onDataChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders;
    }
}
