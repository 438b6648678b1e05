/*
 * Lets the user pick an image found online for a keyword and hands its URL back to the activity
 * that launched this one. start sends the keyword through the intent, and onPreCreate reads it
 * back. initView builds the grid and its adapter, shows a "searching" dialog, then creates a
 * KeywordSearcher and starts it with this activity as listener. onSearchResult fills the adapter
 * and flips between the grid and an empty-state message. A grid tap returns the chosen URL as
 * "imageUrl" with RESULT_OK and finishes, while onDestroy cancels any running search and clears
 * CacheManager.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import artwork.AlbumArtUtils;
import cache.CacheManager;
import dialog.DialogHelper;
import helper.DialogBuilder;
import search.ImageSearcher;
import search.KeywordSearcher;
import search.SearchResult;
import util.CollectionUtils;
import util.DensityUtil;
import util.ScreenUtil;
import utils.StatusBarUtil;

public class ActivityAlbumGetter extends BaseActivity implements AdapterView.OnItemClickListener, ImageSearcher.SearchListener {

    private ViewFlipper viewFlipper;
    private AlbumAdapter adapter;
    private GridView gridView;
    private TextView emptyText;
    private ImageSearcher searcher;
    private String keyword;

    /**
     * The link span covers only the second string, so only that part links to the searcher's
     * source URL; with a 10-char first part and a 5-char second, the span runs from 10 to 15. It
     * is clickable because initView gives the TextView a LinkMovementMethod.
     */
    private CharSequence createDescription(ImageSearcher searcher) {
        String first = getString(R.string.net_picture_description_1);
        String second = getString(R.string.net_picture_description_2);
        SpannableString description = new SpannableString(first + second);
        description.setSpan(new URLSpan(searcher.getSourceUrl()), first.length(), (first + second).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return description;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Back inside the dialog leaves the whole activity rather than just closing the dialog;
     * returning true consumes that key, and returning false lets every other key get default
     * handling.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * The dialog can be cancelled or dismissed by an outside touch, which hides it without
     * stopping the search itself.
     */
    private void showSearchDialog() {
        DialogBuilder builder = DialogBuilder.create(this);
        builder.message = getString(R.string.searching);
        builder.messageTextSize = DensityUtil.sp2px(this, 16f);
        builder.cancelable = true;
        builder.canceledOnTouchOutside = true;
        builder.dimBackground = false;
        builder.onKeyListener = (dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event);
        DialogHelper.show(this, builder);
    }

    /**
     * The caller gets the picked URL in its onActivityResult under the given requestCode; the
     * keyword is read back in onPreCreate under the same key.
     */
    public static void start(Activity activity, String keyword, int requestCode) {
        Intent intent = new Intent(activity, ActivityAlbumGetter.class);
        intent.putExtra("KEY_SEARCH_KEYWORD", keyword);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        keyword = getIntent().getStringExtra("KEY_SEARCH_KEYWORD");
        // With no keyword this returns true without running the base pre-create step; otherwise
        // the base class decides the result.
        return keyword == null || super.onPreCreate(savedInstanceState);
    }

    @Override
    protected void updateColumns(boolean landscape) {
        // gridView is null until initView runs, so this skips the update then; 6 columns in
        // landscape and 4 in portrait, the same rule used in initView and onConfigurationChanged.
        if (null != gridView) {
            gridView.setNumColumns(landscape ? 6 : 4);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != gridView) {
            gridView.setNumColumns(ScreenUtil.isLandscape(newConfig) ? 6 : 4);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops an unfinished search from calling onSearchResult on a destroyed
        // activity.
        if (searcher != null) {
            searcher.cancel();
        }
        CacheManager.clear();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_getter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // position indexes the adapter's current list, so the URL returned is the one shown in the
        // tapped cell.
        intent.putExtra("imageUrl", adapter.getItem(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSearchResult(SearchResult result) {
        CacheManager.clear();
        // The adapter is only created in initView, so a result arriving earlier is ignored. The
        // empty text is chosen from the result code: 0 selects search_net_image_failed and any
        // other code selects get_net_data_failed. Child 1 is shown when the list is empty,
        // otherwise child 0.
        if (adapter != null) {
            adapter.setItems(result.getUrls());
            emptyText.setText(result.getCode() == 0 ? R.string.search_net_image_failed : R.string.get_net_data_failed);
            viewFlipper.setDisplayedChild(adapter.getCount() == 0 ? 1 : 0);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        ((Toolbar) rootView.findViewById(R.id.toolbar)).setNavigationOnClickListener(view -> onBackClick(view));
        emptyText = findViewById(R.id.empty_text);
        gridView = findViewById(R.id.grid);
        gridView.setNumColumns(landscape ? 6 : 4);
        gridView.setOnItemClickListener(this);
        adapter = new AlbumAdapter(getLayoutInflater());
        gridView.setAdapter(adapter);
        TextView description = findViewById(R.id.album_getter_description);
        description.setMovementMethod(LinkMovementMethod.getInstance());
        viewFlipper = findViewById(R.id.view_flipper);

        // The description needs the searcher for its source URL, so it is set after the searcher
        // is created. The listener is registered before search() is called so any result it
        // delivers reaches onSearchResult.
        showSearchDialog();
        searcher = new KeywordSearcher(keyword);
        description.setText(createDescription(this.searcher));
        searcher.setSearchListener(this);
        searcher.search();
    }

    /**
     * Keeps the list reference passed to setItems, so whoever passes the list must not change it
     * without calling setItems again.
     */
    private static class AlbumAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private List<String> items;

        private AlbumAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        public void setItems(List<String> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(items);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses recycled cells. New ones are inflated with no parent, and the cast on the
            // next line requires the item layout's root to be an ImageView.
            if (view == null) {
                view = inflater.inflate(R.layout.activity_album_getter_item, null);
            }
            AlbumArtUtils.loadImage((ImageView) view, getItem(position));
            return view;
        }
    }
}
