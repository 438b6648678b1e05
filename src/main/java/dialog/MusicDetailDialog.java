/*
 * Shows one track's tags, path, duration, size, date, bitrate and sample rate, with buttons to
 * close the dialog or open the tag editor. Bitrate and sample rate come from the Music object when
 * known. If either is -1, both are read on a background thread through AudioInfoProvider, stored
 * on the track, and shown through TaskRunner.
 */
package dialog;

import base.BaseDialog2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;

import data.AudioInfoProvider;
import data.BackgroundExecutor;
import player.ImageSaver;
import util.TaskRunner;
import common.TimeFormatUtil;

public class MusicDetailDialog extends BaseDialog2 implements View.OnClickListener {
    private Music music;

    private TextView bitrateView;//比特率显示View
    private TextView sampleRateView;//采样率显示View

    public static MusicDetailDialog newInstance(Music music, String title) {
        MusicDetailDialog fragment = new MusicDetailDialog();
        Bundle arg = new Bundle();
        arg.putParcelable("music", music);
        arg.putString("title", title);
        fragment.setArguments(arg);
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    private void showAudioInfo(int bitrate, int sampleRate) {
        // Returns early if the views are not bound yet. Values of zero or below print "unknown".
        // Bitrates of 1000 and up are shown in whole kbps by integer division, e.g. 320500 becomes
        // "320 kbps", while 999 stays "999 bps".
        if (sampleRateView == null) return;
        if (sampleRate <= 0) {
            sampleRateView.setText("unknown");
        }else {
            sampleRateView.setText(sampleRate + " Hz");
        }
        if (bitrate <= 0) {
            bitrateView.setText("unknown");
        } else if (bitrate < 1000) {
            bitrateView.setText(bitrate + " bps");
        } else {
            bitrateView.setText(bitrate/1000 + " kbps");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_edit) {
            dismiss();
            // The dialog closes before the editor opens on the same track.
            ActivityEditTags.start(this.activity, this.music);
        } else if (v.getId() == R.id.dialog_button_ok) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        String title;
        title = null;
        if (getArguments() != null) {
            this.music = getArguments().getParcelable("music");
            // The title is optional; without one the layout's own title text stays.
            title = getArguments().getString("title", null);
        }
        view = inflater.inflate(R.layout.dialog_music_detail, container, false);
        if (title != null) {
            ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        }
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_edit).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.music_edit_name)).setText(this.music.getTitle());
        ((TextView) view.findViewById(R.id.music_edit_album)).setText(this.music.getAlbum());
        ((TextView) view.findViewById(R.id.music_edit_artist)).setText(this.music.getArtist());
        ((TextView) view.findViewById(R.id.music_edit_genre)).setText(this.music.getGenre());
        ((TextView) view.findViewById(R.id.tv_music_detail_path)).setText(this.music.getPath());
        ((TextView) view.findViewById(R.id.tv_music_detail_duration))
                .setText(ImageSaver.formatDuration(this.music.getDuration()));
        ((TextView) view.findViewById(R.id.tv_music_detail_size))
                .setText(Formatter.formatFileSize(getActivity(), this.music.getSize()));
        ((TextView) view.findViewById(R.id.tv_music_detail_date))
                .setText(TimeFormatUtil.format(this.music.getDate(), "yyyy-MM-dd HH:mm"));
        this.bitrateView = view.findViewById(R.id.tv_music_detail_bit);
        this.sampleRateView =view.findViewById(R.id.tv_music_detail_sample);
        // -1 marks an unread value; either one missing triggers a read of both.
        if (this.music.getBitrate() == -1 || this.music.getSampleRate() == -1) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final int[] info;

                    // readAudioInfo returns the bitrate at index 0 and the sample rate at index 1.
                    // Storing them on this Music object means a later showing for the same object
                    // skips the read.
                    info = AudioInfoProvider.getInstance().readAudioInfo(music);
                    music.setBitrate(info[0]);
                    music.setSampleRate(info[1]);
                    // The views are updated through TaskRunner rather than from the background
                    // thread.
                    TaskRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            showAudioInfo(info[0], info[1]);
                        }
                    });
                }
            });
        } else {
            showAudioInfo(this.music.getBitrate(), this.music.getSampleRate());
        }
        return view;
    }
}
