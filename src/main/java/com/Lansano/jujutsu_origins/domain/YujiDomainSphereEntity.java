/*
 * Carries no behaviour of its own. Both constructors hand off to DomainEyeEntity, and the message
 * constructor discards its message and uses the registered YUJI_DOMAIN_SPHERE type.
 */
package com.Lansano.jujutsu_origins.domain;

import com.Lansano.jujutsu_origins.init.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PlayMessages;

/** Sphere shell variant of {@link DomainEyeEntity}. */
public class YujiDomainSphereEntity extends DomainEyeEntity {
	public YujiDomainSphereEntity(EntityType<? extends DomainEyeEntity> type, Level level) {
		super(type, level);
	}

	public YujiDomainSphereEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(ModEntities.YUJI_DOMAIN_SPHERE.get(), world);
	}
}
