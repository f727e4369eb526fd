package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.init.ModGameRules;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/**
 * Starts an origins quest when none is running; only one quest can run at a
 * time. Otherwise the player is told why the start was refused.
 */
public class StartOriginsQuestProcedure {
	/**
	 * Uses quest 101 when no quest number is given.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		execute(world, x, y, z, entity, 101);
	}

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, int questNum) {
		if (entity == null)
			return;
		if (world instanceof Level _lvl && _lvl.m_5776_())
			return;
		// Out-of-range quest numbers fall back to quest 101.
		if (questNum < 101 || questNum > 104)
			questNum = 101;
		final int quest = questNum;
		// For example, quest 103 gives 1103, which is passed to SelectOriginsQuestProcedure before
		// the phase becomes COUNTDOWN.
		final int provisionalTarget = 1000 + quest;
		OriginsQuestDebug.log("START click quest=" + quest + " entity=" + entity.m_7755_().getString() + " "
				+ OriginsQuestState.summary());
		// Read the quest toggle game rule from the current world.
		boolean enabled = true;
		// If the world is not a Level or reading the rule throws, quests count as enabled.
		try {
			if (world instanceof Level lvl && lvl.m_46469_() != null)
				enabled = lvl.m_46469_().m_46207_(ModGameRules.ORIGINS_QUESTS_ENABLED);
		} catch (Exception _ignored) {
		}
		if (!enabled) {
			OriginsQuestDebug.log("START path=DISABLED quest=" + quest);
			if (entity instanceof Player _p && !_p.m_9236_().m_5776_())
				_p.m_5661_(Component.m_237115_("msg.jujutsu_origins.quest_disabled"), true);
			if (entity instanceof Player _p)
				_p.m_6915_();
			return;
		}
		// OriginsQuestState is static, so one phase is shared by every player and only the first
		// press while IDLE becomes host.
		if (OriginsQuestState.phase == OriginsQuestState.Phase.IDLE) {
			// Host path: this player starts the countdown.
			OriginsQuestDebug.log("START path=HOST quest=" + quest);
			SelectOriginsQuestProcedure.execute(world, entity, provisionalTarget);
			OriginsQuestState.phase = OriginsQuestState.Phase.COUNTDOWN;
			OriginsQuestState.quest = quest;
			OriginsQuestState.host = entity.m_20148_();
			// The countdown counters are zeroed in both the shared state and the host's data, so
			// values from an earlier run do not carry over.
			OriginsQuestState.cdLeft = 0;
			OriginsQuestState.cdAcc = 0;
			entity.getPersistentData().m_128473_("origins_cd_left");
			entity.getPersistentData().m_128473_("origins_idle_acc");
			// The in-quest marker is cleared here, not set.
			entity.getPersistentData().m_128473_("jujutsu_origins_in_quest");
			if (entity instanceof Player _p && world instanceof Level _lvl) {
				if (!_lvl.m_5776_())
					_lvl.m_6263_(null, _p.m_20185_(), _p.m_20186_(), _p.m_20189_(),
							SoundEvents.f_12497_, SoundSource.PLAYERS, 1, 1);
				if (!entity.m_9236_().m_5776_())
					_p.m_5661_(Component.m_237115_("msg.jujutsu_origins.quest_announce"), false);
			}
		} else {
			OriginsQuestDebug.log("START path=BLOCKED quest=" + quest + " " + OriginsQuestState.summary());
			if (entity instanceof Player _p && !_p.m_9236_().m_5776_()) {
				// Only one quest can run at a time; say so, since the GUI
				// closes on this press. A different message is shown while
				// someone else's countdown is running.
				boolean soloNote = OriginsQuestState.phase == OriginsQuestState.Phase.COUNTDOWN
						&& (OriginsQuestState.host == null
								|| !OriginsQuestState.host.equals(entity.m_20148_()));
				_p.m_5661_(Component.m_237115_(soloNote
						? "msg.jujutsu_origins.quest_solo"
						: "msg.jujutsu_origins.quest_yet"), true);
			}
		}
		// Reached by both the host and blocked paths. The disabled path makes the same call before
		// it returns.
		if (entity instanceof Player _p)
			_p.m_6915_();
	}
}
