// Stand-in for Minecraft's Enchantments: only the members this mod calls.
package net.minecraft.world.item.enchantment;

// f_44988_ is the power enchantment (the guns read a bullet's power from it); the others show no name.
public class Enchantments {
    public static final Enchantment f_44962_ = new Enchantment("minecraft:enchantment_44962") { };
    public static final Enchantment f_44986_ = new Enchantment("minecraft:enchantment_44986") { };
    public static final Enchantment f_44988_ = new Enchantment("minecraft:power") { };
}
