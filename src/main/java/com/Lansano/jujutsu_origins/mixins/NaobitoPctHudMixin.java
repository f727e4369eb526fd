package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.procedures.NaobitoSpeedOutputProcedure;
import com.Lansano.jujutsu_origins.utils.NaobitoSkillsUtil;

import net.mcreator.jujutsukaisen.procedures.PlayerAnnounceProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Speed-% action bar for Naobito, shown after PlayerAnnounceProcedure runs on the
 * server. While 24FPS holds: a live bar; for 60 ticks after release: a LOCKED readout.
 */
@Mixin(value = PlayerAnnounceProcedure.class, remap = false)
public class NaobitoPctHudMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$speedPctHud(Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!(entity instanceof Player player)) return;
        // Server side only; the action bar is sent to the player from there.
        if (player.m_9236_().m_5776_()) return;
        if (!NaobitoSkillsUtil.isNaobito(entity)) return;

        CompoundTag data = entity.getPersistentData();
        // The live bar takes precedence; the locked readout appears only once the hold flag is
        // off.
        if (NaobitoSpeedOutputProcedure.isHolding(entity)) {
            double pct = data.m_128459_("naoya_speed_pct");
            player.m_5661_(Component.m_237113_("§6§l24FPS §8| §eSpeed: "
                    + bar(pct) + " §7(" + (int) pct + "%)"), true);
            return;
        }
        // Released: show the locked readout for 60 ticks after release.
        long lockAt = data.m_128454_("naobito_pct_lock_at");
        // A lockAt of 0 never shows the readout. Otherwise it shows while 0-59 ticks have passed,
        // so a release at tick 1000 shows through tick 1059.
        if (lockAt > 0 && player.m_9236_().m_46467_() - lockAt < 60L) {
            double pct = data.m_128459_("naoya_speed_pct");
            player.m_5661_(Component.m_237113_("§6§l24FPS LOCKED §8| §eSpeed: "
                    + bar(pct) + " §7(" + (int) pct + "%)"), true);
        }
    }

    private static String bar(double pct) {
        // Eight cells, rounded: 44% gives 3.52, which fills 4, and 100% fills 8. Values above 100
        // fill all cells, and negative values fill none.
        int filled = (int) Math.round(pct / 100.0D * 8.0D);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(i < filled ? "§4█" : "§8▁");
        }
        return sb.toString();
    }
}
