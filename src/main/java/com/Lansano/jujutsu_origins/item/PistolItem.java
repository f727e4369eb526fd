/*
 * Pistol item animated through GeckoLib and fired on the server. Using it spawns a
 * BulletPistolEntity aimed along the player's view, triggers the one-shot shoot animation, plays a
 * shot sound, starts a 10-tick cooldown and wears the stack by one point. Animation playback goes
 * through playAnim, which needs a ServerLevel and a stack id from GeoItem.getOrAssignId; the
 * registerSyncedAnimatable call in the constructor is what lets those server triggers reach
 * clients. Client rendering and the one-armed aiming pose are supplied through initializeClient.
 */
package com.Lansano.jujutsu_origins.item;

import com.Lansano.jujutsu_origins.client.GunSounds;
import com.Lansano.jujutsu_origins.entity.BulletPistolEntity;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.item.renderer.PistolItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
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

public class PistolItem extends Item implements GeoItem {
	/**
	 * Controller and trigger names must match those given to triggerableAnim in
	 * registerControllers; playAnim callers pass SHOOT_TRIGGER or RELOAD_TRIGGER as the trigger.
	 */
	public static final String FIRE_CONTROLLER = "fire";
	public static final String SHOOT_TRIGGER = "shoot";
	public static final String RELOAD_TRIGGER = "reload";

	/**
	 * These strings name animations in the pistol's GeckoLib animation data; IDLE loops forever,
	 * while SHOOT and RELOAD play once and stop.
	 */
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.pistol.idle");
	private static final RawAnimation SHOOT = RawAnimation.begin().then("animation.pistol.shoot", Animation.LoopType.PLAY_ONCE);
	private static final RawAnimation RELOAD = RawAnimation.begin().then("animation.pistol.reload", Animation.LoopType.PLAY_ONCE);

	/**
	 * Per-item cache in which GeckoLib keeps animation state; handed back by
	 * getAnimatableInstanceCache.
	 */
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public PistolItem() {
		// Stacks to one and gets 256 durability points, and each counted shot below costs one
		// point.
		super(new Item.Properties().m_41487_(1).m_41503_(256));
		// Needed so that triggerAnim calls made in playAnim are synced from the server to the
		// clients holding this item.
		SingletonGeoAnimatable.registerSyncedAnimatable(this);
	}

	@Override
	public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
		// Returning false stops the hand from replaying the equip motion whenever the stack's tag
		// changes, which happens on shots through damage and the GeckoLib id.
		return false;
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		super.initializeClient(consumer);

		consumer.accept(new IClientItemExtensions() {
			// One renderer is created per extension object and reused for every draw.
			private final BlockEntityWithoutLevelRenderer renderer = new PistolItemRenderer();

			// The second argument, false, marks the pose one-handed. The lambda points the holding
			// arm forward by setting its f_104203_ to -π/2 plus the f_102808_ part's value, so the
			// arm follows that part's pitch, adds a ±0.08 f_104204_ offset mirrored per side, and
			// zeroes f_104205_.
			private static final HumanoidModel.ArmPose PISTOL_POSE = HumanoidModel.ArmPose.create("PISTOL", false, (model, entity, arm) -> {
				boolean rightArm = arm == HumanoidArm.RIGHT;
				ModelPart armA = rightArm ? model.f_102811_ : model.f_102812_;
				armA.f_104203_ = -(float) Math.PI / 2 + model.f_102808_.f_104203_;
				armA.f_104204_ = (rightArm ? -0.08F : 0.08F) + model.f_102808_.f_104204_;
				armA.f_104205_ = 0;
			});

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				return this.renderer;
			}

			@Override
			public HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
				// Empty stacks fall back to the vanilla EMPTY pose; a held pistol in either hand
				// gets PISTOL_POSE.
				return itemStack.m_41619_() ? HumanoidModel.ArmPose.EMPTY : PISTOL_POSE;
			}
		});
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// The idle controller re-sets IDLE every tick via setAndContinue, so the loop never ends;
		// 0 transition ticks means no blending.
		controllers.add(new AnimationController<>(this, "idle", 0, state -> state.setAndContinue(IDLE)));
		// This handler always returns STOP, so the controller plays nothing by itself and runs
		// only animations started by name through triggerAnim.
		controllers.add(new AnimationController<>(this, FIRE_CONTROLLER, 0, state -> PlayState.STOP)
				.triggerableAnim(SHOOT_TRIGGER, SHOOT)
				.triggerableAnim(RELOAD_TRIGGER, RELOAD));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	public void playAnim(LivingEntity holder, ItemStack stack, String trigger) {
		// Only a ServerLevel can assign the stack's GeckoLib id and broadcast the trigger, so
		// calls made on the client do nothing.
		if (holder.m_9236_() instanceof ServerLevel level)
			triggerAnim(holder, GeoItem.getOrAssignId(stack, level), FIRE_CONTROLLER, trigger);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// The client returns pass here; the bullet, sound, cooldown and damage all happen once, on
		// the server.
		if (level.m_5776_())
			return InteractionResultHolder.m_19090_(stack);

		// While the cooldown set below is running, use is refused and nothing is spawned.
		if (player.m_36335_().m_41519_(this))
			return InteractionResultHolder.m_19100_(stack);

		BulletPistolEntity bullet = new BulletPistolEntity(ModEntities.BULLET_PISTOL.get(), player, level);
		bullet.m_36781_(0);
		bullet.setCeBullet(false);
		// The level of Enchantments.f_44988_ on this stack, 0 if it has none, becomes the bullet's
		// power level.
		bullet.setPowerLevel(stack.getEnchantmentLevel(Enchantments.f_44988_));
		bullet.m_20242_(true);
		// Launched from the player's view angles at speed 4.5 with spread 0.15, a tighter spread
		// than either rifle setting.
		bullet.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 4.5F, 0.15F);
		level.m_7967_(bullet);

		playAnim(player, stack, SHOOT_TRIGGER);
		GunSounds.shot(level, player, 0.8);
		// A 10-tick gate between shots; at 20 ticks a second this caps firing at two shots per
		// second.
		player.m_36335_().m_41524_(this, 10);

		// The stack loses one durability only when the player's f_35937_ ability flag is clear;
		// the callback reports the break for the slot matching the hand used.
		if (!player.m_150110_().f_35937_)
			stack.m_41622_(1, player, p -> p.m_21166_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND));

		return InteractionResultHolder.m_19092_(stack, level.m_5776_());
	}

	@Override
	public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
		// The table accepts these three enchantments in addition to whatever the base Item allows.
		return enchantment == Enchantments.f_44986_ || enchantment == Enchantments.f_44962_
				|| enchantment == Enchantments.f_44988_
				|| super.canApplyAtEnchantingTable(stack, enchantment);
	}

	@Override
	public boolean m_8120_(ItemStack stack) {
		return true;
	}

	@Override
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.CROSSBOW;
	}

	@Override
	public int m_6473_() {
		return 5;
	}

	@Override
	public boolean m_6832_(ItemStack old, ItemStack current) {
		return false;
	}
}
