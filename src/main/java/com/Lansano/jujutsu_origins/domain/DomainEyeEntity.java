/*
 * Decorative GeckoLib entity placed for a domain that discards itself on the server once its owner
 * lacks the DOMAINEXPANTION effect. spawn links the two: it writes the owner's UUID string under
 * UUID on the eye and the eye's under dabura_domaineye on the owner, then adds the eye to the
 * level. Every server tick resolves the owner again from that stored string.
 */
package com.Lansano.jujutsu_origins.domain;

import com.Lansano.jujutsu_origins.init.ModEntities;

import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DomainEyeEntity extends Entity implements GeoEntity {

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public DomainEyeEntity(EntityType<? extends DomainEyeEntity> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.f_19811_ = true;
	}

	/**
	 * Built from a spawn packet, it delegates to the main constructor with ModEntities.DOMAIN_EYE
	 * as the type.
	 */
	public DomainEyeEntity(PlayMessages.SpawnEntity packet, Level level) {
		this(ModEntities.DOMAIN_EYE.get(), level);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_()) return;
		// Persist only while the owner is still in domain.
		Entity owner = null;
		try {
			// The cast holds because client levels returned above. An absent or malformed id makes
			// the lookup throw, which is caught and leaves owner null.
			owner = ((ServerLevel) this.m_9236_()).m_8791_(UUID.fromString(this.getPersistentData().m_128461_("UUID")));
		} catch (Exception ignored) {}
		// An owner that is not loaded, is not living or has lost the effect discards the eye on
		// that same tick.
		if (!(owner instanceof LivingEntity le) || !le.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get())) {
			this.m_146870_();
		}
	}

	/**
	 * Both UUID links are written before the eye is added to the level, so its first server tick
	 * can already find the owner.
	 */
	public static DomainEyeEntity spawn(ServerLevel level, double x, double y, double z, float yaw, LivingEntity owner) {
		DomainEyeEntity eye = new DomainEyeEntity(ModEntities.DOMAIN_EYE.get(), level);
		eye.m_7678_(x, y, z, yaw, 0);
		eye.getPersistentData().m_128359_("UUID", owner.m_20149_());
		owner.getPersistentData().m_128359_("dabura_domaineye", eye.m_20149_());
		level.m_7967_(eye);
		return eye;
	}

	@Override
	public boolean m_6087_() { return false; }

	@Override
	public boolean m_6094_() { return false; }

	@Override
	public boolean m_6783_(double distance) { return true; }

	/**
	 * No synced data and no extra saved fields. The owner link lives only in Forge persistent
	 * data.
	 */
	@Override
	protected void m_8097_() {}

	@Override
	protected void m_7378_(CompoundTag tag) {}

	@Override
	protected void m_7380_(CompoundTag tag) {}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		// Uses Forge's spawn packet, which carries the PlayMessages data that the packet
		// constructor above receives.
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// A single controller named main, with no transition time, plays spawn once and then loops
		// idle.
		controllers.add(new AnimationController<>(this, "main", 0, state -> state.setAndContinue(
				RawAnimation.begin().thenPlay("spawn").thenLoop("idle")
		)));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
