// Stand-in for Minecraft's EntityArgument (host): players chosen by name or selector.
package net.minecraft.commands.arguments;

import java.util.Collection;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;

    private EntityArgument(boolean single) { this.single = single; }

    public static EntityArgument m_91466_() { return new EntityArgument(true); } // player
    public static EntityArgument m_91470_() { return new EntityArgument(false); } // players

    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException { // getPlayers
        return context.getArgument(name, EntitySelector.class).m_121166_(context.getSource());
    }

    @Override public EntitySelector parse(StringReader reader) {
        String text = reader.readUnquotedString();
        return new EntitySelector(text, single);
    }
}
