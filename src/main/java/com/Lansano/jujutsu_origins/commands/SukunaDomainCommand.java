/*
 * Holds a ResourceKey naming the jujutsu_origins:sukuna_innate_domain level; its register method
 * takes a dispatcher but adds nothing.
 */
package com.Lansano.jujutsu_origins.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Holds the key of the sukuna_innate_domain dimension. Registers no commands.
 */
public final class SukunaDomainCommand {
	/**
	 * Built once when the class loads, pairing the dimension registry with the
	 * sukuna_innate_domain location.
	 */
	public static final ResourceKey<Level> DOMAIN_KEY =
		ResourceKey.m_135785_(Registries.f_256858_,
			new ResourceLocation("jujutsu_origins", "sukuna_innate_domain"));

	private SukunaDomainCommand() {}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
	}
}
