// Stand-in for the host mod's PlayanimationProcedure: the animation name is argument (local) 1.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;

public class PlayanimationProcedure {
    public static void execute(Entity entity, String animation) {
    }
}
