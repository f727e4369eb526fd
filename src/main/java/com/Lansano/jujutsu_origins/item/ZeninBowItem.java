package com.Lansano.jujutsu_origins.item;

import com.Lansano.jujutsu_origins.entity.CursedArrowEntity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

/**
 * The Zenin bow. It is drawn like a bow (ClientItemProperties reads the use time for the "pull"
 * and "pulling" model predicates) and looses a CursedArrowEntity on release. It conjures its
 * own arrows, so it needs no ammunition; each shot costs one durability point instead.
 */
public class ZeninBowItem extends Item {

    /** Use time for a full draw; "pull" reaches 1.0 here too. */
    private static final int FULL_DRAW_TICKS = 20;
    private static final int MAX_USE_TICKS = 72000;

    public ZeninBowItem() {
        super(new Properties().m_41503_(384));
    }

    /**
     * Bow curve: 0 at release, 1.0 from FULL_DRAW_TICKS on; 10 ticks give about 0.42.
     */
    private static float powerForTime(int useTicks) {
        float f = useTicks / (float) FULL_DRAW_TICKS;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(1.0F, f);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity shooter, int timeLeft) {
        float power = powerForTime(this.m_8105_(stack) - timeLeft);
        // A draw shorter than 3 ticks looses nothing.
        if (power < 0.1F) return;

        if (!level.m_5776_()) {
            CursedArrowEntity arrow = new CursedArrowEntity(level, shooter);
            arrow.m_37251_(shooter, shooter.m_146909_(), shooter.m_146908_(), 0.0F, power * 3.0F, 1.0F);
            if (power >= 1.0F) arrow.m_36762_(true);
            int powerLevel = stack.getEnchantmentLevel(Enchantments.f_44988_);
            if (powerLevel > 0) arrow.m_36781_(arrow.m_36789_() + powerLevel * 0.5 + 0.5);
            level.m_7967_(arrow);

            boolean free = shooter instanceof Player p && p.m_150110_().f_35937_;
            if (!free) {
                EquipmentSlot slot = shooter.m_21120_(InteractionHand.OFF_HAND) == stack
                        ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
                stack.m_41622_(1, shooter, e -> e.m_21166_(slot));
            }
        }

        level.m_6263_(null, shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(),
                SoundEvents.f_11687_, SoundSource.PLAYERS, 1.0F,
                1.0F / (level.m_213780_().m_188501_() * 0.4F + 1.2F) + power * 0.5F);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return MAX_USE_TICKS;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }
}
