// Stand-in for Brigadier's SimpleCommandExceptionType (not served): a fixed message that makes syntax exceptions.
package com.mojang.brigadier.exceptions;

import net.minecraft.network.chat.Component;

public class SimpleCommandExceptionType {
    private final Component message;

    public SimpleCommandExceptionType(Component message) { this.message = message; }

    public CommandSyntaxException create() { return new CommandSyntaxException(message.getString()); }
}
