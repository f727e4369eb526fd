// Stand-in for Forge's EntityAttributeCreationEvent: collects the attribute suppliers of new entity types.
package net.minecraftforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> map;

    /** Fills the suppliers living entities are made with. */
    public EntityAttributeCreationEvent() {
        // This stub writes straight into DefaultAttributes.SUPPLIERS, whereas Forge fires the
        // event with a separate map of its own that it reads beside the vanilla suppliers.
        this(DefaultAttributes.SUPPLIERS);
    }

    public EntityAttributeCreationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> map) {
        this.map = map;
    }

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        if (this.map.put(entity, map) != null) {
            throw new IllegalStateException("Duplicate DefaultAttributes entry: " + entity);
        }
    }
}
