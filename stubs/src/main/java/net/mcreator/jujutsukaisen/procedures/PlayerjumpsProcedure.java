// Stand-in for the host mod's PlayerjumpsProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerjumpsProcedure {
    public static void onEntityJump(LivingEvent.LivingJumpEvent event) {
    }
}
