// Stand-in for Minecraft's Item: only the members this mod calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    final int maxStackSize;
    final int maxDamage;
    final Rarity rarity;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
    }

    public Item m_5456_() {
        return this;
    }

    // use: plain default is "pass" with the held stack
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        return stack;
    }

    public int m_8105_(ItemStack stack) {
        return 0;
    }

    // releaseUsing: told how many use ticks were left when the user let go
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    // isFoil: enchanted stacks shine
    public boolean m_5812_(ItemStack stack) {
        return stack.hasEnchantments();
    }

    // isEnchantable
    public boolean m_8120_(ItemStack stack) {
        return maxStackSize == 1 && maxDamage > 0;
    }

    public int m_6473_() {
        return 0;
    }

    public boolean m_6832_(ItemStack stack, ItemStack repairCandidate) {
        return false;
    }

    // getDescriptionId(stack): "item.<namespace>.<path>" from the item's registry id
    public String m_5671_(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        // An unregistered item gets plain "item" here, while Minecraft's id builder gives
        // "item.unregistered_sadface".
        return id == null ? "item" : "item." + id.toString().replace(':', '.').replace('/', '.');
    }

    // Forge's per-slot attribute modifiers of the item: none by default
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return ImmutableMultimap.of();
    }

    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // Always false in this stub; Forge's default asks the enchantment's category whether it
        // can enchant the item.
        return false;
    }

    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_();
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;

        public Properties() {
        }

        // stacksTo
        public Item.Properties m_41487_(int size) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            this.maxStackSize = size;
            return this;
        }

        // durability: a damageable item stacks to 1
        public Item.Properties m_41503_(int durability) {
            this.maxDamage = durability;
            this.maxStackSize = 1;
            return this;
        }

        public Item.Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }
}
