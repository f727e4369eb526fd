// Stand-in for Minecraft's Commands: the server's command dispatcher and the way a command line is run.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // The game's own /worldborder, as far as the mod runs it: "center <x> <z>" and "set <size>" on the overworld's
        // border, as the game's command does.
        dispatcher.register(m_82127_("worldborder").requires(source -> source.m_6761_(2))
                .then(m_82127_("center").then(m_82129_("x", StringArgumentType.word()).then(m_82129_("z", StringArgumentType.word())
                        .executes(ctx -> {
                            ctx.getSource().m_81377_().m_129783_().m_6857_().m_61949_(Double.parseDouble(StringArgumentType.getString(ctx, "x")),
                                    Double.parseDouble(StringArgumentType.getString(ctx, "z")));
                            return 1;
                        }))))
                .then(m_82127_("set").then(m_82129_("size", StringArgumentType.word()).executes(ctx -> {
                    ctx.getSource().m_81377_().m_129783_().m_6857_().m_61917_(Double.parseDouble(StringArgumentType.getString(ctx, "size")));
                    return 1;
                }))));
        // The game's own /gamerule <rule> [value], over the rules registered by then: with a value it sets the rule,
        // without one it says the rule's value.
        LiteralArgumentBuilder<CommandSourceStack> gamerule = m_82127_("gamerule").requires(source -> source.m_6761_(2));
        GameRules.keys().forEach((name, key) -> gamerule.then(m_82127_(name)
                .executes(ctx -> {
                    String value = ctx.getSource().getLevel().m_46469_().m_46170_(key).asText();
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + name + " is currently set to: " + value), false);
                    return 1;
                })
                .then(m_82129_("value", StringArgumentType.word()).executes(ctx -> {
                    String value = StringArgumentType.getString(ctx, "value");
                    if (!ctx.getSource().getLevel().m_46469_().m_46170_(key).setFromText(value)) {
                        ctx.getSource().m_81352_(Component.m_237113_("Invalid value for gamerule " + name + ": " + value));
                        return 0;
                    }
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + name + " is now set to: " + value), true);
                    return 1;
                }))));
        dispatcher.register(gamerule);
        // The game's own /tp <x> <y> <z> (operator level 2), as far as a player goes somewhere: moves the source's entity there.
        dispatcher.register(m_82127_("tp").requires(source -> source.m_6761_(2) && source.getEntity() != null)
                .then(m_82129_("x", StringArgumentType.word()).then(m_82129_("y", StringArgumentType.word()).then(m_82129_("z", StringArgumentType.word())
                        .executes(ctx -> {
                            double x = Double.parseDouble(StringArgumentType.getString(ctx, "x"));
                            double y = Double.parseDouble(StringArgumentType.getString(ctx, "y"));
                            double z = Double.parseDouble(StringArgumentType.getString(ctx, "z"));
                            ctx.getSource().getEntity().m_6021_(x, y, z);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Teleported " + ctx.getSource().getEntity().m_7755_().getString()
                                    + " to " + x + ", " + y + ", " + z), true);
                            return 1;
                        })))));
    }

    // literal(name)
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    // argument(name, type)
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    // getDispatcher
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /**
     * performPrefixedCommand: runs a command line (a leading '/' is dropped). A failed parse, a failed
     * requirement or a failing command is reported to the source and gives 0.
     */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            System.err.println("[commands] '" + line + "' failed: " + e);
            return 0;
        }
    }
}
