// Stand-in for Minecraft's Input: only the members this mod calls.
package net.minecraft.client.player;

// The movement input of one client tick.
public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean f_108572_;
    public boolean f_108573_;
}
