/*
 * Adapts EqualizerManager's singleton state to the Effect type the effect menu uses. Reading
 * converts the current group through EffectRepository. Writing wraps an Effect's id, name and
 * values in a new EffectGroup. The reverb position is scaled to the fraction the manager takes.
 */
package app.equalizer.ui;

import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.music.entity.EffectGroup;

import effects.EffectRepository;
import equalizer.EqualizerManager;

/**
 * The effect menu's view of EqualizerManager: the current group, with the current levels, as an
 * Effect, and the reverse knob as a position in R.array.video_equize_reverb (PresetReverb's
 * presets, 0 none).
 */
public class EffectManager {

    private static EffectManager instance;

    /**
     * Creates the one instance on first use; synchronized so two threads asking at once get the
     * same object.
     */
    public static synchronized EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }
        return instance;
    }

    public Effect getCurrentEffect() {
        return EffectRepository.toEffect(EqualizerManager.getInstance().getCurrentGroup());
    }

    public void setCurrentEffect(Effect effect, boolean notify) {
        EqualizerManager.getInstance().setEffectGroup(new EffectGroup(effect.getId(), effect.getName(), effect.getValues()), notify);
    }

    public int getReverbIndex() {
        return EqualizerManager.getInstance().getReverbPreset();
    }

    /**
     * Turns the reverse knob to the preset; with use true the reverb is switched on, or off for
     * position 0 (none).
     */
    public void setReverb(int index, boolean use) {
        // Spreads positions evenly over 0 to 1: position 0 gives 0.0 and the last position,
        // REVERB_PRESET_COUNT - 1, gives 1.0.
        EqualizerManager.getInstance().setReverseValue(index / (float) (EqualizerManager.REVERB_PRESET_COUNT - 1));
        if (use) {
            EqualizerManager.getInstance().setReverseEnabled(index > 0);
        }
    }
}
