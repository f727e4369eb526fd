package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.RctOutputSystem;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.RCTpushProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Action-bar hint after a Reverse Cursed Technique push for non-creative players:
 * with RCT off and under 50 cursed energy, show the 50 CE requirement; with RCT on
 * and under 140 cursed energy, warn that CE is low.
 */
@Mixin(value = RCTpushProcedure.class, remap = false)
public class RctPushHintMixin {

    /**
     * Runs at TAIL, so the effect check sees the state the push just left.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$rctPushHint(LevelAccessor world, double x, double y, double z,
                                                   Entity entity, CallbackInfo ci) {
        try {
            if (!(entity instanceof ServerPlayer serverPlayer)) return;
            if (serverPlayer.m_9236_().m_5776_()) return;
            // Creative players never get these hints.
            if (serverPlayer.m_7500_()) return;
            // Stay silent when the RCT output system is disabled.
            if (!RctOutputSystem.isEnabled(serverPlayer)) return;

            AttributeInstance ceAttr = serverPlayer.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
            if (ceAttr == null) return;
            double ce = ceAttr.m_22135_();

            // Is RCT on after this push?
            boolean active = RctOutputSystem.hasRctEffect(serverPlayer);

            // Nothing is shown with RCT off at 50 or more CE, or with it on at 140 or more.
            if (!active && ce < 50) {                                 // OFF at low CE -> show the 50 need
                // CE is shown truncated, so 49.8 appears as 49.
                serverPlayer.m_5661_(Component.m_237113_(
                        "\u00a7cRCT needs 50+ cursed energy \u00a77(" + (int) ce + ")"), true);
            } else if (active && ce < 140) {                          // ON at low CE -> low-CE warning
                serverPlayer.m_5661_(Component.m_237113_(
                        "\u00a7eRCT CE low \u00a77(" + (int) ce + ") \u2014 flame-out risk, let it refill"), true);
            }
        } catch (Exception ignored) {
            // Fail quiet — presentation only.
        }
    }
}
