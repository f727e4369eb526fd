// Stand-in for the host mod's Sukuna_startProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;

public class Sukuna_startProcedure {
    public static void execute(Entity entity) {
    }
}
