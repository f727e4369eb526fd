// Stand-in for Minecraft's ItemEntity: only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final EntityType<ItemEntity> ITEM_TYPE =
            EntityType.Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f).m_20712_("item");
    // An item on the ground disappears after five minutes.
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(ITEM_TYPE, level);
        this.m_6034_(x, y, z);
        this.item = stack;
    }

    public ItemStack item() {
        return item;
    }

    public int pickupDelay() {
        return pickupDelay;
    }

    public void m_32060_() {
        this.pickupDelay = 10;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0) pickupDelay--;
        // The item falls (0.04 a tick) and lands; drag slows it, more on the ground.
        this.m_20256_(this.m_20184_().m_82520_(0, this.m_20068_() ? 0 : -0.04, 0));
        this.m_6478_(MoverType.SELF, this.m_20184_());
        // Ground drag is fixed at 0.588 here; Minecraft derives it from the block below, so ice
        // slides further, and multiplies a landing item's vertical speed by -0.5.
        double drag = this.m_20096_() ? 0.588 : 0.98;
        this.m_20334_(this.m_20184_().f_82479_ * drag, this.m_20184_().f_82480_ * 0.98, this.m_20184_().f_82481_ * drag);
        if (++age >= LIFETIME && this.m_9236_() != null && !this.m_9236_().f_46443_) this.m_146870_();
    }
}
