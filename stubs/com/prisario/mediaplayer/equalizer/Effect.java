package com.prisario.mediaplayer.equalizer;

/**
 * Stand-in for the maker's media-player module's equalizer preset, which no registry serves: an
 * id (0 or below for built-in presets, above 0 for stored ones), a name and one level (0..1) per
 * band. Unlike the app's EffectGroup it is mutable: the effect menu renames it in place and the
 * store gives it its id when it is added.
 */
public class Effect {

    private int id;
    private String name;
    private final float[] values;

    public Effect(int id, String name, float[] values) {
        this.id = id;
        this.name = name;
        this.values = values;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float[] getValues() {
        return values;
    }
}
