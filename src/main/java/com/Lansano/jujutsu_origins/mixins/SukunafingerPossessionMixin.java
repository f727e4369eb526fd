package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.handler.SukunaFirstFingerHandler;

import net.mcreator.jujutsukaisen.item.SukunafingerItem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hook into {@link SukunafingerItem}'s use-completion handler.
 *
 * <p>We register two @Inject variants — one for the SRG name and one for the
 * official name — both with {@code require = 0}, so a missing entry doesn't
 * crash the game. Whichever matches the running mappings will apply.</p>
 */
@Mixin(value = SukunafingerItem.class, remap = false)
public class SukunafingerPossessionMixin {

    /** SRG name (m_5922_) — fires when use completes. */
    @Inject(method = "m_5922_",
            at = @At("RETURN"),
            remap = false,
            cancellable = true,
            require = 0)
    private void jujutsuOrigins$onFingerEatenSrg(ItemStack stack,
                                                 Level level,
                                                 LivingEntity entity,
                                                 CallbackInfoReturnable<ItemStack> cir) {
        // Both injections forward to the same handler. With require = 0, an injection whose name
        // is absent is skipped instead of failing.
        jujutsuOrigins$handleFingerEaten(level, entity);
    }

    /** Mojmap name (Item.finishUsingItem) — fires when use completes. */
    @Inject(method = "finishUsingItem",
            at = @At("RETURN"),
            remap = true,
            cancellable = true,
            require = 0)
    private void jujutsuOrigins$onFingerEatenMoj(ItemStack stack,
                                                 Level level,
                                                 LivingEntity entity,
                                                 CallbackInfoReturnable<ItemStack> cir) {
        // Same handler as the SRG variant, used only when this name resolves.
        jujutsuOrigins$handleFingerEaten(level, entity);
    }

    /**
     * Only server players reach the first-finger check. Client calls and non-player entities do
     * nothing. The check is handed to sp.f_8924_.execute instead of being called directly.
     */
    private void jujutsuOrigins$handleFingerEaten(Level level, LivingEntity entity) {
        if (level.m_5776_()) return;
        if (entity instanceof ServerPlayer sp) {
            sp.f_8924_.execute(() -> SukunaFirstFingerHandler.maybeTriggerFirstFinger(sp));
        }
    }
}
