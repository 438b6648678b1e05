/*
 * Keeps every effect value in the "equalizer" preferences and pushes them to the device effects.
 * getInstance creates the single instance, registers it for player changes and attaches effects to
 * the current MediaPlayer's session. Each setter writes its preference, calls apply, which
 * re-sends every value to every effect, and then posts an event if asked. The tempo takes its own
 * path: applyTempo sends PlaybackParams only to a playing player and otherwise leaves tempoPending
 * set for the next progress tick or player change.
 */
package equalizer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;

import com.prisario.music.entity.EffectGroup;
import com.prisario.music.entity.TempoEffect;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import audio.mp3player.music.player.R;
import preference.Preferences;
import event.EffectGroupEvent;
import player.MusicPlayer;
import player.PlayerManager;
import util.AppContext;
import util.ToastUtils;

/**
 * The sound effects on the player's audio session (android.media.audiofx): Equalizer bands from
 * the current EffectGroup's levels, BassBoost (boost), Virtualizer (rotate), PresetReverb
 * (reverse: one of its 7 presets), balance and sample rate (DynamicsProcessing, Android 9+:
 * per-channel input gain and a low-pass that sounds like a lower sample rate), and the tempo
 * (speed, pitch) through the MediaPlayer's PlaybackParams. Every value is a fraction from 0 to 1
 * and is saved. The equalizer switch gates every effect but the tempo; each knob has its own
 * switch too. Changes are posted as EffectGroupEvent on the EventBus.
 */
public class EqualizerManager implements PlayerManager.PlayerListener {

    /** Centre frequencies (Hz) of the bands: an EffectGroup holds one level for each. */
    public static final int[] BAND_FREQUENCIES = {60, 230, 910, 3600, 14000};
    /** PresetReverb's presets PRESET_NONE (0) to PRESET_PLATE (6). */
    public static final int REVERB_PRESET_COUNT = 7;
    /**
     * Keys reset clears; "enabled" and the tempo keys are not among them.
     */
    private static final String[] RESET_KEYS = {"group_id", "group_name", "group_values", "values", "boost", "rotate",
        "rotate_enabled", "reverse", "reverse_enabled", "balance", "balance_enabled", "sample_rate",
        "sample_rate_enabled"};

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static EqualizerManager instance;

    private final Preferences preferences = new Preferences("equalizer");
    private MediaPlayer player;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    private DynamicsProcessing dynamics;
    /**
     * True while the saved tempo has not reached a playing MediaPlayer; onPlayProgress retries
     * until it has.
     */
    private boolean tempoPending;

    public static synchronized EqualizerManager getInstance() {
        if (instance == null) {
            instance = new EqualizerManager();
            // The instance hears player changes from its creation on, and attach then serves the
            // player already present.
            PlayerManager.getInstance().addListener(instance);
            instance.attach();
        }
        return instance;
    }

    /**
     * Called by the effect screens before they bind: their volume keys change the music volume,
     * and the effects they edit are on the player's session.
     */
    public void attachActivity(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        attach();
    }

    @Override
    public void onPlayerChanged() {
        // A new MediaPlayer gets effects made on its session; its tempo is applied now if it
        // plays, or later from a progress tick.
        attach();
        tempoPending = true;
        applyTempo();
    }

    @Override
    public void onPlayProgress() {
        // Keeps progress ticks from touching the player once the tempo is in place.
        if (tempoPending) {
            applyTempo();
        }
    }

    public boolean isEnabled() {
        return preferences.getBoolean("enabled", false);
    }

    public void setEqualizerEnabled(boolean enabled, boolean notify) {
        preferences.putBoolean("enabled", enabled);
        apply();
        post(EffectGroupEvent.FLAG_ENABLE | EffectGroupEvent.FLAG_EFFECT, notify);
    }

    /**
     * True when anything changes the sound: the equalizer is on, or the tempo is not the normal one.
     */
    public boolean isEffectEnabled() {
        TempoEffect tempo = getTempoEffect();
        // The tempo counts only with its switch on and a value off 0.5: speed 0.5 and pitch 0.6
        // with the tempo on is true even with the equalizer off.
        return isEnabled() || (isTempoEnabled() && (tempo.getSpeed() != 0.5f || tempo.getPitch() != 0.5f));
    }

    /**
     * True while the levels are still those of the current group (no band was moved since it was
     * chosen or saved).
     */
    public boolean hasSelectedGroup() {
        // Both strings come from storeBandValues' format, so the same levels give the same text;
        // before anything is stored both are empty and this is true.
        return preferences.getString("values", "").equals(preferences.getString("group_values", ""));
    }

    /**
     * The group last chosen (built-in names follow the language; at first the first built-in one),
     * holding the current levels.
     */
    public EffectGroup getCurrentGroup() {
        // Id 0 by default, the first built-in group.
        int id = preferences.getInt("group_id", 0);
        String name = preferences.getString("group_name", "");
        // Ids of 0 or below are built-in, so their name is looked up in the current language; a
        // user group keeps its stored name.
        if (id <= 0) {
            for (EffectGroup group : EffectGroupDefaults.getDefaultGroups(AppContext.getInstance().getContext())) {
                if (group.getId() == id) {
                    name = group.getName();
                }
            }
        }
        // The levels are always the current ones, not the group's stored ones.
        return new EffectGroup(id, name, getBandValues());
    }

    public void setEffectGroup(EffectGroup group, boolean notify) {
        preferences.putInt("group_id", group.getId());
        preferences.putString("group_name", group.getName());
        // storeBandValues already applies the levels; group_values must be copied after it so both
        // strings match.
        storeBandValues(group.getValues());
        preferences.putString("group_values", preferences.getString("values", ""));
        post(EffectGroupEvent.FLAG_GROUP, notify);
    }

    /**
     * A stored group was added, renamed or deleted: a renamed current group keeps its levels, a
     * deleted one gives way to the first built-in group. Posts a group and list change.
     */
    public void onGroupEdited(EffectGroup group, boolean deleted) {
        // An edit of a group that is not current only posts the event.
        if (preferences.getInt("group_id", 0) == group.getId()) {
            if (deleted) {
                setEffectGroup(EffectGroupDefaults.getDefaultGroups(AppContext.getInstance().getContext()).get(0), false);
            } else {
                // Only the name changes; values and group_values stay, so hasSelectedGroup keeps
                // its answer.
                preferences.putString("group_name", group.getName());
            }
        }
        post(EffectGroupEvent.FLAG_GROUP | EffectGroupEvent.FLAG_LIST, true);
    }

    public float[] getBandValues() {
        float[] values = new float[BAND_FREQUENCIES.length];
        // An empty string splits to one empty entry, so any count other than five gives flat 0.5
        // levels; "0.6,0.5,0.5,0.5,0.4" gives those five values. Text that is not a number throws
        // NumberFormatException.
        String[] stored = preferences.getString("values", "").split(",");
        for (int i = 0; i < values.length; i++) {
            values[i] = stored.length == values.length ? Float.parseFloat(stored[i]) : 0.5f;
        }
        return values;
    }

    public void setBandValue(int band, float value) {
        float[] values = getBandValues();
        // band must be 0 to 4 or an ArrayIndexOutOfBoundsException is thrown. group_values is
        // untouched, so a changed level makes hasSelectedGroup false.
        values[band] = value;
        storeBandValues(values);
        post(EffectGroupEvent.FLAG_PARAMS, true);
    }

    public float getBoostValue() {
        return preferences.getFloat("boost", 0f);
    }

    public void setBoostValue(float value, boolean notify) {
        preferences.putFloat("boost", value);
        // The boost has no switch of its own: apply turns BassBoost on only for a value above 0.
        apply();
        post(EffectGroupEvent.FLAG_EFFECT, notify);
    }

    public float getRotateValue() {
        return preferences.getFloat("rotate", 0f);
    }

    public void setRotateValue(float value) {
        setEffectValue("rotate", value);
    }

    public boolean isRotateEnabled() {
        return preferences.getBoolean("rotate_enabled", false);
    }

    public void setRotateEnabled(boolean enabled) {
        setEffectEnabled("rotate_enabled", enabled);
    }

    public float getReverseValue() {
        return preferences.getFloat("reverse", 0f);
    }

    public void setReverseValue(float value) {
        setEffectValue("reverse", value);
    }

    public boolean isReverseEnabled() {
        return preferences.getBoolean("reverse_enabled", false);
    }

    public void setReverseEnabled(boolean enabled) {
        setEffectEnabled("reverse_enabled", enabled);
    }

    public float getBalanceValue() {
        // 0.5 is the centre, where both channels keep full gain.
        return preferences.getFloat("balance", 0.5f);
    }

    public void setBalanceValue(float value) {
        setEffectValue("balance", value);
    }

    public boolean isBalanceEnabled() {
        return preferences.getBoolean("balance_enabled", false);
    }

    public void setBalanceEnabled(boolean enabled) {
        setEffectEnabled("balance_enabled", enabled);
    }

    public float getSampleRateValue() {
        return preferences.getFloat("sample_rate", 0f);
    }

    public void setSampleRateValue(float value) {
        setEffectValue("sample_rate", value);
    }

    public boolean isSampleRateEnabled() {
        return preferences.getBoolean("sample_rate_enabled", false);
    }

    public void setSampleRateEnabled(boolean enabled) {
        setEffectEnabled("sample_rate_enabled", enabled);
    }

    /**
     * The reverse value as a PresetReverb preset, 0 (none) to 6.
     */
    public int getReverbPreset() {
        // reverse 0.5 gives round(3.0) = 3, 0.9 gives round(5.4) = 5, 1 gives 6.
        return Math.round(getReverseValue() * (REVERB_PRESET_COUNT - 1));
    }

    /**
     * Back to the first built-in group, flat levels and the knobs at rest (off). The equalizer
     * switch, the tempo and the player volume are kept.
     */
    public void reset(Context context) {
        Map<String, Object> values = new HashMap<>();
        for (String key : RESET_KEYS) {
            values.put(key, null);
        }
        preferences.putAll(values);
        // This writes the flat levels, id, name and group_values and applies them without posting,
        // so the one FLAG_ALL event below reports everything.
        setEffectGroup(EffectGroupDefaults.getDefaultGroups(context).get(0), false);
        post(EffectGroupEvent.FLAG_ALL, true);
    }

    /**
     * Before the tempo dialog shows: the saved tempo goes to the player; before Android 6 the
     * player cannot change it, which the user is told.
     */
    public void prepareTempo(Context context) {
        // The tempo is still recorded as pending, but applyTempo leaves the player alone below
        // Android 6.
        if (Build.VERSION.SDK_INT < 23) {
            ToastUtils.show(context, R.string.equalizer_tempo_unsupported);
        }
        applyTempo();
    }

    /**
     * Speed and pitch as fractions, 0.5 normal: speed 0..0.5 plays 0.5x..1x and 0.5..1 plays
     * 1x..2x; pitch 0..1 is -12..+12 semitones.
     */
    public TempoEffect getTempoEffect() {
        return new TempoEffect(preferences.getFloat("tempo_speed", 0.5f), preferences.getFloat("tempo_pitch", 0.5f));
    }

    private boolean isTempoEnabled() {
        return preferences.getBoolean("tempo_enabled", false);
    }

    public void setTempoEnabled(boolean enabled) {
        // Neither applied nor posted here: the switch takes effect at the next applyTempo, from
        // setTempo, prepareTempo or a player change.
        preferences.putBoolean("tempo_enabled", enabled);
    }

    public void setTempo(Context context, float speed, float pitch) {
        preferences.putFloat("tempo_speed", speed);
        preferences.putFloat("tempo_pitch", pitch);
        // False only below Android 6 or when the player refused the params; a paused or missing
        // player counts as success with the tempo pending.
        if (!applyTempo()) {
            ToastUtils.show(context, R.string.equalizer_tempo_unsupported);
        }
        // FLAG_ENABLE, because the tempo also decides isEffectEnabled.
        post(EffectGroupEvent.FLAG_ENABLE, true);
    }

    private void setEffectValue(String key, float value) {
        preferences.putFloat(key, value);
        apply();
        post(EffectGroupEvent.FLAG_EFFECT, true);
    }

    private void setEffectEnabled(String key, boolean enabled) {
        preferences.putBoolean(key, enabled);
        apply();
        post(EffectGroupEvent.FLAG_EFFECT, true);
    }

    private void storeBandValues(float[] values) {
        StringBuilder builder = new StringBuilder();
        for (float value : values) {
            // Levels are joined by commas in Float.toString form, e.g. "0.5,0.67,0.5,0.5,0.5", the
            // form getBandValues parses.
            builder.append(builder.length() > 0 ? "," : "").append(value);
        }
        preferences.putString("values", builder.toString());
        // Every level write reaches the device at once.
        apply();
    }

    private void post(int flags, boolean notify) {
        // notify false lets a caller change several values and post one event, as reset does.
        if (notify) {
            EventBus.getDefault().post(new EffectGroupEvent(flags));
        }
    }

    /**
     * Makes the effects on the session of the player's MediaPlayer (again when that changed;
     * an effect the device lacks stays null), attaches the reverb to it, then applies every value.
     */
    private void attach() {
        MediaPlayer mediaPlayer = MusicPlayer.getInstance().getMediaPlayer();
        // Without a MediaPlayer nothing is made; the next player change or attachActivity tries
        // again.
        if (mediaPlayer == null) {
            return;
        }
        // For the same player the effects are kept; only the reverb is re-attached and the values
        // re-applied.
        if (mediaPlayer != player) {
            // The old session's effects are released before new ones are made.
            release();
            player = mediaPlayer;
            int session = player.getAudioSessionId();
            try {
                // A session or device without this effect throws; the field stays null and apply
                // skips it.
                equalizer = new Equalizer(0, session);
            } catch (RuntimeException ignored) {
            }
            try {
                bassBoost = new BassBoost(0, session);
            } catch (RuntimeException ignored) {
            }
            try {
                virtualizer = new Virtualizer(0, session);
            } catch (RuntimeException ignored) {
            }
            try {
                // On session 0 the reverb is an auxiliary effect; it reaches this player only
                // through attachAuxEffect below.
                presetReverb = new PresetReverb(0, 0);
            } catch (RuntimeException ignored) {
            }
            if (Build.VERSION.SDK_INT >= 28) {
                try {
                    // Builder arguments: variant, 2 channels, no pre-EQ (0 bands), no multiband
                    // compressor (0 bands), post-EQ in use with 2 bands, no limiter.
                    dynamics = new DynamicsProcessing(0, session, new DynamicsProcessing.Config.Builder(
                        DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, 2, false, 0, false, 0, true, 2, false).build());
                } catch (RuntimeException ignored) {
                }
            }
        }
        if (presetReverb != null) {
            try {
                player.attachAuxEffect(presetReverb.getId());
                // Send level 1f is the full linear level.
                player.setAuxEffectSendLevel(1f);
            } catch (RuntimeException ignored) {
            }
        }
        apply();
    }

    private void release() {
        if (equalizer != null) {
            equalizer.release();
        }
        if (bassBoost != null) {
            bassBoost.release();
        }
        if (virtualizer != null) {
            virtualizer.release();
        }
        if (presetReverb != null) {
            presetReverb.release();
        }
        if (dynamics != null) {
            dynamics.release();
        }
        // Nulled so apply and a later release skip released effects.
        equalizer = null;
        bassBoost = null;
        virtualizer = null;
        presetReverb = null;
        dynamics = null;
    }

    /**
     * Each device band takes the level of the nearest of BAND_FREQUENCIES; 0.5 is the middle of
     * the device's level range.
     */
    private void apply() {
        // The master switch; each effect's own switch only counts together with it.
        boolean on = isEnabled();
        // One effect refusing a call skips the effects after it in this pass.
        try {
            if (equalizer != null) {
                float[] values = getBandValues();
                // Levels are in millibels: with range -1500 to 1500, level 0.67 becomes -1500 +
                // 0.67 × 3000 = 510.
                short[] range = equalizer.getBandLevelRange();
                for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                    // getCenterFreq is in milliHertz, hence /1000. A device band at 150 Hz lies ln
                    // 2.5 ≈ 0.92 from 60 Hz but ln 1.53 ≈ 0.43 from 230 Hz, so it takes band 1.
                    float value = values[nearestBand(equalizer.getCenterFreq(band) / 1000f)];
                    equalizer.setBandLevel(band, (short) (range[0] + value * (range[1] - range[0])));
                }
                equalizer.setEnabled(on);
            }
            if (bassBoost != null) {
                // Strength runs 0 to 1000: value 0.5 gives 500.
                bassBoost.setStrength((short) (getBoostValue() * 1000));
                bassBoost.setEnabled(on && getBoostValue() > 0);
            }
            if (virtualizer != null) {
                virtualizer.setStrength((short) (getRotateValue() * 1000));
                virtualizer.setEnabled(on && isRotateEnabled());
            }
            if (presetReverb != null) {
                presetReverb.setPreset((short) getReverbPreset());
                presetReverb.setEnabled(on && isReverseEnabled());
            }
            if (dynamics != null) {
                applyDynamics(on && isBalanceEnabled(), on && isSampleRateEnabled());
            }
        } catch (RuntimeException ignored) {
            // An effect whose control another app took refuses changes until it is given back.
        }
    }

    private void applyDynamics(boolean balanceOn, boolean sampleRateOn) {
        // With balance off the centre value is used, giving both channels 0 dB.
        float balance = balanceOn ? getBalanceValue() : 0.5f;
        // Balance 0.75 gives channel 0 gain 0.5 (about -6 dB) and channel 1 gain 1 (0 dB); balance
        // 0 leaves channel 1 at the -60 dB floor.
        dynamics.setInputGainbyChannel(0, toDecibel(Math.min(1f, 2 - 2 * balance)));
        dynamics.setInputGainbyChannel(1, toDecibel(Math.min(1f, 2 * balance)));
        // The cutoff is half of a pretend sample rate 48000 - 40000 × value: value 0 gives 24000
        // Hz, 0.5 gives 14000 Hz, 1 gives 4000 Hz.
        float cutoff = sampleRateOn ? (48000 - getSampleRateValue() * 40000) / 2 : 24000;
        // Band 0 passes everything up to the cutoff at 0 dB.
        dynamics.setPostEqBandAllChannelsTo(0, new DynamicsProcessing.EqBand(true, cutoff, 0f));
        // Band 1 covers the cutoff up to 24000 Hz and is cut by 60 dB only while the sample rate
        // knob is on.
        dynamics.setPostEqBandAllChannelsTo(1, new DynamicsProcessing.EqBand(true, 24000f, sampleRateOn ? -60f : 0f));
        // Processing stays off when neither knob is on.
        dynamics.setEnabled(balanceOn || sampleRateOn);
    }

    private static float toDecibel(float amplitude) {
        // The floor of 0.001 gives -60 dB, so amplitude 0 does not reach log10(0), minus infinity.
        return (float) (20 * Math.log10(Math.max(amplitude, 0.001f)));
    }

    private static int nearestBand(float frequency) {
        int nearest = 0;
        for (int i = 1; i < BAND_FREQUENCIES.length; i++) {
            // Distance is measured on a log scale because the bands are spaced by ratio; a tie
            // keeps the lower band.
            if (Math.abs(Math.log(frequency / BAND_FREQUENCIES[i])) < Math.abs(Math.log(frequency / BAND_FREQUENCIES[nearest]))) {
                nearest = i;
            }
        }
        return nearest;
    }

    /**
     * Only a playing MediaPlayer takes new params (on a paused one they would start playback), so
     * otherwise they wait for the next progress tick. False when the player refused them.
     */
    private boolean applyTempo() {
        tempoPending = true;
        // Below Android 6 this returns false; with no player or one that is not playing it returns
        // true and stays pending.
        if (Build.VERSION.SDK_INT < 23 || player == null || !player.isPlaying()) {
            return Build.VERSION.SDK_INT >= 23;
        }
        tempoPending = false;
        // With the switch off the normal 1x params are sent, so turning the tempo off restores
        // normal playback.
        TempoEffect tempo = isTempoEnabled() ? getTempoEffect() : new TempoEffect(0.5f, 0.5f);
        // Speed 0.2 gives 0.7x, 0.5 gives 1x, 0.75 gives 1.5x and 1 gives 2x.
        float speed = tempo.getSpeed() <= 0.5f ? 0.5f + tempo.getSpeed() : 2 * tempo.getSpeed();
        try {
            // Pitch 0.5 gives 2^0 = 1, pitch 1 gives 2 (one octave up), pitch 0.25 gives 2^(-0.5)
            // ≈ 0.707.
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch((float) Math.pow(2, (tempo.getPitch() * 24 - 12) / 12)));
            return true;
        } catch (RuntimeException e) {
            // Values the player cannot take throw here and are reported as a refusal.
            return false;
        }
    }
}
