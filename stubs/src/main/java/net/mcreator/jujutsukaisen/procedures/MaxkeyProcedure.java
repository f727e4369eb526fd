// Stand-in for the host mod's MaxkeyProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;

public class MaxkeyProcedure {
    public static double execute(Entity entity) {
        return 0;
    }
}
