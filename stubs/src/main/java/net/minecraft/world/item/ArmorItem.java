// Stand-in for Minecraft's ArmorItem: only the members this mod calls.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    protected final ArmorMaterial material;
    protected final ArmorItem.Type type;

    // The durability comes from the material for this armour piece.
    public ArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties) {
        super(properties.m_41503_(material.m_266425_(type)));
        this.material = material;
        this.type = type;
    }

    // The slot this piece is worn in (used by Mob.m_147233_).
    public net.minecraft.world.entity.EquipmentSlot equipmentSlot() {
        return switch (type) {
            case HELMET -> net.minecraft.world.entity.EquipmentSlot.HEAD;
            case CHESTPLATE -> net.minecraft.world.entity.EquipmentSlot.CHEST;
            case LEGGINGS -> net.minecraft.world.entity.EquipmentSlot.LEGS;
            case BOOTS -> net.minecraft.world.entity.EquipmentSlot.FEET;
        };
    }

    public enum Type {
        HELMET, CHESTPLATE, LEGGINGS, BOOTS
    }
}
