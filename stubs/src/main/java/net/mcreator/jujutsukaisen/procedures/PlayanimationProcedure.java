// Stand-in for the host mod's PlayanimationProcedure: the animation name is argument (local) 1; the host's own
// animated entities play it (nothing is drawn).
package net.mcreator.jujutsukaisen.procedures;

import net.mcreator.jujutsukaisen.entity.DagonEntity;
import net.mcreator.jujutsukaisen.entity.RikaInperfectEntity;
import net.mcreator.jujutsukaisen.entity.Sukuna1Entity;
import net.mcreator.jujutsukaisen.entity.Sukuna2Entity;
import net.minecraft.world.entity.Entity;

public class PlayanimationProcedure {
    public static void execute(Entity entity, String animation) {
        if (entity instanceof DagonEntity e) {
            e.setAnimation(animation);
        } else if (entity instanceof Sukuna1Entity e) {
            e.setAnimation(animation);
        } else if (entity instanceof Sukuna2Entity e) {
            e.setAnimation(animation);
        } else if (entity instanceof RikaInperfectEntity e) {
            e.setAnimation(animation);
        }
    }
}
