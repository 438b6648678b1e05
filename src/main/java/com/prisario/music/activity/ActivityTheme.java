/*
 * Shows every theme in a grid and applies the one picked. The list loads through reloadData:
 * loadInBackground asks SkinStore for all themes, and onLoadFinished fills ThemeAdapter and marks
 * the current theme. A gallery result with request code 1 is copied to a file off the main thread,
 * turned into an image theme, added, saved with the custom list and applied. apply works on a
 * copy: it adds the accent colour, initialises the copy off the main thread, and makes it current
 * only if that succeeds. applySkin moves the adapter's highlight and the night check to each
 * applied skin.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.music.adapter.ThemeAdapter;
import app.theme.PictureColorTheme;
import app.theme.SkinStore;
import dialog.SkinPickerDialog;
import executor.ThreadExecutors;
import skin.SkinConfig;
import skin.ThemeManager;
import util.IoUtils;
import util.ToastUtils;
import utils.StatusBarUtil;

/**
 * The theme picker: a grid of every theme (ThemeAdapter: preset gradients, bundled and network
 * skins, the user's pictures) after an "add" tile. A picture picked from the gallery is copied
 * into the app's "skin_custom" folder, becomes a theme of the list and is applied. The toolbar's
 * "Skins" opens SkinPickerDialog, and its checkable "Night mode" item switches to the night theme
 * and back to the previous one (SkinStore.setNightMode). A long press menu (SkinMenuDialog)
 * deletes a user picture (falling back to the first theme when it was the current one) or edits
 * a theme.
 */
public class ActivityTheme extends BaseActivity {

    private ThemeAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Kept so applySkin can set its check from each skin's night mode.
     */
    private MenuItem nightItem;

    @Override
    protected int getLayoutId() {
        return R.layout.themes_activity_theme;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_theme);
        nightItem = toolbar.getMenu().findItem(R.id.menu_night);
        toolbar.setOnMenuItemClickListener(item -> {
            // The check is not flipped here; the next setNightMode call takes the opposite of the
            // current check, and applySkin later sets the check from the resulting skin.
            getSkinStore().setNightMode(!item.isChecked());
            return true;
        });
        rootView.findViewById(R.id.theme_skins).setOnClickListener(v ->
                SkinPickerDialog.newInstance().show(getSupportFragmentManager(), null));
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Five columns in landscape and three in portrait; updateColumns keeps this in step when
        // the orientation changes.
        recyclerView.setLayoutManager(new GridLayoutManager(this, landscape ? 5 : 3));
        adapter = new ThemeAdapter(this);
        recyclerView.setAdapter(adapter);
        reloadData(null);
    }

    @Override
    protected void updateColumns(boolean landscape) {
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(landscape ? 5 : 3);
    }

    @Override
    protected Object loadInBackground(Object tag) {
        return getSkinStore().getAllThemes(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadFinished(Object tag, Object result) {
        adapter.setThemes((List<PictureColorTheme>) result);
        // The current theme is cast to PictureColorTheme so the adapter can mark it.
        adapter.setCurrent((PictureColorTheme) ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void applySkin(SkinConfig skin) {
        super.applySkin(skin);
        adapter.setCurrent((PictureColorTheme) skin);
        // Keeps the menu check equal to the applied skin, however night mode was changed.
        nightItem.setChecked(skin.isNightMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request with an actual picture counts; a cancelled pick or an empty
        // result is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            ThreadExecutors.getExecutor().execute(() -> {
                // The copy runs off the main thread, and file is null on any failure.
                File file = copyPicture(uri);
                runOnUiThread(() -> {
                    if (file == null) {
                        ToastUtils.show(this, R.string.failed);
                        return;
                    }
                    // The theme is added before saving so that saveCustomUrls stores a list that
                    // already holds it, and only then is it applied.
                    PictureColorTheme theme = getSkinStore().createImageTheme(file.getPath());
                    adapter.addTheme(theme);
                    getSkinStore().saveCustomUrls(adapter.getThemes());
                    apply(theme);
                });
            });
        }
    }

    public void deleteTheme(PictureColorTheme theme) {
        // The theme is removed and the list saved before the fallback, so the saved list never
        // holds the deleted picture.
        adapter.removeTheme(theme);
        getSkinStore().saveCustomUrls(adapter.getThemes());
        // If the deleted theme was current, the first remaining theme is applied; with none left,
        // the current theme stays as it is.
        if (theme.equals(adapter.getCurrent()) && !adapter.getThemes().isEmpty()) {
            apply(adapter.getThemes().get(0));
        }
        File file = new File(theme.getImageName());
        // Only files inside skin_custom are deleted, so a theme whose image lives elsewhere keeps
        // its file.
        if (getCustomFolder().equals(file.getParentFile())) {
            file.delete();
        }
    }

    public void editTheme(PictureColorTheme theme) {
        ActivityThemeEdit.start(this, theme);
    }

    private void apply(PictureColorTheme theme) {
        // Works on a copy, so the accent colour and init never change the adapter's theme object.
        PictureColorTheme copy = theme.copy(false);
        getSkinStore().applyAccentColor(copy);
        ThreadExecutors.getExecutor().execute(() -> {
            // If init fails, the current theme stays and no message is shown.
            if (copy.init(this)) {
                runOnUiThread(() -> ThemeManager.getInstance().setCurrentTheme(copy));
            }
        });
    }

    private File copyPicture(Uri uri) {
        // The name comes from the clock, so two pictures get different files unless both copies
        // start in the same millisecond.
        File file = new File(getCustomFolder(), System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            // Creates skin_custom on first use.
            file.getParentFile().mkdirs();
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException | RuntimeException e) {
            file.delete();
            return null;
        } finally {
            // Both streams are closed whether the copy succeeded or failed.
            IoUtils.close(in);
            IoUtils.close(out);
        }
    }

    private File getCustomFolder() {
        return new File(getFilesDir(), "skin_custom");
    }

    private static SkinStore getSkinStore() {
        return (SkinStore) ThemeManager.getInstance().getSkinStore();
    }
}
