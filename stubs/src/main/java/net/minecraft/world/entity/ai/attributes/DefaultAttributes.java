// Stand-in for Minecraft's DefaultAttributes: the attribute suppliers of entity types, as the launcher collects them.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    // Filled by EntityAttributeCreationEvent: the launcher passes this map to the event.
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    // Filled by EntityAttributeModificationEvent: extra attributes (with base values) per type.
    public static final Map<EntityType<?>, Map<Attribute, Double>> ADDED = new HashMap<>();

    // The supplier registered for the type (players get the plain player one), plus the attributes added to it.
    public static AttributeSupplier supplierFor(EntityType<?> type, LivingEntity entity) {
        AttributeSupplier base = SUPPLIERS.get(type);
        if (base == null) {
            base = entity instanceof Player ? Player.defaultPlayerAttributes() : LivingEntity.m_21183_().m_22265_();
        }
        Map<Attribute, Double> added = ADDED.get(type);
        if (added == null || added.isEmpty()) return base;
        Map<Attribute, Double> merged = new LinkedHashMap<>(base.values);
        merged.putAll(added);
        return new AttributeSupplier(merged);
    }

    public static void add(EntityType<?> type, Attribute attribute, double value) {
        ADDED.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(attribute, value);
    }
}
