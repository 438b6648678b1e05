/*
 * Builds the built-in effect groups on each call from two parallel tables, taking the names from
 * the given Context so they follow its language. Index i of the tables becomes the group with id
 * -i.
 */
package equalizer;

import android.content.Context;

import com.prisario.music.entity.EffectGroup;

import java.util.ArrayList;
import java.util.List;

import audio.mp3player.music.player.R;

/**
 * The built-in effect groups, ids 0, -1, -2 ... in grid order; the first, flat one is the group
 * a reset goes back to. Levels per band of EqualizerManager.BAND_FREQUENCIES, 0.5 flat.
 */
public class EffectGroupDefaults {

    /**
     * Paired with VALUES by index; both tables must have the same number of entries.
     */
    private static final int[] NAMES = {R.string.equalizer_group_normal, R.string.equalizer_group_classical,
        R.string.equalizer_group_dance, R.string.equalizer_group_folk, R.string.equalizer_group_heavy_metal,
        R.string.equalizer_group_hip_hop, R.string.equalizer_group_jazz, R.string.equalizer_group_pop,
        R.string.equalizer_group_rock};
    /**
     * Each row holds five levels, one per entry of EqualizerManager.BAND_FREQUENCIES, in the same
     * order.
     */
    private static final float[][] VALUES = {
        {0.5f, 0.5f, 0.5f, 0.5f, 0.5f},
        {0.67f, 0.6f, 0.43f, 0.6f, 0.67f},
        {0.7f, 0.5f, 0.57f, 0.63f, 0.53f},
        {0.6f, 0.5f, 0.5f, 0.57f, 0.43f},
        {0.63f, 0.53f, 0.83f, 0.6f, 0.5f},
        {0.67f, 0.6f, 0.5f, 0.53f, 0.6f},
        {0.63f, 0.57f, 0.43f, 0.57f, 0.67f},
        {0.47f, 0.57f, 0.67f, 0.53f, 0.43f},
        {0.67f, 0.57f, 0.47f, 0.57f, 0.67f}};

    public static List<EffectGroup> getDefaultGroups(Context context) {
        List<EffectGroup> groups = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            // Index 3 becomes id -3. The levels are cloned, so a caller changing a group's array
            // leaves the table unchanged.
            groups.add(new EffectGroup(-i, context.getString(NAMES[i]), VALUES[i].clone()));
        }
        return groups;
    }
}
