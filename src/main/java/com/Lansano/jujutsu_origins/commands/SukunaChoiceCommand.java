/*
 * Registers /sukuna_choice. With one word argument, it passes that word to
 * SukunaPossessionHandler, but only for vessel players and only when one of three pending flags is
 * set in their persistent data. With no argument it prints usage lines.
 */
package com.Lansano.jujutsu_origins.commands;

import com.Lansano.jujutsu_origins.handler.SukunaPossessionHandler;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sukuna possession choice command.
 *
 * /sukuna_choice  (no args)  -> prints usage
 * /sukuna_choice pact | refuse | give_full_control  (in domain)
 * /sukuna_choice challenge | teach                  (5+ fingers, in domain)
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SukunaChoiceCommand {
	private SukunaChoiceCommand() {}

	@SubscribeEvent
	public static void register(RegisterCommandsEvent event) {
		CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

		d.register(Commands.m_82127_("sukuna_choice")
			// route the choice to whichever prompt is pending
			.then(Commands.m_82129_("choice", StringArgumentType.word())
				.executes(ctx -> {
					ServerPlayer p = ctx.getSource().m_81375_();
					// word() accepts a single unquoted token; it is not checked against the listed
					// choices here, so any word reaches the handler.
					String c = StringArgumentType.getString(ctx, "choice");
					// Non-vessels get a message and result 0; everyone else gets 1, even when
					// nothing is pending.
					if (!SukunaPossessionHandler.isVessel(p)) {
						p.m_213846_(Component.m_237113_("Only Yuji can make choices here."));
						return 0;
					}
					// The flags are checked in a fixed order: stuck, then domain, then
					// five-finger. If several are set, only the first is handled. The first two
					// route to makeChoice, the third to makeEncounterChoice.
					if (p.getPersistentData().m_128471_("jujutsu_origins:sukuna_stuck_choice_pending")) {
						SukunaPossessionHandler.makeChoice(p, c);
					} else if (p.getPersistentData().m_128471_("jujutsu_origins:sukuna_domain_choice_pending")) {
						SukunaPossessionHandler.makeChoice(p, c);
					} else if (p.getPersistentData().m_128471_("jujutsu_origins:sukuna_5f_choice_pending")) {
						SukunaPossessionHandler.makeEncounterChoice(p, c);
					} else {
						p.m_213846_(Component.m_237113_("There is no choice pending. Right-click Sukuna first."));
					}
					return 1;
				}))
			// no-arg: print usage
			.executes(ctx -> {
				ServerPlayer p = ctx.getSource().m_81375_();
				p.m_213846_(Component.m_237113_("/sukuna_choice pact | refuse | give_full_control (in domain)"));
				p.m_213846_(Component.m_237113_("/sukuna_choice challenge | teach (5+ fingers, in domain)"));
				return 1;
			}));
	}
}
