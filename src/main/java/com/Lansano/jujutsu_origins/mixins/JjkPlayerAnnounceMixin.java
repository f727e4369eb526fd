package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.client.hud.JjkHudTransform;
import com.Lansano.jujutsu_origins.config.JujutsuOriginsHudConfig;
import com.Lansano.jujutsu_origins.procedures.NaobitoSpeedOutputProcedure;
import com.Lansano.jujutsu_origins.utils.NaobitoSkillsUtil;

import net.mcreator.jujutsukaisen.procedures.PlayerAnnounceProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that hides the technique-name announce. The call is only cancelled when
 * the announce overlay is disabled in the HUD settings — otherwise the original
 * behavior runs.
 */
@Mixin(value = PlayerAnnounceProcedure.class, remap = false)
public class JjkPlayerAnnounceMixin {

    /**
     * Cancelling at HEAD skips the entire announce.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jjo$hideAnnounce(Entity entity, CallbackInfo ci) {
        // With HUD editing off, the announce is never touched.
        if (!JjkHudTransform.editEnabled()) return;
        try {
            // If reading the config throws, the outer catch skips the cancel and the announce
            // stays visible.
            if (JujutsuOriginsHudConfig.SHOW_ANNOUNCE.get()) return;
            // Announce disabled — still let Naobito's announce through while holding
            // speed output or within 60 ticks of the percent lock.
            if (NaobitoSkillsUtil.isNaobito(entity)) {
                // A failure inside the Naobito checks falls through to the cancel, so the announce
                // is hidden.
                try {
                    if (NaobitoSpeedOutputProcedure.isHolding(entity)) return;
                    long lockAt = entity.getPersistentData().m_128454_("naobito_pct_lock_at");
                    // A lockAt of 0 means no lock. With lockAt 1000, a reading of 1059 still shows
                    // the announce and 1060 hides it.
                    if (lockAt > 0 && entity.m_9236_().m_46467_() - lockAt < 60L) return;
                } catch (Exception ignored) {}
            }
            ci.cancel();
        } catch (Exception ignored) {}
    }
}
