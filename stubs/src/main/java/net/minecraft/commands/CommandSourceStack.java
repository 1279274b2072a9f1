// Stand-in for Minecraft's CommandSourceStack (host): who runs a command, on which server, at which permission level, and where its replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final int permissionLevel;
    private final Consumer<Component> output;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(int permissionLevel, Consumer<Component> output, MinecraftServer server, Entity entity) {
        this.permissionLevel = permissionLevel;
        this.output = output;
        this.server = server;
        this.entity = entity;
    }

    /** Host side: the same source acting as another entity, as /execute as does. */
    public CommandSourceStack withEntity(Entity entity) { return new CommandSourceStack(permissionLevel, output, server, entity); }

    public boolean m_6761_(int level) { return permissionLevel >= level; } // hasPermission
    /** withPermission: the same source at another permission level. */
    public CommandSourceStack m_81325_(int level) { return new CommandSourceStack(level, output, server, entity); }
    public MinecraftServer m_81377_() { return server; } // getServer
    public Entity m_81373_() { return entity; } // getEntity
    /** The console's level is the overworld; an entity's is the one it stands in. */
    public ServerLevel m_81372_() { return entity != null && entity.m_9236_() instanceof ServerLevel level ? level : server.m_129783_(); } // getLevel
    /** The console stands at the world's origin, which is the stand-in world's spawn; an entity where it is. */
    public Vec3 m_81371_() { return entity != null ? entity.m_20182_() : Vec3.f_82478_; } // getPosition
    /** The console is "Server"; a player source is the player's name. */
    public String m_81368_() { return entity instanceof ServerPlayer player ? player.m_6302_() : "Server"; } // getTextName

    public ServerPlayer m_81375_() throws CommandSyntaxException { // getPlayerOrException
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public void m_288197_(Supplier<Component> message, boolean broadcast) { output.accept(message.get()); } // sendSuccess
    public void m_81352_(Component message) { output.accept(message); } // sendFailure
    public void sendSuccess(Supplier<Component> message, boolean broadcast) { m_288197_(message, broadcast); }
    public void sendFailure(Component message) { m_81352_(message); }
}
