// Stand-in for Minecraft's CommandSourceStack (host): who runs a command, at which permission level, and where its replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final int permissionLevel;
    private final Consumer<Component> output;

    public CommandSourceStack(int permissionLevel, Consumer<Component> output) {
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; } // hasPermission
    public void m_288197_(Supplier<Component> message, boolean broadcast) { output.accept(message.get()); } // sendSuccess
    public void m_81352_(Component message) { output.accept(message); } // sendFailure
}
