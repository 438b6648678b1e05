/*
 * Returns a new fixed-size list on each call, built only from resource ids; every entry uses the
 * same album image and differs in background, label and colour. An added effect needs an
 * EffectView style at the same index, since index and style go together.
 */
package helper;

import java.util.Arrays;
import java.util.List;

import audio.mp3player.music.player.R;
import visualizer.EffectInfo;

/**
 * The visual effects, in the order of their pages and of AppSettings' effect index; page i is
 * drawn in EffectView's style i (line, bars, ring, dots).
 */
public class EffectManager {

    public static List<EffectInfo> getEffects() {
        return Arrays.asList(
            new EffectInfo(R.drawable.equalizer_effect_bg_line, R.drawable.equalizer_effect_album, R.string.equalizer_effect_line, R.color.equalizer_effect_line),
            new EffectInfo(R.drawable.equalizer_effect_bg_bars, R.drawable.equalizer_effect_album, R.string.equalizer_effect_bars, R.color.equalizer_effect_bars),
            new EffectInfo(R.drawable.equalizer_effect_bg_ring, R.drawable.equalizer_effect_album, R.string.equalizer_effect_ring, R.color.equalizer_effect_ring),
            new EffectInfo(R.drawable.equalizer_effect_bg_dots, R.drawable.equalizer_effect_album, R.string.equalizer_effect_dots, R.color.equalizer_effect_dots));
    }
}
