/*
 * Immutable change notice whose flags are bits of one int, so a poster ORs several together and
 * each isXxxChanged tests only its own bit. For example new EffectGroupEvent(FLAG_GROUP |
 * FLAG_PARAMS) holds 3, and only isGroupChanged and isParamsChanged return true.
 */
package event;

/**
 * Posted on the EventBus when the sound effects changed. The flags say what changed: the
 * selected group, the parameters of the current group, the list of groups, the on/off state,
 * or the values of the single effects (volume, boost, rotate ...). Several may be set at once.
 */
public class EffectGroupEvent {

    public static final int FLAG_GROUP = 1;
    public static final int FLAG_PARAMS = 2;
    public static final int FLAG_LIST = 4;
    public static final int FLAG_ENABLE = 8;
    public static final int FLAG_EFFECT = 16;
    /**
     * All five bits set (31), so every check returns true and a receiver treats everything as
     * changed.
     */
    public static final int FLAG_ALL = FLAG_GROUP | FLAG_PARAMS | FLAG_LIST | FLAG_ENABLE | FLAG_EFFECT;

    private final int flags;

    public EffectGroupEvent(int flags) {
        this.flags = flags;
    }

    public boolean isGroupChanged() {
        return (flags & FLAG_GROUP) != 0;
    }

    public boolean isParamsChanged() {
        return (flags & FLAG_PARAMS) != 0;
    }

    public boolean isListChanged() {
        return (flags & FLAG_LIST) != 0;
    }

    public boolean isEnableChanged() {
        return (flags & FLAG_ENABLE) != 0;
    }

    public boolean isEffectChanged() {
        return (flags & FLAG_EFFECT) != 0;
    }
}
