/*
 * Adds no behaviour of its own. Both constructors defer to DomainEyeEntity, and the message
 * constructor ignores its message and uses the registered URAUME_ICE type.
 */
package com.Lansano.jujutsu_origins.domain;

import com.Lansano.jujutsu_origins.init.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PlayMessages;

/** Ice shell variant of {@link DomainEyeEntity}. */
public class UraumeIceEntity extends DomainEyeEntity {
	public UraumeIceEntity(EntityType<? extends DomainEyeEntity> type, Level level) {
		super(type, level);
	}

	public UraumeIceEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(ModEntities.URAUME_ICE.get(), world);
	}
}
