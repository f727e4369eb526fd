/*
 * Rifle counterpart of the pistol that fires the same BulletPistolEntity flagged as a rifle shot,
 * faster and with a spread that depends on crouching. The clip count lives in the stack's tag
 * under AMMO_TAG through getAmmo and setAmmo; use reads it, fires, then writes it back or refills
 * it, and the tooltip reads the same value. A cooldown gates every shot, and the emptying shot
 * picks the shoot_last trigger and the longer reload gate. Animations sync from the server through
 * playAnim, and initializeClient supplies the renderer and a two-handed main-hand pose.
 */
package com.Lansano.jujutsu_origins.item;

import com.Lansano.jujutsu_origins.client.GunSounds;
import com.Lansano.jujutsu_origins.entity.BulletPistolEntity;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.item.renderer.RifleItemRenderer;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.nbt.CompoundTag;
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
 * Semi-auto rifle with an 8-round clip stored in the stack's tag. Each shot
 * uses one round; the shot that empties the clip plays the shoot_last
 * animation and refills the clip behind a longer reload cooldown.
 */
public class RifleItem extends Item implements GeoItem {
	/**
	 * MAX_AMMO is both the clip size and the count assumed for stacks that have never stored one.
	 */
	public static final int MAX_AMMO = 8;
	/**
	 * Gap between shots within a clip: 7 ticks is 0.35 s, a little under three shots a second.
	 */
	public static final int FIRE_COOLDOWN = 7;   // ticks
	public static final int RELOAD_COOLDOWN = 42; // ticks (~2.1 s clip change)

	private static final String AMMO_TAG = "Ammo";

	/**
	 * SHOOT and SHOOT_LAST must match the triggerableAnim keys registered on the controller named
	 * by FIRE_CONTROLLER.
	 */
	public static final String FIRE_CONTROLLER = "fire";
	public static final String SHOOT = "shoot";
	public static final String SHOOT_LAST = "shoot_last";

	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.zenin_rifle.idle");
	private static final RawAnimation SHOOT_ANIM = RawAnimation.begin().then("animation.zenin_rifle.shoot", Animation.LoopType.PLAY_ONCE);
	private static final RawAnimation SHOOT_LAST_ANIM = RawAnimation.begin()
			.then("animation.zenin_rifle.shoot_last", Animation.LoopType.PLAY_ONCE);

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public RifleItem() {
		// 384 durability points, spent one per counted shot, equal 48 full 8-round clips.
		super(new Item.Properties().m_41487_(1).m_41503_(384));
		SingletonGeoAnimatable.registerSyncedAnimatable(this);
	}

	public static int getAmmo(ItemStack stack) {
		// A missing tag or a missing key both read as a full clip, so a new rifle shows and fires
		// 8 rounds before anything is written.
		CompoundTag tag = stack.m_41783_();
		return tag != null && tag.m_128441_(AMMO_TAG) ? tag.m_128451_(AMMO_TAG) : MAX_AMMO;
	}

	private static void setAmmo(ItemStack stack, int ammo) {
		// Creates the stack's tag if it is absent, so the first shot turns an untagged stack into
		// a tagged one.
		stack.m_41784_().m_128405_(AMMO_TAG, ammo);
	}

	@Override
	public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
		// Ammo, damage and the GeckoLib id rewrite the stack tag on shots; false keeps those
		// changes from replaying the equip motion.
		return false;
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		super.initializeClient(consumer);

		consumer.accept(new IClientItemExtensions() {
			private final BlockEntityWithoutLevelRenderer renderer = new RifleItemRenderer();

			// true marks the pose two-handed. The holding arm aims forward along the f_102808_
			// part's pitch with a -0.3 turn, while the other arm is set to -1.5 plus that pitch
			// and turned 0.6 toward the opposite side; s flips both turns for a left-handed hold.
			private static final HumanoidModel.ArmPose RIFLE_POSE = HumanoidModel.ArmPose.create("ZENIN_RIFLE", true, (model, entity, arm) -> {
				boolean rightArm = arm == HumanoidArm.RIGHT;
				ModelPart armA = rightArm ? model.f_102811_ : model.f_102812_;
				ModelPart armB = rightArm ? model.f_102812_ : model.f_102811_;
				float s = (rightArm ? 1F : -1F);
				armA.f_104204_ = -0.3F * s + model.f_102808_.f_104204_;
				armA.f_104203_ = -(float) Math.PI / 2 + model.f_102808_.f_104203_;
				armB.f_104204_ = 0.6F * s + model.f_102808_.f_104204_;
				armB.f_104203_ = -1.5F + model.f_102808_.f_104203_;
			});

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				return this.renderer;
			}

			@Override
			public HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
				if (itemStack.m_41619_())
					return HumanoidModel.ArmPose.EMPTY;
				// Only the main hand gets the rifle pose; a rifle in the off hand uses the vanilla
				// ITEM pose.
				return hand == InteractionHand.MAIN_HAND ? RIFLE_POSE : HumanoidModel.ArmPose.ITEM;
			}
		});
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "idle", 0, state -> state.setAndContinue(IDLE)));
		// The handler returns STOP every tick, so the fire controller stays idle until a trigger
		// starts SHOOT_ANIM or SHOOT_LAST_ANIM.
		controllers.add(new AnimationController<>(this, FIRE_CONTROLLER, 0, state -> PlayState.STOP)
				.triggerableAnim(SHOOT, SHOOT_ANIM)
				.triggerableAnim(SHOOT_LAST, SHOOT_LAST_ANIM));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	public void playAnim(LivingEntity holder, ItemStack stack, String trigger) {
		// A ServerLevel is needed both to assign the stack id and to send the trigger; on the
		// client this does nothing.
		if (holder.m_9236_() instanceof ServerLevel level)
			triggerAnim(holder, GeoItem.getOrAssignId(stack, level), FIRE_CONTROLLER, trigger);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// The client returns early, so ammo is read and written only on the server's copy of the
		// stack.
		if (level.m_5776_())
			return InteractionResultHolder.m_19090_(stack);

		// ignore taps while the fire or reload cooldown is active
		if (player.m_36335_().m_41519_(this))
			return InteractionResultHolder.m_19100_(stack);

		int ammo = getAmmo(stack);
		if (ammo <= 0)
			ammo = MAX_AMMO; // safety: never get stuck with an unfireable gun

		BulletPistolEntity bullet = new BulletPistolEntity(ModEntities.BULLET_PISTOL.get(), player, level);
		bullet.m_36781_(0);
		bullet.setCeBullet(false);
		// setRifle(true) sets this bullet apart from the pistol's; power comes from the f_44988_
		// level, 0 if unenchanted.
		bullet.setRifle(true);
		bullet.setPowerLevel(stack.getEnchantmentLevel(Enchantments.f_44988_));
		bullet.m_20242_(true);
		// faster than the pistol; crouching lowers the spread
		bullet.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 5.5F,
				player.m_6144_() ? 0.3F : 1.1F);
		level.m_7967_(bullet);

		// Trace from a full clip: 8 becomes 7, lastShot is false, the tag stores 7 and the bar
		// shows Rounds: 7/8; on the eighth shot 1 becomes 0, lastShot is true and the clip refills
		// to 8.
		ammo--;
		boolean lastShot = ammo <= 0;
		playAnim(player, stack, lastShot ? SHOOT_LAST : SHOOT);
		GunSounds.shot(level, player, 0.9);

		if (lastShot) {
			// last round: play the empty click and reload sounds, then refill the clip
			level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_144243_, SoundSource.PLAYERS, 1.4F, 2.0F);
			level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_12011_, SoundSource.PLAYERS, 0.7F, 1.4F);
			// The refill happens at the moment of the last shot; RELOAD_COOLDOWN, 42 ticks or 2.1
			// s, is what delays the next round, not any timed reload step.
			setAmmo(stack, MAX_AMMO);
			player.m_36335_().m_41524_(this, RELOAD_COOLDOWN);
			// The second argument, true, sends the text to the action bar rather than chat; the
			// round counter below works the same way.
			player.m_5661_(Component.m_237113_("\u00a77Reloading..."), true);
		} else {
			setAmmo(stack, ammo);
			player.m_36335_().m_41524_(this, FIRE_COOLDOWN);
			player.m_5661_(Component.m_237113_("\u00a77Rounds: \u00a7f" + ammo + "\u00a77/" + MAX_AMMO), true);
		}

		// Durability drops by one per shot unless the player's f_35937_ flag is set, and the break
		// callback targets the slot of the hand that fired.
		if (!player.m_150110_().f_35937_)
			stack.m_41622_(1, player, p -> p.m_21166_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND));

		return InteractionResultHolder.m_19092_(stack, level.m_5776_());
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		// The clip size in these lines is fixed text, while the count line reads the live tag
		// value, for example 3/8 after five shots.
		tooltip.add(Component.m_237113_("\u00a77Semi-auto, 8-round clip."));
		tooltip.add(Component.m_237113_("\u00a77Crouch for a steadier aim."));
		tooltip.add(Component.m_237113_("\u00a78Rounds: " + getAmmo(stack) + "/" + MAX_AMMO));
	}

	@Override
	public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
		// Same three extra table enchantments as the pistol, on top of those the base Item allows.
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
		return 5;
	}

	@Override
	public boolean m_6832_(ItemStack old, ItemStack current) {
		return false;
	}
}
