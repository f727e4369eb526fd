// Stand-in for Mojang's Uniform: only the members this mod calls.
package com.mojang.blaze3d.shaders;

// Keeps the values set; nothing is uploaded.
public class Uniform {
    private final String name;
    private final float[] values;

    public Uniform(String name, int count) {
        this.name = name;
        this.values = new float[Math.max(1, count)];
    }

    public String getName() {
        return name;
    }

    public void m_5985_(float value) {
        values[0] = value;
    }

    public float[] values() {
        return values;
    }
}
