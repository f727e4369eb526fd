// Stand-in for the host mod's DomainblockbarrierOnTickUpdateProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.level.LevelAccessor;

public class DomainblockbarrierOnTickUpdateProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z) {
    }
}
