// Stand-in for the host mod's SetdomainblockProcedure: both call shapes, and the doExecute body holding the
// decoration limit 18 and the determineTargetType call that mixins modify and overwrite.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SetdomainblockProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, double size, double type,
            double yaw, double speed, String barrier, String ground, String inside) {
        doExecute(world, x, y, z, entity, yaw, speed, barrier, ground, inside);
    }

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, double yaw, double speed,
            String barrier, String ground, String inside) {
        doExecute(world, x, y, z, entity, yaw, speed, barrier, ground, inside);
    }

    private static void doExecute(LevelAccessor world, double x, double y, double z, Entity entity, double yaw, double speed,
            String barrier, String ground, String inside) {
        int decorLimit = 18;
        determineTargetType((long) y, (long) y, 0, 0, false, 0, 0, 0, decorLimit);
    }

    private static int determineTargetType(long centerY, long targetY, int domainType, int intDist, boolean curIsDomainBlock,
            int dx, int dz, int mix, int hr) {
        return 0;
    }
}
