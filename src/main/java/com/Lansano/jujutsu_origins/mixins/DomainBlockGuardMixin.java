/*
 * Intercepts LevelChunk block writes before they happen. When the current block counts as a domain
 * block under DomainBlockProtectionEvents and the new state does not, it asks
 * DaburaDomainBlocks.ownerStillOpen about the block entity there. While that reports open, the
 * write returns null and the block is left as it was.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.domain.DaburaDomainBlocks;
import com.Lansano.jujutsu_origins.events.DomainBlockProtectionEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cancels any chunk-level block change that would replace a protected domain
 * block with a non-domain block while that domain is still open.
 */
@Mixin(LevelChunk.class)
public abstract class DomainBlockGuardMixin {

    @Shadow(remap = false)
    public abstract BlockState m_8055_(BlockPos pos);

    @Shadow(remap = false)
    public abstract BlockEntity m_7702_(BlockPos pos);

    @Inject(method = "m_6978_", at = @At("HEAD"), cancellable = true, remap = false)
    private void jujutsu_origins$protectDomainWalls(
            BlockPos pos,
            BlockState state,
            boolean isMoving,
            CallbackInfoReturnable<BlockState> cir) {

        // Any throwable, including one from the protection helpers, is swallowed, so the write
        // then goes ahead normally.
        try {
            BlockState current = this.m_8055_(pos);
            if (!DomainBlockProtectionEvents.isDomainBlock(current)) return;

            // Replacing one domain block with another is allowed.
            if (DomainBlockProtectionEvents.isDomainBlock(state)) {
                return;
            }

            // A domain block without a block entity is not protected.
            BlockEntity be = this.m_7702_(pos);
            if (be != null && DaburaDomainBlocks.ownerStillOpen(be)) {
                cir.setReturnValue(null);
            }
        } catch (Throwable ignored) {
        }
    }
}
