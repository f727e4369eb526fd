// Stand-in for Forge's EntityAttributeModificationEvent: adds attributes to existing entity types (the launcher fires it).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute, double value) {
        // The attribute goes straight to DefaultAttributes here; Forge's event collects it in a
        // builder per entity type and merges those builders into the suppliers after the event.
        DefaultAttributes.add(entityType, attribute, value);
    }

    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        add(entityType, attribute, attribute.defaultValue());
    }
}
