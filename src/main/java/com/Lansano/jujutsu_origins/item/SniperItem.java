/*
 * Implements a bolt-action sniper rifle. On a server-side use it spawns one gravity-free bullet
 * flagged as a sniper round, triggers the synced shoot animation, plays the shot and bolt sounds,
 * starts the bolt cooldown and uses one point of durability outside creative mode. The item
 * registers as a synced singleton animatable so that triggerAnim, called on the server through
 * playAnim, reaches clients. Clients run an idle loop plus a fire controller that only plays when
 * triggered. The client extension supplies the GeckoLib item renderer and a two-handed arm pose
 * for the main hand.
 */
package com.Lansano.jujutsu_origins.item;

import com.Lansano.jujutsu_origins.client.GunSounds;
import com.Lansano.jujutsu_origins.entity.BulletPistolEntity;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.item.renderer.SniperItemRenderer;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Bolt-action sniper rifle. Each shot is one BulletPistolEntity with the sniper flag set, which
 * gives it the sniper damage, the headshot bonus and the sniper tracer, followed by a long bolt
 * cooldown. Sneaking in first person looks through the scope (SniperScopeClient).
 */
public class SniperItem extends Item implements GeoItem {
	/**
	 * The same 35 ticks Mai Zenin waits between her sniper shots.
	 */
	public static final int BOLT_COOLDOWN = 35; // ticks

	/**
	 * Must match the controller name added in registerControllers, because playAnim addresses that
	 * controller by this string; SHOOT is the trigger key bound to SHOOT_ANIM.
	 */
	public static final String FIRE_CONTROLLER = "fire";
	public static final String SHOOT = "shoot";

	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.sniper.idle");
	/**
	 * Plays once per trigger; afterwards the fire controller's callback returns STOP until the
	 * next trigger.
	 */
	private static final RawAnimation SHOOT_ANIM = RawAnimation.begin().then("animation.sniper.shoot", Animation.LoopType.PLAY_ONCE);

	/**
	 * Holds animation state per stack, keyed by the ids that GeoItem.getOrAssignId hands out in
	 * playAnim.
	 */
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public SniperItem() {
		super(new Item.Properties().m_41487_(1).m_41503_(192));
		// Without this registration, animations triggered on the server would not be sent to
		// clients.
		SingletonGeoAnimatable.registerSyncedAnimatable(this);
	}

	/**
	 * Durability and the animation id change the stack on every shot; false keeps the held sniper
	 * from replaying its equip motion.
	 */
	@Override
	public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
		return false;
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		super.initializeClient(consumer);

		consumer.accept(new IClientItemExtensions() {
			// Created once per extension object and returned for every draw.
			private final BlockEntityWithoutLevelRenderer renderer = new SniperItemRenderer();

			// Two-handed like the rifle: both arms follow the head, the support arm further out.
			private static final HumanoidModel.ArmPose SNIPER_POSE = HumanoidModel.ArmPose.create("SNIPER", true, (model, entity, arm) -> {
				// For the right arm: holding arm yaw -0.2, pitch -π/2 (about -1.571), straight
				// ahead; support arm yaw +0.5, pitch -1.5. Each value adds the head's rotation, so
				// both arms follow the view.
				boolean rightArm = arm == HumanoidArm.RIGHT;
				ModelPart armA = rightArm ? model.f_102811_ : model.f_102812_;
				ModelPart armB = rightArm ? model.f_102812_ : model.f_102811_;
				// Mirrors the yaw offsets, so a left-side arm swings the opposite way.
				float s = (rightArm ? 1F : -1F);
				armA.f_104204_ = -0.2F * s + model.f_102808_.f_104204_;
				armA.f_104203_ = -(float) Math.PI / 2 + model.f_102808_.f_104203_;
				armB.f_104204_ = 0.5F * s + model.f_102808_.f_104204_;
				armB.f_104203_ = -1.5F + model.f_102808_.f_104203_;
			});

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				return this.renderer;
			}

			@Override
			public HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
				// An empty stack falls back to the empty-hand pose.
				if (itemStack.m_41619_())
					return HumanoidModel.ArmPose.EMPTY;
				// Only the main hand gets the two-handed pose; a sniper held in the off hand uses
				// the generic item pose.
				return hand == InteractionHand.MAIN_HAND ? SNIPER_POSE : HumanoidModel.ArmPose.ITEM;
			}
		});
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "idle", 0, state -> state.setAndContinue(IDLE)));
		// Returning STOP means this controller is idle until triggerableAnim receives SHOOT.
		controllers.add(new AnimationController<>(this, FIRE_CONTROLLER, 0, state -> PlayState.STOP)
				.triggerableAnim(SHOOT, SHOOT_ANIM));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	/**
	 * Does nothing unless the holder is in a ServerLevel (MaiZeninEntity calls this for her shots).
	 */
	public void playAnim(LivingEntity holder, ItemStack stack, String trigger) {
		// getOrAssignId needs a ServerLevel, so calls made on the client are ignored.
		if (holder.m_9236_() instanceof ServerLevel level)
			triggerAnim(holder, GeoItem.getOrAssignId(stack, level), FIRE_CONTROLLER, trigger);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// The client only passes; the server spawns the bullet and applies all effects.
		if (level.m_5776_())
			return InteractionResultHolder.m_19090_(stack);

		// no shot while the bolt is being worked
		if (player.m_36335_().m_41519_(this))
			return InteractionResultHolder.m_19100_(stack);

		BulletPistolEntity bullet = new BulletPistolEntity(ModEntities.BULLET_PISTOL.get(), player, level);
		bullet.m_36781_(0);
		bullet.setCeBullet(false);
		// The sniper flag is what BulletPistolEntity reads for the sniper damage and headshots.
		bullet.setSniper(true);
		// The level of that enchantment on the stack becomes the bullet's power level; it is 0
		// when the stack lacks it.
		bullet.setPowerLevel(stack.getEnchantmentLevel(Enchantments.f_44988_));
		// With gravity off, the bullet flies in a straight line along the aim.
		bullet.m_20242_(true);
		// Mai Zenin's sniper speed and spread (7.0 / 0.2); crouching almost removes the spread.
		bullet.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 7.0F,
				player.m_6144_() ? 0.02F : 0.2F);
		level.m_7967_(bullet);

		playAnim(player, stack, SHOOT);
		GunSounds.shot(level, player, 1.0);
		// bolt click
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12011_, SoundSource.PLAYERS, 0.6F, 1.6F);
		// 35 ticks is 1.75 seconds at 20 ticks per second; the check above fails every use until
		// it ends.
		player.m_36335_().m_41524_(this, BOLT_COOLDOWN);

		// In survival each shot costs 1 of the 192 durability; when the stack breaks, the break
		// event is sent for the slot of the hand used.
		if (!player.m_150110_().f_35937_)
			stack.m_41622_(1, player, p -> p.m_21166_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND));

		// On this path the level is always server-side, so this is the server form of the sided
		// success result.
		return InteractionResultHolder.m_19092_(stack, level.m_5776_());
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.m_237113_("\u00a77Bolt-action, one round per shot."));
		tooltip.add(Component.m_237113_("\u00a77Sneak to look through the scope."));
	}

	@Override
	public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
		// Three named enchantments are allowed on top of the defaults; the third is the one read
		// as the bullet's power level.
		return enchantment == Enchantments.f_44986_ || enchantment == Enchantments.f_44962_
				|| enchantment == Enchantments.f_44988_
				|| super.canApplyAtEnchantingTable(stack, enchantment);
	}

	@Override
	public boolean m_8120_(ItemStack stack) {
		return true;
	}

	@Override
	public int m_6473_() {
		// Enchantability of 5, used by the enchanting table when it rolls enchantments.
		return 5;
	}

	@Override
	public boolean m_6832_(ItemStack old, ItemStack current) {
		return false;
	}
}
