/*
 * Lets the user browse skins in a horizontal list and keep one with OK or back out. It records the
 * theme that is active when the content is built and loads every theme from SkinStore on a
 * background executor, then hands the list to the adapter on the UI thread. On dismissal without
 * OK, it restores the recorded theme if the adapter's selection differs from it. Theme changes
 * while the dialog is open redraw the list and reapply the dialog background.
 */
package dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import app.music.adapter.SkinAdapter;
import app.theme.PictureColorTheme;
import app.theme.SkinStore;

import base.BaseDialog;


import cache.GlideCache;
import data.BackgroundExecutor;
import skin.SkinConfig;
import skin.ThemeManager;

import java.util.List;

public class SkinPickerDialog extends BaseDialog implements View.OnClickListener {
	private SkinAdapter skinAdapter;
	private PictureColorTheme currentSkin;
	private boolean isOk = false;

	public static SkinPickerDialog newInstance() {
		return new SkinPickerDialog();
	}

	@Override
	public void onClick(View v) {
		// isOk becomes true only for the OK button; cancel, back and outside taps leave it false,
		// so onDismiss restores the original skin.
		isOk = v.getId() == R.id.dialog_button_ok;
		dismiss();
	}

	@Override
	protected Drawable getBackgroundDrawable() {
		// The background comes from whichever theme is current, and onThemeChanged reapplies it.
		return ThemeManager.getInstance().getCurrentTheme().getBackgroundDrawable();
	}

	@Override
	protected float getDimAmount() {
		return 0;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The Glide cache is cleared when the view goes away, after super.onDestroyView has run.
		GlideCache.clear();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (isOk) return;
		// Cancelled: put back the skin that was active when the dialog opened
		PictureColorTheme selectedSkin = skinAdapter.getSelectedSkin();
		// Nothing is restored when the adapter has no selection or the selection is still the
		// original skin.
		if (selectedSkin != null && !selectedSkin.equals(currentSkin)) {
			ThemeManager.getInstance().setCurrentTheme(currentSkin);
		}
	}

	@Override
	protected View createContentView(LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle bundle) {
		View view = layoutInflater.inflate(R.layout.dialog_skin, null);
		view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
		view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
		RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setAdapter(skinAdapter = new SkinAdapter(activity));
		// The cast requires the current theme to be a PictureColorTheme. This value is what
		// onDismiss restores on cancel.
		currentSkin = (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
		skinAdapter.setSelectedSkin(currentSkin);
		// 加载壁纸列表
		BackgroundExecutor.execute(new Runnable() {
			public void run() {
				final List<PictureColorTheme> skins = ((SkinStore) ThemeManager.getInstance().getSkinStore()).getAllThemes(activity);
				// The adapter is only touched on the UI thread; the theme list itself is built on
				// the background executor.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						skinAdapter.setSkins(skins);
					}
				});
			}
		});
		return view;
	}

	@Override
	public void onThemeChanged(SkinConfig theme) {
		// skinAdapter stays null until createContentView runs, so early theme callbacks skip the
		// list refresh.
		if (skinAdapter != null) skinAdapter.notifyDataSetChanged();
		super.onThemeChanged(theme);
		applyBackground(rootView);
	}
}
