// Stand-in for the host mod's NotenemyProcedure: true while the mob has no target.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;

public class NotenemyProcedure {
    public static boolean execute(Entity entity) {
        return !HaveenemyProcedure.execute(entity);
    }
}
