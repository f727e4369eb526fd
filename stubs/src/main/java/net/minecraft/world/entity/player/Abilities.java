// Stand-in for Minecraft's Abilities: only the members this mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    // instabuild: true in creative mode
    public boolean f_35937_;
}
