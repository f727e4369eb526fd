/*
 * Server-side use of a compass item that finds the closest living cursed spirit in a box around
 * the player. It marks that spirit with a 200-tick effect, reports its rounded distance, and plays
 * sound and particles. JujutsuItemUtil.isCursedSpirit decides what counts as a spirit, and the
 * same helper charges one point of durability. A 40-tick cooldown on the item gates repeat uses.
 */
package com.Lansano.jujutsu_origins.item;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class CursedCompassItem extends JujutsuItem {

    /**
     * The player's box grows by this amount on every side, so the search area is a box, not a
     * sphere, and a spirit in a corner can be farther than 200 blocks away.
     */
    private static final double RANGE = 200;
    private static final TagKey<EntityType<?>> CURSED_SPIRITS =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("jujutsu_kaisen", "cursed_spirit"));

    public CursedCompassItem() {
        super(new Properties().m_41487_(1).m_41503_(64).m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client only reports success without searching, so the entity scan, effect and
        // cooldown happen on the server alone.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(stack);
        }

        // While the cooldown set at the end of this method is running, use fails and nothing is
        // consumed.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        List<LivingEntity> found = level.m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(RANGE),
                JujutsuItemUtil::isCursedSpirit
        );

        LivingEntity nearest = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity entity : found) {
            // Skips the player and entities that are no longer alive, since the box query may
            // return either.
            if (entity == player || !entity.m_6084_()) {
                continue;
            }
            // This value is compared without a square root because it is a squared distance, which
            // the blocks calculation below undoes.
            double distance = player.m_20280_(entity);
            if (distance < bestDistance) {
                nearest = entity;
                bestDistance = distance;
            }
        }

        if (nearest == null) {
            player.m_5661_(Component.m_237115_("msg.jujutsu_origins.no_cursed_spirit_nearby"), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        nearest.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0, false, true, true));
        // Square root, then round up: a squared distance of 30.25 gives 5.5 and is shown as 6
        // blocks.
        int blocks = (int) Math.ceil(Math.sqrt(bestDistance));
        player.m_5661_(
                Component.m_237110_("msg.jujutsu_origins.cursed_compass_found", nearest.m_5446_(), blocks),
                true
        );
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11823_, SoundSource.PLAYERS, 0.8f, 1.3f);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123809_, nearest.m_20185_(), nearest.m_20188_(), nearest.m_20189_(), 14, 0.45, 0.45, 0.45, 0.1);
        }
        // Cooldown and durability apply only after a spirit was found; an empty search fails
        // earlier and costs nothing.
        player.m_36335_().m_41524_(this, 40);
        JujutsuItemUtil.damageItem(stack, player, hand);
        return InteractionResultHolder.m_19092_(stack, false);
    }
}
