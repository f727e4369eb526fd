/*
 * Injected at the start of TechniquesukunachargeProcedure.execute, it plays a sound at the call's
 * coordinates when the capability's Technique_Number differs from the value last seen, for an
 * entity whose CHARACTERNUMBER attribute is exactly 11. The last value lives in the entity's
 * persistent data under "jkv_p_slot" and is rewritten after each check, so repeated calls with an
 * unchanged number stay silent. A null entity, a non-living entity or world.m_5776_() returning
 * true leaves everything untouched.
 */
package com.yourname.jujutsu_origins.mixins;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.TechniquesukunachargeProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injection into techniquesukunacharge:
 *
 * Skill sound — detects when Technique_Number changes to 1-4 while CN=11
 * and plays a technique sound.
 */
@Mixin(value = TechniquesukunachargeProcedure.class, remap = false)
public class SukunaSkillMixin {

    // ════════════════════════════════════════════════════════════════════
    // SKILL SOUND — fires on Technique_Number change
    // ════════════════════════════════════════════════════════════════════

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void onSukunaCharge(LevelAccessor world, double x, double y, double z,
                                       Entity entity, CallbackInfo ci) {
        if (entity == null || world.m_5776_()) return;
        if (!(entity instanceof LivingEntity le)) return;
        AttributeInstance cnA = le.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
        if (cnA == null || cnA.m_22135_() != 11.0) return;

        // Read once before the capability callback, which truncates both this and the new number
        // to int before comparing them, so 2.0 and 2.7 count as the same slot.
        double prevSlot = entity.getPersistentData().m_128459_("jkv_p_slot");
        le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(cap -> {
                    double slot = cap.Technique_Number;
                    // A zero number returns before the store below, so a 3 → 0 → 3 sequence plays
                    // nothing when the number returns to 3.
                    if (slot == 0.0) return;
                    int newSlot = (int) slot;
                    if (newSlot == (int) prevSlot) return; // no change

                    // Values 1 and 2 share one sound; 5 and any other value give null, which skips
                    // playback but still records the new slot.
                    String soundName = newSlot == 1 ? "sukuna_dismantle"
                            : newSlot == 2 ? "sukuna_dismantle"
                            : newSlot == 3 ? "sukuna_cleave"
                            : newSlot == 4 ? "sukuna_fuga" : null;

                    // A sound id missing from the registry also skips playback, and the slot is
                    // still stored at the end.
                    if (soundName != null && world instanceof ServerLevel sl) {
                        SoundEvent se = ForgeRegistries.SOUND_EVENTS.getValue(
                                new ResourceLocation("jujutsu_origins", soundName));
                        if (se != null) sl.m_5594_(null, BlockPos.m_274561_(x, y, z),
                                se, SoundSource.NEUTRAL, 2.0f, 1.0f);
                    }
                    entity.getPersistentData().m_128347_("jkv_p_slot", slot);
                });
    }

}
