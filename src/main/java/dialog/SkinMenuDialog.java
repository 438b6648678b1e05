/*
 * Offers edit and, for some skins, delete actions for one picture skin, and hands the chosen
 * action to the hosting ActivityTheme. The skin is stored in PrefUtil by newInstance and read back
 * in createContentView. onSaveInstanceState stores it again so that a recreated dialog reads the
 * same skin.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.ActivityTheme;

import app.theme.PictureColorTheme;

import base.BaseDialog;

import util.PrefUtil;

public class SkinMenuDialog extends BaseDialog implements View.OnClickListener {
	private PictureColorTheme selectedSkin;

	public static SkinMenuDialog newInstance(PictureColorTheme skin) {
		SkinMenuDialog dialog = new SkinMenuDialog();
		// The skin travels through PrefUtil under "colorTheme", not the arguments, and
		// createContentView reads it back.
		PrefUtil.put("colorTheme", skin);
		return dialog;
	}

	public void onClick(View view) {
		// The dialog is dismissed first. Both actions cast the host activity to ActivityTheme and
		// do nothing when no skin was loaded.
		dismiss();
		if (view.getId() == R.id.skin_delete && selectedSkin != null) {
			((ActivityTheme) activity).deleteTheme(selectedSkin);
		} else if (view.getId() == R.id.skin_edit && selectedSkin != null) {
			((ActivityTheme) activity).editTheme(selectedSkin);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The skin is stored again here so that createContentView finds it when the dialog is
		// recreated.
		PrefUtil.put("colorTheme", selectedSkin);
	}

	@Override
	public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		selectedSkin = (PictureColorTheme) PrefUtil.get("colorTheme", true);
		View view = layoutInflater.inflate(R.layout.dialog_skin_menu, null);
		// Only skins of mode 1 can be deleted
		if (selectedSkin != null && selectedSkin.getMode() == 1) {
			view.findViewById(R.id.skin_delete).setOnClickListener(this);
		} else {
			view.findViewById(R.id.skin_delete).setVisibility(View.GONE);
		}
		view.findViewById(R.id.skin_edit).setOnClickListener(this);
		return view;
	}
}
