/*
 * Registers one literal with no arguments, named verify_outer_maze when the flag is set and
 * outer_maze otherwise. Its only action reports that the check is not part of this build and
 * returns 0, so running either name counts as a failure.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Two subtrees, "outer_maze" and (with verify) "verify_outer_maze". Nothing in this tree says what
 * the outer maze commands show or check, and this build has no outer maze, so both say so and
 * fail.
 */
class OuterMazeDebugCommands {
    private OuterMazeDebugCommands() {
    }

    static ArgumentBuilder<CommandSourceStack, ?> tree(boolean verify) {
        String name = verify ? "verify_outer_maze" : "outer_maze";
        return Commands.m_82127_(name).executes(context -> {
            context.getSource().m_81352_(Component.m_237113_(name + ": this check is not part of this build."));
            return 0;
        });
    }
}
