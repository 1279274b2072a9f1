// Stand-in for Minecraft's EntitySelector (host): a player name, or @s (the source), @p (the nearest, here the first) or @a (everyone).
package net.minecraft.commands.arguments.selector;

import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String text;
    private final boolean single;

    public EntitySelector(String text, boolean single) {
        this.text = text;
        this.single = single;
    }

    public List<ServerPlayer> m_121166_(CommandSourceStack source) throws CommandSyntaxException { // findPlayers
        List<ServerPlayer> online = source.m_81377_().m_6846_().m_11314_();
        List<ServerPlayer> found = switch (text) {
            case "@s" -> source.m_81373_() instanceof ServerPlayer player ? List.of(player) : List.of();
            case "@p" -> online.isEmpty() ? List.of() : List.of(online.get(0));
            case "@a" -> List.copyOf(online);
            default -> online.stream().filter(player -> player.m_6302_().equals(text)).toList();
        };
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        if (single && found.size() > 1) throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
        return found;
    }

    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException { return m_121166_(source).get(0); } // findSinglePlayer
}
