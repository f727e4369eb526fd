// Stand-in for the host mod's PlayerAnnounceProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;

public class PlayerAnnounceProcedure {
    public static void execute(Entity entity) {
    }
}
