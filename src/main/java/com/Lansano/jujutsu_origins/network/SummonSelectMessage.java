/*
 * Handles a client request to summon or dismiss one shikigami, running the work on the server
 * thread. The handler checks the sender in turn: a character-number attribute of exactly 12, the
 * required advancements, and no technique already running. It then does one of three things: it
 * dismisses an active summon, it takes the rabbit-escape path that spawns several entities through
 * staggered delayed tasks, or it starts a regular summon by charging cursed energy and writing
 * technique attributes. Each of these paths ends with syncState, which sends the active flags and
 * shikigami count back to the requester as a SummonStateMessage.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.SummonRegistry;

import java.util.function.Supplier;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.PlayanimationProcedure;
import net.mcreator.jujutsukaisen.procedures.SetupAnimationsProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class SummonSelectMessage {

	private final int summonId;
	private final int count;

	/**
	 * Indexed directly by summonId to fill the capability's Technique_Number, so id 0 maps to 3
	 * and id 4 maps to 7; its seven entries line up with the seven rows of REQUIRED_ADVANCEMENTS.
	 */
	private static final int[] TECHNIQUE_NUMBERS =
	{3, 4, 5, 6, 7, 8, 9};

	/**
	 * Advancement ids each summon id needs, read by checkAdvancements; an empty row (id 0) means
	 * no requirement, and id 3 needs all three listed ids at once.
	 */
	private static final String[][] REQUIRED_ADVANCEMENTS =
	{
	{},
	{"jujutsu_kaisen:charactermegumi_2"},
	{"jujutsu_kaisen:charactermegumi_3"},
	{"jujutsu_kaisen:charactermegumi_2", "jujutsu_kaisen:charactermegumi_3", "jujutsu_kaisen:charactermegumi_7"},
	{"jujutsu_kaisen:charactermegumi_4"},
	{"jujutsu_kaisen:charactermegumi_5"},
	{"jujutsu_kaisen:charactermegumi_6"}};

	public SummonSelectMessage(int summonId) {
		this(summonId, 1);
	}

	/**
	 * Count is clamped to at least 1, so a packet carrying 0 or a negative count still asks for
	 * one rabbit; only the rabbit path reads it.
	 */
	public SummonSelectMessage(int summonId, int count) {
		this.summonId = summonId;
		this.count = Math.max(1, count);
	}

	/**
	 * Field order must match encode: summonId first, then count, each written as an int.
	 */
	public static SummonSelectMessage decode(FriendlyByteBuf buf) {
		return new SummonSelectMessage(buf.readInt(), buf.readInt());
	}

	public static void encode(SummonSelectMessage msg, FriendlyByteBuf buf) {
		buf.writeInt(msg.summonId);
		buf.writeInt(msg.count);
	}

	public static void handler(SummonSelectMessage msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		// The checks below are ordered so the rejections that change nothing (unknown id, wrong
		// character number, missing advancements) happen before any attribute or flag is written.
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player == null)
				return;

			SummonRegistry.SummonDef def = SummonRegistry.get(msg.summonId);
			if (def == null)
				return;

			CompoundTag pd = player.getPersistentData();
			// Whether this summon is currently out, read from the player's persistent NBT under
			// the definition's flag name; it decides between dismissing and summoning.
			boolean active = pd.m_128471_(def.flagName);

			AttributeInstance charNum = player.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
			if (charNum == null || charNum.m_22135_() != 12.0) {
				player.m_213846_(
						Component.m_237115_("msg.jujutsu_origins.not_megumi").m_130940_(ChatFormatting.RED));
				return;
			}

			if (!checkAdvancements(player, pd, msg.summonId))
				return;

			// Rabbit escape
			if (msg.summonId == 5 && !active && msg.count > 0) {
				handleRabbitSummon(player, def, pd, msg.count);
				syncState(player);
				return;
			}

			// Block if a cursed technique is in use
			AttributeInstance techNumCheck = player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
			// A non-zero TECHNIQUENUMBER means a technique is in progress; a successful summon
			// below writes its own non-zero number, so repeat requests are refused while that
			// value stays set.
			if (techNumCheck != null && techNumCheck.m_22135_() != 0.0) {
				player.m_213846_(
						Component.m_237115_("msg.jujutsu_origins.technique_in_progress").m_130940_(ChatFormatting.RED));
				return;
			}
			// Toggle off
			if (active) {
				// Dismissal removes only entities that both match this definition and carry this
				// player's UUID tag, clears the flag, and lowers the shikigami count by one, never
				// below 0.
				desummonOwned(player, def);
				pd.m_128379_(def.flagName, false);
				adjustAttr(player, JujutsuKaisenModAttributes.SHIKIGAMIAMOUNT.get(), -1);
				player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 15, 4, false, false));
				player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 20, 0,
						false, false));
				player.m_213846_(Component.m_237110_("msg.jujutsu_origins.dismissed", def.name)
						.m_130940_(ChatFormatting.RED));

				syncState(player);
				return;
			}

			// Shikigami destroyed?
			if (def.isDead(player)) {
				player.m_213846_(
						Component.m_237115_("msg.jujutsu_origins.shikigami_destroyed").m_130940_(ChatFormatting.RED));
				return;
			}

			if (!checkCostAndCooldown(player, def))
				return;

			double currentCount = getShikigamiCount(player);
			// Cost scales with the shikigami already out: cost 30 with 2 active costs 60, and with
			// 0 active the max(1.0, …) keeps it at 30 instead of 0. checkCostAndCooldown has
			// already confirmed the player holds at least this much.
			double effectiveCost = def.cost * Math.max(1.0, currentCount);

			AttributeInstance ceVal = player.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
			if (ceVal != null)
				ceVal.m_22100_(ceVal.m_22135_() - effectiveCost);

			// No entity is spawned here; the technique bookkeeping attributes are reset to 0 and
			// TECHNIQUENUMBER is set to the definition's number.
			setAttr(player, JujutsuKaisenModAttributes.COST.get(), 0);
			setAttr(player, JujutsuKaisenModAttributes.TECHNIQUENUMBER.get(), def.techniqueNumber);
			setAttr(player, JujutsuKaisenModAttributes.TECHNIQUETICK.get(), 0);
			setAttr(player, JujutsuKaisenModAttributes.TECHINQUECHARGE.get(), 0);
			setAttr(player, JujutsuKaisenModAttributes.TECHNIQUEDONE.get(), 0);

			// The capability's technique number comes from TECHNIQUE_NUMBERS rather than
			// def.techniqueNumber and is synced to the client immediately; if the capability is
			// absent this step is skipped.
			player.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.ifPresent(capability -> {
						JujutsuKaisenModVariables.PlayerVariables vars = capability;
						vars.Technique_Number = TECHNIQUE_NUMBERS[msg.summonId];
						vars.syncPlayerVariables(player);
					});
			adjustAttr(player, JujutsuKaisenModAttributes.SHIKIGAMIAMOUNT.get(), 1);
			player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 20, 0,
					false, false));
			player.m_213846_(Component.m_237110_("msg.jujutsu_origins.summoning", def.name)
					.m_130940_(ChatFormatting.GREEN));

			syncState(player);
		});
		// Marked handled at once, before the queued work has run.
		context.setPacketHandled(true);
	}

	/**
	 * Charges for all rabbits up front, sets the summon flag and adds one to the shikigami count
	 * however many rabbits there are, then schedules one spawn per rabbit and a final step that
	 * ends the animation.
	 */
	private static void handleRabbitSummon(ServerPlayer player, SummonRegistry.SummonDef def, CompoundTag pd,
			int rabbitCount) {
		if (!checkCostAndCooldown(player, def))
			return;

		int currentCount = getShikigamiCount(player);
		// Example: cost 10, one shikigami out and 4 rabbits give 10 per rabbit and 40 in total;
		// checkCostAndCooldown only tested the 10, so the total is checked again here.
		double costPerRabbit = def.cost * Math.max(1.0, currentCount);
		double totalCost = costPerRabbit * rabbitCount;

		AttributeInstance ce = player.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());

		if (ce.m_22135_() < totalCost) {
			player.m_213846_(Component.m_237110_("msg.jujutsu_origins.not_enough_ce_rabbits",
					(int) totalCost, rabbitCount).m_130940_(ChatFormatting.RED));
			return;
		}

		ce.m_22100_(ce.m_22135_() - totalCost);

		pd.m_128379_(def.flagName, true);
		adjustAttr(player, JujutsuKaisenModAttributes.SHIKIGAMIAMOUNT.get(), 1);

		// The entity type is looked up under the "jujutsu_kaisen" namespace first and
		// "jujutsukaisen" second; if neither is registered, nothing is spawned and no animation
		// plays.
		ResourceLocation rabbitId = new ResourceLocation("jujutsu_kaisen", "rabbit_escape");
		if (!ForgeRegistries.ENTITY_TYPES.containsKey(rabbitId))
			rabbitId = new ResourceLocation("jujutsukaisen", "rabbit_escape");
		if (!ForgeRegistries.ENTITY_TYPES.containsKey(rabbitId)) return;
		EntityType<?> rabbitType = ForgeRegistries.ENTITY_TYPES.getValue(rabbitId);

		{
			EntityType<?> finalRabbitType = rabbitType;

			// The charactermegumi_5 advancement picks both the animation name and, in
			// spawnOneRabbit, how each rabbit is bound to the player.
			Advancement megumi5Adv = player.f_8924_.m_129889_().m_136041_(
			new ResourceLocation("jujutsu_kaisen", "charactermegumi_5"));
			boolean hasAdv = megumi5Adv != null && player.m_8960_().m_135996_(megumi5Adv).m_8193_();
			String animName = hasAdv ? "rabbit_escape_1" : "rabbit_escape_2";

			// The effect's length grows with the rabbit count: 4 rabbits give 4*2+10 = 18 ticks.
			player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, rabbitCount * 2 + 10, 4, false, false));

			if (player.m_9236_() instanceof ServerLevel sl)
				sl.m_5594_(null, player.m_20183_(),
						ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsu_kaisen", "clap")),
						SoundSource.MASTER, 2, 0.9f);
			// The animation is started locally and also broadcast over every server connection, so
			// other clients receive it too.
			PlayanimationProcedure.execute(player, animName);

			sendAnimationPacket(player, animName);
			// Horizontal motion is cleared, with a slight downward push, while the rabbits are
			// being summoned.
			player.m_20334_(0, -0.1, 0);
			player.f_19864_ = true;

			// Spawns are staggered: with 3 rabbits the delays are 1, 3 and 5, and the closing step
			// runs at 1 + 3*2 = 7, right after the last spawn. Each task first checks m_6084_ on
			// the player and does nothing if that fails.
			for (int i = 0; i < rabbitCount; i++) {
				final int index = i;
				JujutsuKaisenMod.queueServerWork(1 + i * 2, () -> {
					if (!player.m_6084_())
						return;
					spawnOneRabbit(player, finalRabbitType, hasAdv, index);
				});
			}
			JujutsuKaisenMod.queueServerWork(1 + rabbitCount * 2, () -> {
				if (!player.m_6084_())
					return;
				// Keeps the current horizontal motion but zeroes vertical motion, then stops the
				// animation locally and for all clients and applies the 20-tick cooldown effect.
				player.m_20334_(player.m_20184_().f_82479_, 0, player.m_20184_().f_82481_);
				player.f_19864_ = true;
				PlayanimationProcedure.execute(player, "stop");
				sendAnimationPacket(player, "stop");
				player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(),
						20, 0, false, false));
				player.m_213846_(Component.m_237110_("msg.jujutsu_origins.summoning_rabbits", rabbitCount)
						.m_130940_(ChatFormatting.GREEN));
			});
		}

	}

	/**
	 * Places one rabbit within 2 blocks of the player on X and Z, at the player's height, with a
	 * particle burst at the spot.
	 */
	private static void spawnOneRabbit(ServerPlayer player, EntityType<?> rabbitType, boolean hasAdv, int i) {
		// (r - 0.5) * 4 maps a draw r of 0.75 to +1 block and a draw of 0.25 to -1 block.
		double spawnX = player.m_20185_() + (player.m_217043_().m_188500_() - 0.5) * 4;
		double spawnZ = player.m_20189_() + (player.m_217043_().m_188500_() - 0.5) * 4;
		BlockPos spawnPos = BlockPos.m_274561_(spawnX, player.m_20186_(), spawnZ);

		if (player.m_9236_() instanceof ServerLevel sl)
			sl.m_8767_(JujutsuKaisenModParticleTypes.WATERBLACKPARTICLE.get(), spawnX, player.m_20186_() + 1,
					spawnZ, 2, 0.1, 0.1, 0.1, 0);

		// Spawning may return null; in that case the particle still shows but nothing else is
		// done.
		Entity rabbit = rabbitType.m_262496_((ServerLevel) player.m_9236_(), spawnPos, MobSpawnType.MOB_SUMMONED);
		if (rabbit == null)
			return;

		// A random yaw is set with zero pitch and copied into the other rotation fields, so they
		// all agree from the start.
		rabbit.m_146922_(player.m_217043_().m_188501_() * 360F);
		rabbit.m_146926_(0);
		rabbit.f_19859_ = rabbit.m_146908_();
		rabbit.f_19860_ = rabbit.m_146909_();
		if (rabbit instanceof LivingEntity le) {
			le.f_20883_ = rabbit.m_146908_();
			le.f_20885_ = rabbit.m_146908_();
		}

		// With the advancement, a tamable rabbit is bound to the player through m_21828_;
		// otherwise any Mob rabbit receives the player through m_6710_.
		if (hasAdv && rabbit instanceof TamableAnimal tameable)
			tameable.m_21828_(player);
		else if (rabbit instanceof Mob mob)
			mob.m_6710_(player);

		// This owner tag is the string desummonOwned compares against, and it is what lets a later
		// dismissal find and remove these rabbits.
		rabbit.getPersistentData().m_128359_("UUID", player.m_20149_());
	}

	/**
	 * Iterates over every connection the server holds, not only players near the summoner; an
	 * exception on one connection is swallowed so the rest still get the packet.
	 */
	private static void sendAnimationPacket(ServerPlayer player, String animName) {
		if (player.m_9236_() instanceof ServerLevel sl) {
			for (Connection conn : sl.m_7654_()
					.m_129919_().m_184193_()) {
				try {
					JujutsuKaisenMod.PACKET_HANDLER.sendTo(
							new SetupAnimationsProcedure.JujutsuKaisenModAnimationMessage(
							Component.m_237113_(animName), player.m_19879_(), true),
							conn, NetworkDirection.PLAY_TO_CLIENT);
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Checks run in this order: destroyed, cooldown effect, burnout effect, on ground, then
	 * energy; the first failure sends its message and stops. Definition id 6 is the only one
	 * allowed while airborne. Energy uses the same scaled cost as the caller and fails if the
	 * attribute is missing.
	 */
	private static boolean checkCostAndCooldown(ServerPlayer player, SummonRegistry.SummonDef def) {
		if (def.isDead(player)) {
			player.m_213846_(
					Component.m_237115_("msg.jujutsu_origins.shikigami_destroyed").m_130940_(ChatFormatting.RED));
			return false;
		}
		if (player.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())) {
			player.m_213846_(
					Component.m_237115_("msg.jujutsu_origins.cooldown").m_130940_(ChatFormatting.RED));
			return false;
		}
		if (player.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get())) {
			player.m_213846_(
					Component.m_237115_("msg.jujutsu_origins.burnout").m_130940_(ChatFormatting.RED));
			return false;
		}
		if (def.id != 6 && !player.m_20096_()) {
			player.m_213846_(
					Component.m_237115_("msg.jujutsu_origins.not_on_ground").m_130940_(ChatFormatting.RED));
			return false;
		}
		double currentCount = getShikigamiCount(player);
		double effectiveCost = def.cost * Math.max(1.0, currentCount);
		AttributeInstance ce = player.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
		if (ce == null || ce.m_22135_() < effectiveCost) {
			player.m_213846_(Component.m_237110_("msg.jujutsu_origins.not_enough_ce",
					(int) effectiveCost).m_130940_(ChatFormatting.RED));
			return false;
		}
		return true;
	}

	/**
	 * Truncates the attribute value to an int and treats a missing attribute as 0.
	 */
	private static int getShikigamiCount(ServerPlayer player) {
		AttributeInstance att = player.m_21051_(JujutsuKaisenModAttributes.SHIKIGAMIAMOUNT.get());
		return att != null ? (int) att.m_22135_() : 0;
	}

	/**
	 * Ids outside the table pass with no requirement. Each listed advancement must be registered
	 * and completed: an unregistered id fails without a message, while an incomplete one sends
	 * one. Id 3 also fails if the Death_Nue, Death_Toad or Death_GS flag is set in persistent
	 * data.
	 */
	private static boolean checkAdvancements(ServerPlayer player, CompoundTag pd, int summonId) {
		if (summonId < 0 || summonId >= REQUIRED_ADVANCEMENTS.length)
			return true;
		String[] needed = REQUIRED_ADVANCEMENTS[summonId];
		if (needed.length == 0)
			return true;
		for (String advPath : needed) {
			Advancement adv = player.f_8924_.m_129889_()
					.m_136041_(new ResourceLocation(advPath));
			if (adv == null)
				return false;
			if (!player.m_8960_().m_135996_(adv).m_8193_()) {
				player.m_213846_(
						Component.m_237115_("msg.jujutsu_origins.advancement_needed").m_130940_(ChatFormatting.RED));
				return false;
			}
		}
		// Summon 3 also needs Nue, Toad and the Great Serpent alive
		if (summonId == 3) {
			if (pd.m_128471_("Death_Nue") || pd.m_128471_("Death_Toad")) {
				player.m_213846_(
						Component.m_237115_("msg.jujutsu_origins.seitei_nue_toad_dead").m_130940_(ChatFormatting.RED));
				return false;
			}
			if (pd.m_128471_("Death_GS")) {
				player.m_213846_(
						Component.m_237115_("msg.jujutsu_origins.seitei_gs_dead").m_130940_(ChatFormatting.RED));
				return false;
			}
		}
		return true;
	}

	/**
	 * Scans every entity in the player's level and removes each one whose definition matches and
	 * whose "UUID" tag equals the player's string UUID.
	 */
	private static void desummonOwned(ServerPlayer player, SummonRegistry.SummonDef def) {
		String ownerId = player.m_20149_();
		for (Entity e : player.m_284548_().m_8583_()) {
			if (def.matches(e) && ownerId.equals(e.getPersistentData().m_128461_("UUID")))
				e.m_146870_();
		}
	}

	/**
	 * Writes the value only if the player has the attribute; a missing attribute is skipped
	 * silently.
	 */
	private static void setAttr(ServerPlayer player, Attribute attr, double val) {
		AttributeInstance inst = player.m_21051_(attr);
		if (inst != null)
			inst.m_22100_(val);
	}

	/**
	 * Clamped at zero, so dismissing while the count is 0 leaves it at 0 instead of -1.
	 */
	private static void adjustAttr(ServerPlayer player, Attribute attr, double delta) {
		AttributeInstance inst = player.m_21051_(attr);
		if (inst == null)
			return;
		double newVal = inst.m_22135_() + delta;
		if (newVal < 0)
			newVal = 0;
		inst.m_22100_(newVal);
	}

	/**
	 * Sends the active flags and the truncated shikigami count only to this player's own
	 * connection.
	 */
	private static void syncState(ServerPlayer player) {
		AttributeInstance att = player.m_21051_(JujutsuKaisenModAttributes.SHIKIGAMIAMOUNT.get());
		int count = att != null ? (int) att.m_22135_() : 0;
		AddonNetworkHandler.CHANNEL.sendTo(new SummonStateMessage(SummonRegistry.activeFlags(player), count),
				player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
	}
}
