// Stand-in for Minecraft's Structure: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

// A structure kind; levels hold its starts per chunk (the stand-in generates none by itself).
public abstract class Structure {
}
