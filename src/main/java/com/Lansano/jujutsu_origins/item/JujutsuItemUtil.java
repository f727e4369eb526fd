/*
 * Helpers shared by the items: durability loss that skips players with the abilities flag
 * f_35937_, server-only particle bursts around an entity, and a cursed-spirit test based on an
 * entity tag or an attribute.
 */
package com.Lansano.jujutsu_origins.item;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class JujutsuItemUtil {
    public static final ResourceLocation CURSED_SPIRIT_TAG =
            new ResourceLocation("jujutsu_kaisen", "cursed_spirit");

    private JujutsuItemUtil() {}

    public static void damageItem(ItemStack stack, Player player, InteractionHand hand) {
        if (!player.m_150110_().f_35937_) {
            // The callback runs if this damage breaks the item and receives the hand, so the break
            // is reported for the hand that held the stack.
            stack.m_41622_(1, player, entity -> entity.m_21190_(hand));
        }
    }

    public static void sendParticles(Level level, ParticleOptions particle, LivingEntity entity, int count) {
        // Client levels are ignored, so calling this on both sides emits particles once, from the
        // server.
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(particle, entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), count, 0.35, 0.35, 0.35, 0.05);
        }
    }

    public static boolean isCursedSpirit(LivingEntity entity) {
        // The tag key is rebuilt on each call from CURSED_SPIRIT_TAG.
        TagKey<EntityType<?>> tag = TagKey.m_203882_(Registries.f_256939_, CURSED_SPIRIT_TAG);
        if (entity.m_6095_().m_204039_(tag)) {
            return true;
        }

        // Entities outside the tag still count if they have this attribute with a value above
        // zero; a missing attribute means false.
        AttributeInstance spiritAttribute = entity.m_21051_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get());
        return spiritAttribute != null && spiritAttribute.m_22135_() > 0.0;
    }
}
