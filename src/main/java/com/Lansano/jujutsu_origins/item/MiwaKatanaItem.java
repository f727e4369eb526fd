/*
 * Defines a GeckoLib-animated katana item whose main-hand attack modifiers are built once and
 * handed out by slot. On the client one MiwaKatanaItemRenderer is attached per extension. The
 * transformType field is the only state linking drawing and animation: whichever display context
 * was stored last decides, on the next animation pass, whether the idle loop runs. As the item is
 * a single shared animatable, every stack reads that one field.
 */
package com.Lansano.jujutsu_origins.item;

import com.Lansano.jujutsu_origins.item.renderer.MiwaKatanaItemRenderer;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Miwa Kasumi's katana, drawn through its GeckoLib model. In the main hand it hits like an iron
 * sword. MiwaKatanaItemRenderer reports the display context of every draw through
 * getTransformType, and the idle animation plays only in first person.
 */
public class MiwaKatanaItem extends Item implements GeoItem {
	/**
	 * thenLoop repeats this clip for as long as the controller keeps returning it.
	 */
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.miwa_katana.idle");

	/**
	 * Fixed UUIDs keep the modifiers identical on every call; the two differ only in their last
	 * digit.
	 */
	private static final UUID DAMAGE_ID = UUID.fromString("6f1d2a3c-5b7e-4c1a-9d2e-3a4b5c6d7e81");
	private static final UUID SPEED_ID = UUID.fromString("6f1d2a3c-5b7e-4c1a-9d2e-3a4b5c6d7e82");

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Built once in the constructor and shared by every stack; the immutable map cannot be changed
	 * by callers.
	 */
	private final Multimap<Attribute, AttributeModifier> mainHandModifiers;

	/**
	 * Display context of the last draw; null until the katana has been drawn once.
	 */
	public ItemDisplayContext transformType;

	public MiwaKatanaItem() {
		super(new Item.Properties().m_41487_(1));
		// Registered as a synced singleton animatable so its animations can be driven per stack.
		SingletonGeoAnimatable.registerSyncedAnimatable(this);
		// +5 damage and -2.4 speed, the iron sword's values.
		this.mainHandModifiers = ImmutableMultimap.<Attribute, AttributeModifier>builder()
				.put(Attributes.f_22281_, new AttributeModifier(DAMAGE_ID, "Katana damage", 5.0, AttributeModifier.Operation.ADDITION))
				.put(Attributes.f_22283_, new AttributeModifier(SPEED_ID, "Katana speed", -2.4, AttributeModifier.Operation.ADDITION))
				.build();
	}

	/**
	 * Despite its name this is a setter: it stores the context for the idle controller to read.
	 */
	public void getTransformType(ItemDisplayContext type) {
		this.transformType = type;
	}

	/**
	 * True only for the two first-person contexts; a null transformType (never drawn) gives false.
	 */
	private boolean firstPerson() {
		return transformType == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
				|| transformType == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
	}

	@Override
	public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
		// Only the main hand gets the katana stats; any other slot falls back to the default Item
		// modifiers.
		return slot == EquipmentSlot.MAINHAND ? mainHandModifiers : super.getAttributeModifiers(slot, stack);
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		super.initializeClient(consumer);

		consumer.accept(new IClientItemExtensions() {
			// One renderer per extension, created when initializeClient runs.
			private final BlockEntityWithoutLevelRenderer renderer = new MiwaKatanaItemRenderer();

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				return this.renderer;
			}
		});
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// With a transition of 0 the idle starts and stops at once whenever firstPerson() changes;
		// any non-first-person context returns STOP.
		controllers.add(new AnimationController<>(this, "idle", 0,
				state -> firstPerson() ? state.setAndContinue(IDLE) : PlayState.STOP));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		// The cache made at construction, where GeckoLib keeps this item's animation state.
		return this.cache;
	}
}
