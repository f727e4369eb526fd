// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permission, and where its output goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;
    private final boolean silent;

    /** A player runs commands with its own entity; the server console with none (output is printed). */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permissionLevel,
            String textName, boolean silent) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.silent = silent;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    // hasPermission(level)
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    // withSuppressedOutput
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(server, level, position, entity, permissionLevel, textName, true);
    }

    // withLevel
    public CommandSourceStack m_81327_(ServerLevel newLevel) {
        return new CommandSourceStack(server, newLevel, position, entity, permissionLevel, textName, silent);
    }

    // sendFailure
    public void m_81352_(Component message) {
        if (!silent) {
            // The failure text goes out unstyled, while the game sends it in red.
            output(message);
        }
    }

    // sendSuccess(message, broadcastToAdmins)
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        // The broadcastToAdmins flag is ignored here; the game also relays such a message to other
        // operators when broadcasting is on.
        if (!silent) {
            output(message.get());
        }
    }

    private void output(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(message);
        } else if (entity == null) {
            System.out.println("[server] " + message.getString());
        }
    }

    // getTextName
    public String m_81368_() {
        return textName;
    }

    // getPlayerOrException
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    // getServer
    public MinecraftServer m_81377_() {
        return server;
    }
}
