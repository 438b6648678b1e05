/*
 * Reads the Music from the arguments, fills the two edits and starts a search at once.
 * onSongsFound turns the results into rows tagged with their NetEaseSong. One onClick serves both
 * the search button and the rows and tells them apart by that tag. A tapped row goes to
 * loader.setSong, whose result comes to onLyricFound. That method writes the file on a
 * ThreadExecutors thread and posts back through TaskRunner to toast, reload the lyric and close.
 * onDestroy releases the loader.
 */
package dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.netease.LyricLoader;
import app.netease.NetEaseSong;
import audio.mp3player.music.player.R;
import base.BaseDialog;
import com.prisario.music.entity.Music;
import executor.ThreadExecutors;
import lyricfile.LyricFileHelper;
import skin.SkinConfig;
import skin.ThemeManager;
import util.EditTextHelper;
import util.TaskRunner;
import util.ToastUtils;

/**
 * Online lyric search for a song (NetEase, through app.netease.LyricLoader): it searches the
 * song's title and artist at once (both can be edited and searched again), lists the songs found,
 * and for the one tapped downloads its lyric, saves it as the song's lyric file and shows it in
 * the lyric views of the song; then it closes.
 */
public class SearchLyricDialog extends BaseDialog implements LyricLoader.LyricCallback, View.OnClickListener {
    /**
     * One loader per dialog. It is released in onDestroy.
     */
    private final LyricLoader loader = new LyricLoader();
    private Music music;
    private EditText titleEdit;
    private EditText artistEdit;
    private TextView stateView;
    private LinearLayout listView;

    public static SearchLyricDialog newInstance(Music music) {
        SearchLyricDialog dialog = new SearchLyricDialog();
        Bundle args = new Bundle();
        // The song goes in under "music", which createContentView reads back with getArguments.
        args.putParcelable("music", music);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public boolean applySkin(SkinConfig config, Object tag, View view) {
        // Edits tagged "dialogEditText" get the skin's text and secondary colours and return true.
        // Any other tag is left to BaseDialog.
        if ("dialogEditText".equals(tag)) {
            EditTextHelper.setColors((EditText) view, config.getTextColor(), config.getSecondaryColor());
            return true;
        }
        return super.applySkin(config, tag, view);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lyrics_dialog_search, null);
        music = getArguments().getParcelable("music");
        titleEdit = view.findViewById(R.id.lyrics_search_title);
        artistEdit = view.findViewById(R.id.lyrics_search_artist);
        stateView = view.findViewById(R.id.lyrics_search_state);
        listView = view.findViewById(R.id.lyrics_search_list);
        view.findViewById(R.id.lyrics_search_button).setOnClickListener(this);
        titleEdit.setText(music.getTitle());
        artistEdit.setText(music.getArtist());
        // The callback is set before the first search so its result has somewhere to go.
        loader.setCallback(this);
        search();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Only result rows carry this tag, so a null tag means the search button was pressed.
        Object song = view.getTag(R.id.lyrics_search_song);
        if (song != null) {
            stateView.setText(R.string.lyrics_downloading);
            loader.setSong((NetEaseSong) song);
        } else {
            search();
        }
    }

    private void search() {
        // Old rows are cleared so a repeated search does not append to the previous list.
        listView.removeAllViews();
        stateView.setText(R.string.lyrics_searching);
        loader.searchSongsInBackground(EditTextHelper.getText(titleEdit, true), EditTextHelper.getText(artistEdit, true));
    }

    /**
     * Null means the search failed (no answer from the server).
     */
    @Override
    public void onSongsFound(List<NetEaseSong> songs) {
        if (songs == null) {
            stateView.setText(R.string.lyrics_search_failed);
            return;
        }
        // An empty result shows the empty message and adds no rows. Otherwise the text asks the
        // user to pick one.
        stateView.setText(songs.isEmpty() ? R.string.lyrics_search_empty : R.string.lyrics_search_pick);
        for (NetEaseSong song : songs) {
            TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.lyrics_item_search, listView, false);
            row.setText(song.getTitle() + " - " + song.getArtist());
            row.setTag(R.id.lyrics_search_song, song);
            row.setOnClickListener(this);
            listView.addView(row);
        }
        // Skinned after the rows are added, since freshly inflated rows have no skin yet.
        ThemeManager.getInstance().applySkin(listView, this);
    }

    @Override
    public void onLyricFound(NetEaseSong song, String content) {
        // Null or empty content shows "not found" and leaves the dialog open for another choice.
        if (TextUtils.isEmpty(content)) {
            stateView.setText(R.string.lyrics_not_found);
            return;
        }
        // The file is written off the calling thread. Toasts, the lyric reload and dismissing are
        // posted back through TaskRunner.
        ThreadExecutors.getExecutor().execute(() -> {
            String path = LyricFileHelper.getLyricPath(music, music.getPath());
            boolean saved = LyricFileHelper.saveLyric(content, path);
            TaskRunner.getInstance().post(() -> {
                if (saved) {
                    ToastUtils.show(activity, R.string.audio_editor_succeed);
                    // Fully qualified because app.netease.LyricLoader is imported under the same
                    // simple name.
                    lyric.LyricLoader.loadLyric(music, path);
                    // dismissAllowingStateLoss lets the posted task close the dialog even if the
                    // host's state has already been saved.
                    dismissAllowingStateLoss();
                } else {
                    // On a failed save the dialog stays open, so another song can be tried.
                    ToastUtils.show(activity, R.string.save_lyric_failed);
                }
            });
        });
    }

    @Override
    public void onDestroy() {
        loader.release();
        super.onDestroy();
    }
}
