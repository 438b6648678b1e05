/*
 * Lets the user type or edit timed lyric text for one track and save it as that track's lyric
 * file. newInstance puts the Music into the fragment arguments and hands the Lyric over through
 * PrefUtil; onCreateView reads both back. If a Lyric exists, its text is read on a background
 * executor and posted back into the editor; otherwise the editor stays empty with an example hint.
 * Confirming writes the text on a worker thread, then posts to the main thread to show a toast
 * and, on success, reload the lyric from the written file.
 */
package dialog;

import base.BaseDialog2;

import lyric.LyricLoader;
import lyricfile.LyricTextLoader;
import lyricfile.LyricFileHelper;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import audio.mp3player.music.player.R;

import com.prisario.music.entity.Music;

import lyric.Lyric;
import util.EditTextHelper;
import util.PrefUtil;
import util.ScreenUtil;
import util.DensityUtil;
import util.ViewUtil;
import util.ToastUtils;
import util.TaskRunner;
import executor.ThreadExecutors;
import data.BackgroundExecutor;
import skin.SkinConfig;

public class LyricEditDialog extends BaseDialog2 implements View.OnClickListener {
	private EditText lyricEdit;
	private Music music;
	private Lyric lyric;

	public static LyricEditDialog newInstance(Music music, Lyric lyric) {
		LyricEditDialog dialog = new LyricEditDialog();
		Bundle args = new Bundle();
		args.putParcelable("music", music);
		// The Lyric does not go into the Bundle; it is stored under this key and read back by
		// onCreateView.
		PrefUtil.put("DialogLrcEdit_lyricText", lyric);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public boolean applySkin(SkinConfig theme, Object tag, View view) {
		if ("dialogEditText".equals(tag)) {
			EditText editText = (EditText) view;
			editText.setTextColor(theme.getTextColor());
			editText.setHintTextColor(theme.getSecondaryTextColor());
			// This second hint color call replaces the one above, so the hint ends as translucent
			// black on light themes and translucent white otherwise.
			editText.setHintTextColor(theme.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
			ViewUtil.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
			return true;
		} else if ("dialogEditTextBackground".equals(tag)) {
			GradientDrawable drawable = new GradientDrawable();
			// The editor's frame gets a 1 dp stroke and 2 dp rounded corners, with a darker stroke
			// on light themes.
			drawable.setStroke(DensityUtil.dp2px(view.getContext(), 1), theme.isLightTheme() ? 0x26000000 : 0x4DFFFFFF);
			drawable.setCornerRadius(DensityUtil.dp2px(view.getContext(), 2));
			ViewUtil.setBackground(view, drawable);
			return true;
		} else {
			return super.applySkin(theme, tag, view);
		}
	}

	@Override
	protected int getDialogHeight(Configuration newConfig) {
		float screenSize;
		float ratio;
		if (ScreenUtil.isLandscape(newConfig)) {
			screenSize = ScreenUtil.getScreenHeight(activity);
			ratio = 0.8f;
		} else {
			screenSize = ScreenUtil.getScreenWidth(activity);
			ratio = 0.56f;
		}
		// In portrait the height is 56% of the screen width, for example 1080 px × 0.56 = 604.8,
		// cast down to 604 px; in landscape it is 80% of the screen height.
		return (int) (screenSize * ratio);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_button_cancel:
				dismiss();
				return;
			case R.id.dialog_button_clear:
				lyricEdit.setText("");
				return;
			case R.id.dialog_button_ok:
				String lyricText = EditTextHelper.getText(lyricEdit, true);
				// Empty input shows an error toast and leaves the dialog open so the user can keep
				// typing.
				if (TextUtils.isEmpty(lyricText)) {
					ToastUtils.show(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
					return;
				} else {
					// The dialog closes before the save finishes; the result toast and the lyric
					// reload run later through the activity reference.
					dismiss();
					// Write the lyric file off the main thread, then report the result
					ThreadExecutors.getExecutor().execute(new Runnable() {
						public void run() {
							String lrcPath = LyricFileHelper.getLyricPath(music, music.getPath());
							boolean result = LyricFileHelper.saveLyric(lyricText, lrcPath);
							// The file write runs off the main thread; its result is posted back
							// through TaskRunner so the toast and LyricLoader.loadLyric run after
							// saveLyric has returned.
							TaskRunner.getInstance().post(new Runnable() {
								public void run() {
									if (result) {
										ToastUtils.show(activity, R.string.audio_editor_succeed);
										LyricLoader.loadLyric(music, lrcPath);
									} else {
										ToastUtils.show(activity, R.string.save_lyric_failed);
									}
								}
							});
						}
					});
				}
				return;
			default:
				return;
		}
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		if (getArguments() != null) {
			music = getArguments().getParcelable("music");
			// Both values are read only when arguments exist, so lyric stays null without them and
			// the dialog opens in add mode.
			lyric = (Lyric) PrefUtil.get("DialogLrcEdit_lyricText", true);
		}
		View view = layoutInflater.inflate(R.layout.dialog_music_play_lrc_edit, null);
		view.findViewById(R.id.dialog_button_clear).setOnClickListener(this);
		view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
		view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
		lyricEdit = view.findViewById(R.id.lrc_edit_input);
		if (lyric != null) {
			loadLyricAsync(lyric);
		} else {
			setLyricText(null);
		}
		((TextView) view.findViewById(R.id.lrc_edit_title)).setText(lyric != null ? R.string.edit_lyric : R.string.add_lyric);
		return view;
	}

	public void onResume() {
		super.onResume();
		lyricEdit.requestFocus();
	}

	private void loadLyricAsync(Lyric lyric) {
		BackgroundExecutor.execute(new Runnable() {
			public void run() {
				String text = LyricTextLoader.readText(lyric);
				TaskRunner.getInstance().post(new Runnable() {
					public void run() {
						setLyricText(text);
					}
				});
			}
		});
	}

	private void setLyricText(String text) {
		// Text is only written into an empty field, so anything the user typed before the
		// background read returns is kept.
		if (TextUtils.isEmpty(lyricEdit.getText())) {
			lyricEdit.setText(text);
			lyricEdit.setHint(activity.getString(R.string.add_lyric_hint) + "\n\nExample:\n\n" + "[04:18.14]Michael Jackson - Beat It \n" + "[00:38.36]They told him\n" + "[00:39.38]Don't you ever come around here\n" + "[00:41.38]Don't wanna see your face\n" + "[00:42.87]You better disappear\n" + "[00:44.88]The fire's in their eyes\n" + "[00:46.37]And their words are really clear\n" + "[00:48.12]So beat it, just beat it");
			if (text != null && text.length() > 0) {
				// The caret is moved to the start of the loaded text through a post on the view,
				// which runs after this setText call.
				lyricEdit.post(new Runnable() {
					public void run() {
						lyricEdit.setSelection(0);
					}
				});
			}
		}
	}
}
