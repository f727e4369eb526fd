// Stand-in for Minecraft's Attributes: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraftforge.registries.ForgeRegistries;

/**
 * Creates and registers each attribute with its default and range when the class first loads, and
 * Minecraft's also has luck and attack knockback, which are absent here.
 */
public class Attributes {
    public static final Attribute f_22276_ = register("generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute f_22277_ = register("generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute f_22278_ = register("generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute f_22279_ = register("generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute f_22280_ = register("generic.flying_speed", 0.4, 0.0, 1024.0);
    public static final Attribute f_22281_ = register("generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute f_22283_ = register("generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final Attribute f_22284_ = register("generic.armor", 0.0, 0.0, 30.0);
    public static final Attribute f_22285_ = register("generic.armor_toughness", 0.0, 0.0, 20.0);

    // A ranged attribute, registered under minecraft:<id>.
    private static Attribute register(String id, double defaultValue, double min, double max) {
        Attribute attribute = new RangedAttribute("attribute.name." + id, defaultValue, min, max);
        ForgeRegistries.ATTRIBUTES.register("minecraft:" + id, attribute);
        return attribute;
    }
}
