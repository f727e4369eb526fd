/*
 * An edible item that raises a compatible player's maximum cursed energy when finished. It also
 * advances a per-player count of eaten wombs capped at 9, then branches into Choso or Yuji
 * progression. Use starts in the right-click handler after compatibility and cap checks and runs
 * for 32 ticks with an eating animation. The finish handler resolves it and repeats the checks,
 * because state can change during use. CursedWombUtil owns the count, stage and character tests,
 * and the reserve gained is also tallied in the player's persistent data.
 */
package com.Lansano.jujutsu_origins.item;

import com.Lansano.jujutsu_origins.utils.CursedWombUtil;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class CursedWombDeathPaintingItem extends JujutsuItem {

    public CursedWombDeathPaintingItem() {
        super(new Properties().m_41487_(16).m_41497_(Rarity.RARE));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, independent of its contents.
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.m_5776_()) {
            // On the client, use starts unconditionally so the animation plays at once; the server
            // runs the real checks below and decides the outcome.
            player.m_6672_(hand);
            return InteractionResultHolder.m_19090_(stack);
        }
        if (!CursedWombUtil.isCompatible(player)) {
            player.m_5661_(Component.m_237115_("msg.jujutsu_origins.death_painting_incompatible"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // At nine eaten wombs the item is refused before use begins, so nothing is consumed.
        if (CursedWombUtil.getEaten(player) >= 9) {
            player.m_5661_(Component.m_237115_("msg.jujutsu_origins.death_painting_limit"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override

    public int m_8105_(ItemStack stack) {
        // Use lasts 32 ticks before the finish handler runs.
        return 32;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.EAT;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Non-players, client calls and incompatible players get the stack back untouched.
        if (!(entity instanceof ServerPlayer player) || level.m_5776_() || !CursedWombUtil.isCompatible(player)) {
            return stack;
        }

        // A Yuji player holding Sukuna loses the item with no gain: the stack shrinks unless the
        // abilities flag f_35937_ is set, and no count or attribute changes.
        if (CursedWombUtil.isYuji(player) && CursedWombUtil.hasSukuna(player)) {
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            player.m_5661_(Component.m_237115_("msg.jujutsu_origins.cursed_womb_destroyed_by_sukuna"), true);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.9f, 0.5f);
            JujutsuItemUtil.sendParticles(level, ParticleTypes.f_123762_, player, 18);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11912_, SoundSource.PLAYERS, 1.0f, 0.8f);
            return stack;
        }

        // Repeats the cap check from the use handler, since the count may have changed while the
        // item was being eaten.
        if (CursedWombUtil.getEaten(player) >= 9) {
            return stack;
        }

        AttributeInstance maxCe = player.m_21051_(JujutsuKaisenModAttributes.MAXCURSEDENERGY.get());
        AttributeInstance energy = player.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
        // Both attributes must exist on the player; if either is missing, the item is kept and no
        // progress is recorded.
        if (maxCe == null || energy == null) {
            return stack;
        }

        // The new total is computed before consumeAndAdvance stores it, and the same value drives
        // the branch and messages below; 4 previously eaten gives 5.
        int eaten = CursedWombUtil.getEaten(player) + 1;
        CursedWombUtil.consumeAndAdvance(player, eaten);

        // Add permanent CE reserve (+12 per womb, capped at 1000)
        double reserveBefore = maxCe.m_22115_();
        maxCe.m_22100_(Math.min(1000.0, reserveBefore + 12.0));
        // Only the amount actually added is tallied: a base of 995 becomes 1000, so 5 is added to
        // the stored total rather than 12. Current energy then rises by 12, but never above
        // maxCe's current value.
        double reserveGained = Math.max(0.0, maxCe.m_22115_() - reserveBefore);
        player.getPersistentData().m_128347_(
                "jujutsu_origins:cursed_womb_reserve_gained",
                player.getPersistentData().m_128459_("jujutsu_origins:cursed_womb_reserve_gained") + reserveGained
        );
        // Give the commensurate CE immediately so the reserve “fills into” current CE
        energy.m_22100_(Math.min(maxCe.m_22135_(), energy.m_22135_() + 12.0));

        if (CursedWombUtil.isChoso(player)) {
            final int stacks = eaten;

            // Choso reaches a milestone on the 1st, 3rd, 6th and 9th womb; for example the 6th
            // calls chosoNewSkill and the 5th calls chosoPoisonBuff.
            final boolean chosoNewSkill =
                    (stacks == 1) || (stacks == 3) || (stacks == 6) || (stacks == 9);

            if (chosoNewSkill) {
                chosoNewSkill(player, level, stacks);
            } else {
                chosoPoisonBuff(player, level, stacks);
            }
        } else {
            // Read after consumeAndAdvance, so it reflects whatever that call stored.
            final int stage = CursedWombUtil.getYujiStage(player);
            final int stacks = eaten;

            // A Yuji unlock needs the stage and the count to agree: 3 wombs at stage 2 unlock,
            // while 3 wombs at stage 1 fall through to the poison buff.
            final boolean yujiNewSkill =
                    (stage == 1 && stacks == 1) ||
                            (stage == 2 && stacks == 3) ||
                            (stage == 3 && stacks == 6) ||
                            (stage == 4 && stacks == 9);

            if (yujiNewSkill) {
                yujiNewSkill(player, level, stage);
            } else {
                yujiPoisonBuff(player, level, stacks);
            }
        }
        // This message and sound follow either branch, so every successful use reports the eaten
        // count out of 9.
        player.m_5661_(Component.m_237110_(
                "msg.jujutsu_origins.cursed_womb_consumed", eaten, 9), true);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11912_, SoundSource.PLAYERS, 1.0f, 1.0f);

        // The stack shrinks last, after all effects, and not at all when the abilities flag
        // f_35937_ is set.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return stack;
    }

    /**
     * Milestone path for Choso; its effect matches chosoPoisonBuff, and only the sound and message
     * differ.
     */
    private void chosoNewSkill(ServerPlayer player, Level level, int stacks) {
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 0.9f);

        // The percent is 12 per womb: 3 wombs format 0.36 times 100 as 36%, and 9 reach 108%.
        player.m_5661_(Component.m_237110_(
                "msg.jujutsu_origins.cursed_womb_choso_progress",
                stacks,
                9,
                String.format("%.0f", (0.12 * stacks) * 100.0) + "%"
        ), true);

        // Particle count grows with the total, 14 plus 2 per womb, so 9 wombs send 32.
        JujutsuItemUtil.sendParticles(level, ParticleTypes.f_123784_, player, 14 + stacks * 2);

        // Lasts 200 ticks with amplifier stacks minus one capped at 3, so the 1st womb gives 0 and
        // the 4th onward give 3.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, Math.min(stacks - 1, 3), false, false));
    }

    private void chosoPoisonBuff(ServerPlayer player, Level level, int stacks) {
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_144049_, SoundSource.PLAYERS, 1.0f, 1.4f);

        player.m_5661_(Component.m_237110_(
                "msg.jujutsu_origins.cursed_womb_poison_buff", stacks, 9), true);

        JujutsuItemUtil.sendParticles(level, ParticleTypes.f_123784_, player, 14 + stacks * 2);

        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, Math.min(stacks - 1, 3), false, false));
    }

    /**
     * Unlock path for Yuji; describeYujiSkill supplies the text for this stage that the message
     * shows.
     */
    private void yujiNewSkill(ServerPlayer player, Level level, int stage) {
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0f, 1.3f);

        player.m_5661_(Component.m_237110_(
                "msg.jujutsu_origins.cursed_womb_yuji_unlocked",
                stage,
                4,
                CursedWombUtil.describeYujiSkill(stage)
        ), true);

        JujutsuItemUtil.sendParticles(level, ParticleTypes.f_123809_, player, 16);

        // A 400-tick effect whose amplifier is stage minus one, from 0 at stage 1 up to 3 at stage
        // 4.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 400, stage - 1, false, true));
    }

    /**
     * Between unlocks Yuji gets only feedback, a sound, a message and a fixed 10 particles, with
     * no effect applied.
     */
    private void yujiPoisonBuff(ServerPlayer player, Level level, int stacks) {
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11774_, SoundSource.PLAYERS, 0.9f, 1.6f);

        player.m_5661_(Component.m_237110_(
                "msg.jujutsu_origins.cursed_womb_poison_buff", stacks, 9), true);

        JujutsuItemUtil.sendParticles(level, ParticleTypes.f_123784_, player, 10);
    }
}
