/*
 * Two preamp setters, with and without tag, each returning whether the stored value changed.
 */
package effect;

/**
 * Takes the replay gain preamps (dB) of ReplayGainPreampDialog; each update answers whether the
 * value changed, so the player re-applies its volume only then.
 */
public interface ReplayGainHandler {

    boolean updatePreampWithTag(float preamp);

    boolean updatePreampWithoutTag(float preamp);
}
