/*
 * Drives Kusakabe's skills and his temporary katana through two END-phase server player tick
 * handlers. The main handler resets skill state and animation while custom techniques are off and
 * stops for dead players. Otherwise it grants advancements every 20th tick and runs Batto and
 * Evening Moon when they are active. It then runs the Simple Domain combat and tick procedures
 * while the use_simple_domain flag is set. On the same once-per-second ticks, the sweep handler
 * takes the temporary katana away unless one of those three is in use. The two handlers share
 * state only through those isActive checks and that flag.
 */
package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.procedures.KusakabeBattoProcedure;
import com.Lansano.jujutsu_origins.procedures.KusakabeEveningMoonProcedure;
import com.Lansano.jujutsu_origins.procedures.MiwaSimpleDomainCombatProcedure;
import com.Lansano.jujutsu_origins.procedures.MiwaSimpleDomainTickProcedure;
import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.KusakabeSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class KusakabeTickHandler {

    /**
     * Drives Kusakabe's active skills and his Simple Domain once per tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        // Client-side levels are skipped, so the skills run only on the server.
        if (player == null || player.m_9236_().m_5776_()) return;

        if (!CustomCharacterUtil.isKusakabe(player)) return;

        if (!ConfigBridge.customTechniquesEnabled(player.m_9236_())) {
            // Custom techniques are off: reset skill state and animation.
            SkillAnim.resetSkillState(player);
            // This reset and stop run on every tick while the switch is off, not just once.
            SkillAnim.stopAnimation(player);
            return;
        }

        // A dead Kusakabe runs no skill ticks.
        if (!player.m_6084_()) return;

        // Example: world tick 400 passes because 400 % 20 == 0, while tick 401 does not.
        if (player.m_9236_().m_46467_() % 20L == 0L && player instanceof ServerPlayer sp) {
            KusakabeSkillsUtil.ensureAdvancements(sp);
        }

        // Batto and Evening Moon are tested separately, so both can run in one tick.
        if (KusakabeBattoProcedure.isActive(player)) {
            KusakabeBattoProcedure.execute(player.m_9236_(), player);
        }
        if (KusakabeEveningMoonProcedure.isActive(player)) {
            KusakabeEveningMoonProcedure.execute(player.m_9236_(), player);
        }

        // Without the use_simple_domain flag the handler ends here, after the skill procedures
        // have already run.
        if (!player.getPersistentData().m_128471_("use_simple_domain")) return;

        // Simple Domain: combat handling and per-tick update.
        MiwaSimpleDomainCombatProcedure.execute(player.m_9236_(), player);
        // Combat handling runs before the tick update, and the tick procedure receives the
        // player's current x, y and z along with the player.
        MiwaSimpleDomainTickProcedure.execute(player.m_9236_(), player.m_20185_(),
                player.m_20186_(), player.m_20189_(), player);
    }

    /**
     * Once per second, takes the temporary katana away when no cutting skill
     * (Batto, Evening Moon or Simple Domain) is in use.
     */
    @SubscribeEvent
    public static void onPlayerTickSweep(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        // Dead players are excluded before the character check, and no config check is made, so
        // the sweep still runs while custom techniques are disabled.
        if (player == null || player.m_9236_().m_5776_() || !player.m_6084_()) return;
        if (!CustomCharacterUtil.isKusakabe(player)) return;
        if (player.m_9236_().m_46467_() % 20L != 0L) return;

        // Example: with Batto inactive, Evening Moon inactive and no use_simple_domain flag,
        // cutting is false and the temporary katana is taken.
        boolean cutting = KusakabeBattoProcedure.isActive(player)
                || KusakabeEveningMoonProcedure.isActive(player)
                || player.getPersistentData().m_128471_("use_simple_domain");
        if (!cutting) KusakabeSkillsUtil.takeTempKatana(player);
    }
}
