/*
 * Builds the effect list on every call from the built-in groups followed by the user's stored
 * groups, so an Effect's index is its place in that list. Add and rename first scan that list for
 * a clashing name; add, rename and remove then write through MusicDatabase and report to
 * EqualizerManager.onGroupEdited, which keeps the current group right and posts the list change.
 */
package effects;

import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.music.entity.EffectGroup;

import java.util.ArrayList;
import java.util.List;

import data.MusicDatabase;
import equalizer.EffectGroupDefaults;
import equalizer.EqualizerManager;
import util.AppContext;

/**
 * The effect menu's store: the built-in groups, then the user's groups of MusicDatabase, as
 * Effects. Names are unique, ignoring case: a clash refuses an add or a rename. Only user groups
 * are written; each change is told to EqualizerManager, which posts it.
 */
public class EffectRepository {

    public static List<Effect> getEffects() {
        // Built-ins come first, so their ids 0 to -8 lead the list and an index counts from them;
        // the copy makes the list growable for addAll.
        List<EffectGroup> groups = new ArrayList<>(EffectGroupDefaults.getDefaultGroups(AppContext.getInstance().getContext()));
        groups.addAll(MusicDatabase.getInstance().getEffectGroups(false));
        List<Effect> effects = new ArrayList<>();
        for (EffectGroup group : groups) {
            effects.add(toEffect(group));
        }
        return effects;
    }

    public static Effect getEffectAt(int index) {
        // Rebuilds the whole list each time; an index outside it throws IndexOutOfBoundsException.
        return getEffects().get(index);
    }

    public static Effect toEffect(EffectGroup group) {
        return new Effect(group.getId(), group.getName(), group.getValues());
    }

    /**
     * Stores the effect's name and levels as a new group and gives the effect its id.
     */
    public static boolean addEffect(Effect effect) {
        // With no effect to skip, any effect with this name blocks, a built-in one included in the
        // current language.
        if (isNameTaken(effect.getName(), null)) {
            return false;
        }
        // Saved with id 0; the id is taken from the group the save returns.
        EffectGroup group = MusicDatabase.getInstance().saveEffectGroup(new EffectGroup(0, effect.getName(), effect.getValues()));
        effect.setId(group.getId());
        EqualizerManager.getInstance().onGroupEdited(group, false);
        return true;
    }

    /**
     * Gives the stored group of the effect's id the effect's name; its stored levels stay.
     */
    public static boolean renameEffect(Effect effect) {
        // The effect itself is skipped by id, so changing only the case of its own name is
        // allowed.
        if (isNameTaken(effect.getName(), effect)) {
            return false;
        }
        // Only stored groups are searched: an id that matches none, such as a built-in one, saves
        // and posts nothing yet still returns true.
        for (EffectGroup group : MusicDatabase.getInstance().getEffectGroups(false)) {
            if (group.getId() == effect.getId()) {
                EffectGroup renamed = new EffectGroup(group.getId(), effect.getName(), group.getValues());
                MusicDatabase.getInstance().saveEffectGroup(renamed);
                EqualizerManager.getInstance().onGroupEdited(renamed, false);
            }
        }
        return true;
    }

    public static void removeEffect(Effect effect) {
        EffectGroup group = new EffectGroup(effect.getId(), effect.getName(), effect.getValues());
        MusicDatabase.getInstance().deleteEffectGroup(group);
        // With deleted true, a deleted current group is replaced by the first built-in one.
        EqualizerManager.getInstance().onGroupEdited(group, true);
    }

    private static boolean isNameTaken(String name, Effect self) {
        for (Effect effect : getEffects()) {
            // Matching ignores case: "Rock" and "rock" clash.
            if (effect.getName().equalsIgnoreCase(name) && (self == null || effect.getId() != self.getId())) {
                return true;
            }
        }
        return false;
    }
}
