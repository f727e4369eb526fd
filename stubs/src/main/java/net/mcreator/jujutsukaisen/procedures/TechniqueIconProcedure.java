// Stand-in for the host mod's TechniqueIconProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;

public class TechniqueIconProcedure {
    public static String execute(Entity entity) {
        return "";
    }
}
