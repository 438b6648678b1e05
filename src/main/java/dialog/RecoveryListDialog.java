/*
 * Lists backup files and restores the one the user taps. createContentView binds a ListView to an
 * ArrayAdapter over names and starts loading. loadData fetches the files from BackupManager, and
 * onDataLoaded refills the files and names lists in the same order, so a row index finds its file.
 * A tap closes the dialog, shows a loading indicator and runs the restore on BackgroundExecutor,
 * which posts its result toast back to the UI thread.
 */
package dialog;

import base.BaseDialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import dialog.DialogHelper;

import backup.BackupManager;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import data.BackgroundExecutor;
import data.MusicDatabase;
import player.MusicPlayer;
import common.RateUtil;
import util.ScreenUtil;
import util.ToastUtils;
import cache.CacheManager;
import skin.ThemeManager;

public class RecoveryListDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    /**
     * Created in createContentView; while it is null, onDataLoaded does nothing.
     */
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    /**
     * Kept index-aligned with names: names.get(i) labels files.get(i). The adapter uses names
     * directly, so notifyDataSetChanged picks up the refill.
     */
    private final List<File> files = new ArrayList();
    private final List<String> names = new ArrayList();

    public static RecoveryListDialog newInstance() {
        return new RecoveryListDialog();
    }

    /**
     * Runs on a background thread. On success the play queue is replaced with getMusicList(-1) and
     * listeners are notified. The cache is cleared whether or not the restore succeeded, and the
     * toast is moved to the UI thread.
     */
    private void restoreBackup(File file) {
        boolean result = BackupManager.restore(activity, file);
        if (result) {
            MusicPlayer.getInstance().setPlayQueue(MusicDatabase.getInstance().getMusicList(-1));
            MusicPlayer.getInstance().notifyMusicListChanged();
        }
        CacheManager.clear();
        activity.runOnUiThread(() -> ToastUtils.show(activity, result ? R.string.list_recovery_succeed : R.string.list_recovery_failed));
    }

    @Override
    protected void startLoad() {
        // The empty view shows loading text until onDataLoaded switches it to list_backup_empty.
        emptyView.setText(R.string.common_loading);
        super.startLoad();
    }

    @Override
    protected Object loadData(Object tag) {
        return BackupManager.getBackupFiles();
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        if (adapter != null) {
            List<File> fileList = (List<File>) data;
            files.clear();
            files.addAll(fileList);
            names.clear();
            String publicTitle = activity.getString(R.string.list_backup) + " - ";
            String format = activity.getString(R.string.time_format);
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, RateUtil.getLocale());
            // Each label is the list_backup text, " - ", then the file's last-modified time
            // formatted with time_format in RateUtil's locale.
            for (File file : fileList) {
                names.add(publicTitle + dateFormat.format(new Date(file.lastModified())));
            }
            adapter.notifyDataSetChanged();
            emptyView.setText(R.string.list_backup_empty);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View cellView, int index, long id) {
        // The file is taken from files, which is a field of this instance, so the lookup still
        // works after dismiss.
        dismiss();
        File selectedFile = files.get(index);
        DialogHelper.showLoading(activity, activity.getString(R.string.list_recovering));
        BackgroundExecutor.execute(() -> restoreBackup(selectedFile));
    }

    @Override
    protected int getDialogHeight(Configuration config) {
        // Landscape uses 60% of the screen height and portrait uses 45% of the screen width; a
        // 1080-pixel-wide portrait screen gives 486.
        return ScreenUtil.isLandscape(config) ?
                (int) (ScreenUtil.getScreenHeight(activity) * 0.6f) :
                (int) (ScreenUtil.getScreenWidth(activity) * 0.45f);
    }


    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.dialog_recovery_list, container, false);
        emptyView = rootView.findViewById(R.id.music_add_empty);
        ListView listView = rootView.findViewById(R.id.music_add_listview);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter = new ArrayAdapter<String>(activity, R.layout.dialog_recovery_list_item, R.id.item_text, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Applies the current theme to every row each time it is bound, recycled views
                // included.
                ThemeManager.getInstance().applySkin(view, RecoveryListDialog.this);
                return view;
            }
        });
        // Loading starts only after the empty view and the adapter exist, because startLoad and
        // onDataLoaded both use them.
        startLoad();
        return rootView;
    }
}
