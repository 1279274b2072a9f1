/*
 * Answers verify_report0919_2 with an error saying the check is not part of this build and returns
 * 0, so the command always fails.
 */
package vellenix.debug;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/**
 * Behind "verify_report0919_2". Nothing in this tree says what this check covers, so this build has no check to
 * run here: the command says so and fails.
 */
class Report0919TwoChecks {
    private Report0919TwoChecks() {
    }

    static int verify(CommandSourceStack source) {
        source.m_81352_(Component.m_237113_("verify_report0919_2: this check is not part of this build."));
        return 0;
    }
}
