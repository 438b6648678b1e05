/*
 * Holds one equalizer preset (an id, a name and one level per band) and carries it between Android
 * components as a Parcelable. writeToParcel and CREATOR must handle the fields in the same order:
 * id, name, level array. Identity rests on the id alone, which is why equals and hashCode ignore
 * the name and the levels.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named equalizer preset: one level per band, each from 0 to 1 (0.5 is flat). The built-in
 * groups have ids of 0 or below, the user's groups the positive ids MusicDatabase gives them.
 * Two groups are equal when their ids are.
 */
public class EffectGroup implements Parcelable {

    private final int id;
    private final String name;
    private final float[] values;

    public EffectGroup(int id, String name, float[] values) {
        this.id = id;
        this.name = name;
        // The array is stored as passed in, not copied, and getValues returns that same array, so
        // writing into it changes this group's levels.
        this.values = values;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float[] getValues() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        // A group with a new name or new levels still equals its older copy when the ids match;
        // hashCode returns the id so hashed collections agree with this.
        return o instanceof EffectGroup && ((EffectGroup) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeFloatArray(values);
    }

    public static final Creator<EffectGroup> CREATOR = new Creator<EffectGroup>() {
        @Override
        public EffectGroup createFromParcel(Parcel in) {
            // Reads int, string, float array in the order writeToParcel wrote them; changing one
            // side alone scrambles the fields.
            return new EffectGroup(in.readInt(), in.readString(), in.createFloatArray());
        }

        @Override
        public EffectGroup[] newArray(int size) {
            return new EffectGroup[size];
        }
    };
}
