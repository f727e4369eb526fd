// Stand-in for the host mod's QuestDomainRuleProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class QuestDomainRuleProcedure {
    public static boolean execute(LevelAccessor world, Entity entity) {
        return false;
    }
}
