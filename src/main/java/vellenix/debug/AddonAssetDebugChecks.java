/*
 * Loads every installed addon's original-resource declarations, then reports either the load
 * failure or a summary. The summary gives the number of declarations, the number of distinct
 * declaring mods and the total of mapped files. The command returns 1 on success and 0 when
 * loading throws.
 */
package vellenix.debug;

import java.io.IOException;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

import vellenix.resources.AddonResourceRequirements;

/**
 * Behind "verify_addon_assets": the legacy resources that installed mods declare in
 * data/<modid>/thaumcraft/original_resources.json must all read as valid declarations, each target
 * owned by the declaring mod, since the original resource screen builds its packs from them.
 */
class AddonAssetDebugChecks {
    private AddonAssetDebugChecks() {
    }

    static int verify(CommandSourceStack source) {
        List<AddonResourceRequirements.Requirement> requirements;
        try {
            requirements = AddonResourceRequirements.installed();
        } catch (IOException exception) {
            // The cause's message is appended in parentheses only when a cause exists, so a
            // wrapped error still shows its detail. With no cause, nothing is added.
            String cause = exception.getCause() == null ? "" : " (" + exception.getCause().getMessage() + ")";
            source.m_81352_(Component.m_237113_("Addon asset check failed: " + exception.getMessage() + cause));
            return 0;
        }
        // Mods are counted by distinct owner, so a mod with three declarations counts once.
        // Targets sum every mapping's size, so mappings of 2 and 5 entries give 7.
        long owners = requirements.stream().map(AddonResourceRequirements.Requirement::owner).distinct().count();
        int targets = requirements.stream().mapToInt(requirement -> requirement.mapping().size()).sum();
        source.m_288197_(() -> Component.m_237113_("Addon asset checks passed: " + requirements.size()
            + " original resource declarations from " + owners + " mods, " + targets + " mapped files."), false);
        return 1;
    }
}
