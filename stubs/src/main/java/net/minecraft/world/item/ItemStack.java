// Stand-in for Minecraft's ItemStack: only the members this mod calls.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    // The item an empty stack reports, as the game's air item.
    static final Item AIR = new Item(new Item.Properties());

    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    // of(tag): reads a stack written by m_41739_; an unknown id gives the empty stack
    public static ItemStack m_41712_(CompoundTag saved) {
        String id = saved.m_128461_("id");
        Item item = id.isEmpty() ? null : ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null || item == AIR) return f_41583_;
        ItemStack stack = new ItemStack(item, saved.m_128445_("Count"));
        if (saved.m_128441_("tag")) stack.tag = saved.m_128469_("tag").m_6426_();
        return stack;
    }

    // save
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = item == null ? null : ForgeRegistries.ITEMS.getKey(item);
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public Item m_41720_() {
        return m_41619_() ? AIR : item;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == AIR || count <= 0;
    }

    // is(item)
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41774_(int amount) {
        this.count -= amount;
    }

    public int m_41741_() {
        return m_41720_().maxStackSize;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    // copyWithCount
    public ItemStack m_255036_(int count) {
        if (m_41619_()) return f_41583_;
        ItemStack copy = m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    public boolean m_41782_() {
        return tag != null;
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    // hurtAndBreak: damage lives in the tag's "Damage"; a broken stack calls onBroken and shrinks by one
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (m_41619_() || item.maxDamage <= 0) return;
        if (entity.m_9236_().f_46443_) return;
        if (entity instanceof Player player && player.m_150110_().f_35937_) return;
        // Adds the full amount. Minecraft first lets the Unbreaking enchantment cancel some of the
        // damage, and never damages a stack whose tag sets Unbreakable.
        int damage = (tag == null ? 0 : tag.m_128451_("Damage")) + amount;
        if (damage >= item.maxDamage) {
            onBroken.accept(entity);
            m_41774_(1);
            damage = 0;
        }
        m_41784_().m_128405_("Damage", damage);
    }

    // getUseDuration
    public int m_41779_() {
        return m_41720_().m_8105_(this);
    }

    // Level stored for this enchantment in the tag's "Enchantments" list, 0 when absent.
    public int getEnchantmentLevel(Enchantment enchantment) {
        if (tag == null || !tag.m_128441_("Enchantments")) return 0;
        ListTag list = tag.m_128437_("Enchantments", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Matches the stored id string only as written, so "sharpness" and
            // "minecraft:sharpness" differ here. Minecraft parses both as resource ids, and also
            // clamps the level to 0 through 255.
            if (entry.m_128461_("id").equals(enchantment.id())) return entry.m_128451_("lvl");
        }
        return 0;
    }

    boolean hasEnchantments() {
        return tag != null && tag.m_128441_("Enchantments") && !tag.m_128437_("Enchantments", 10).isEmpty();
    }

    public boolean hasCraftingRemainingItem() {
        // Always false here, so no item leaves a remainder. Minecraft reports true for items with
        // a crafting remainder, such as a filled bucket.
        return false;
    }

    public ItemStack getCraftingRemainingItem() {
        return f_41583_;
    }

    @Override
    public String toString() {
        ResourceLocation id = m_41619_() ? null : ForgeRegistries.ITEMS.getKey(item);
        return m_41613_() + " " + (id == null ? (m_41619_() ? "air" : item.getClass().getSimpleName()) : id);
    }
}
