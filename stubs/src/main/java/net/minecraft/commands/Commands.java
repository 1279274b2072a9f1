// Stand-in for Minecraft's Commands (host): only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public class Commands {
    private final com.mojang.brigadier.CommandDispatcher<CommandSourceStack> dispatcher = new com.mojang.brigadier.CommandDispatcher<>();

    /** Host side: the server's command tree, which starts empty (the host adds its own commands, then RegisterCommandsEvent). */
    public Commands() {}

    public com.mojang.brigadier.CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; } // getDispatcher

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); } // literal
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return m_82127_(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); } // argument
}
