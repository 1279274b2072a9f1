/*
 * Registers a bare "recording" literal and offers verify, which takes a source and has no command
 * node in this tree. Both go through missing, which reports the check as absent from this build
 * and returns 0.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * "recording" and "verify_recording". Nothing in this tree says what was recorded or checked, so
 * this build has neither: both commands say so and fail.
 */
class RecordingDebugCommands {
    private RecordingDebugCommands() {
    }

    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("recording").executes(context -> missing(context.getSource(), "recording"));
    }

    static int verify(CommandSourceStack source) {
        return missing(source, "verify_recording");
    }

    /**
     * Both entries share this method, so the two messages differ only in the name passed in, and 0
     * makes either command count as failed.
     */
    private static int missing(CommandSourceStack source, String name) {
        source.m_81352_(Component.m_237113_(name + ": this check is not part of this build."));
        return 0;
    }
}
