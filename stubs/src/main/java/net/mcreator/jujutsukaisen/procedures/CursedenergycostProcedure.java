// Stand-in for the host mod's CursedenergycostProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;

public class CursedenergycostProcedure {
    public static void execute(Entity entity) {
    }
}
