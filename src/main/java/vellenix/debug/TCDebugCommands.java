/*
 * Registers the tcdebug command root, which only sources passing m_6761_(2) can use. Onto it are
 * attached subtrees from other debug classes plus a few checks defined here. Each local check
 * reads live game state, such as the item registry, server configuration, loaded mods or the iron
 * nugget item, and reports back through the command source. On success they return 1, except
 * verifyBucketTooltips, which returns the bucket count. Failures return 0 or throw, depending on
 * the check.
 */
package vellenix.debug;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.EmptyFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.compat.BucketTooltipFluids;
import vellenix.config.TCConfig;

/**
 * In-game verification commands.
 */
public class TCDebugCommands {
    private TCDebugCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        // Only the item-parsing subtrees receive the event's build context. OuterMazeDebugCommands
        // is attached twice, once with false and once with true, producing two branches from one
        // class.
        event.getDispatcher().register(Commands.m_82127_("tcdebug")
            .requires(source -> source.m_6761_(2))
            .then(RecordingDebugCommands.tree())
            .then(Commands.m_82127_("verify_recording")
                .executes(context -> RecordingDebugCommands.verify(context.getSource())))
            .then(WarpDebugCommands.tree())
            .then(OreSurveyCommand.tree())
            .then(OuterMazeDebugCommands.tree(false))
            .then(OuterMazeDebugCommands.tree(true))
            .then(AspectDebugCommands.tree())
            .then(AspectTableExportCommand.tree())
            .then(KnowledgeDebugCommands.tree())
            .then(KnowledgeSyncDebugCommands.tree())
            .then(EntityAspectDebugCommands.tree())
            .then(ItemAspectDebugCommands.tree(event.getBuildContext()))
            .then(ItemBaseAspectDebugCommands.tree(event.getBuildContext()))
            .then(StackAspectDebugCommands.tree(event.getBuildContext()))
            .then(PotionAspectDebugCommands.tree())
            .then(BlockScanDebugCommands.tree())
            .then(ScanSessionDebugCommands.tree())
            .then(ScanAimingDebugCommands.tree())
            .then(ShardDebugCommands.tree())
            .then(ThaumometerDebugCommands.tree())
            .then(ResearchDebugCommands.tree())
            .then(RecipeAspectDebugCommands.tree())
            .then(Commands.m_82127_("environment")
                .executes(context -> environment(context.getSource())))
            .then(Commands.m_82127_("verify_crab_vent")
                .executes(context -> CrabVentChecks.verify(context.getSource())))
            .then(Commands.m_82127_("verify_report0919_1")
                .executes(context -> Report0919Checks.verify(context.getSource())))
            .then(Commands.m_82127_("verify_report0919_2")
                .executes(context -> Report0919TwoChecks.verify(context.getSource())))
            .then(Commands.m_82127_("verify_jei_aspects")
                .executes(context -> JeiAspectChecks.verify(context.getSource())))
            .then(Commands.m_82127_("config")
                .executes(context -> config(context.getSource())))
            .then(Commands.m_82127_("verify_bucket_tooltips")
                .executes(context -> verifyBucketTooltips(context.getSource())))
            .then(Commands.m_82127_("verify_0918_1")
                .executes(context -> Report0918Checks.verify(context.getSource())))
            .then(Commands.m_82127_("verify_0918_2")
                .executes(context -> Report0918TwoChecks.verify(context.getSource())))
            .then(Commands.m_82127_("verify_addon_assets")
                .executes(context -> AddonAssetDebugChecks.verify(context.getSource())))
            .then(Commands.m_82127_("verify_iron")
                .executes(context -> verifyIron(context.getSource()))));
    }

    private static int verifyBucketTooltips(CommandSourceStack source) {
        int count = 0;
        ArrayList<String> missing = new ArrayList<>();
        // The null case is checked first. forTooltip(null) must return the very object in
        // Fluids.f_76191_, since the comparison is by identity.
        if (BucketTooltipFluids.forTooltip(null) != Fluids.f_76191_) {
            throw new IllegalStateException("Null tooltip fluid must become EMPTY");
        }
        // Walks every registered item. Non-bucket items are skipped and are not counted.
        for (Item item : ForgeRegistries.ITEMS) {
            if (!(item instanceof BucketItem bucket)) continue;
            count++;
            Fluid raw = bucket.getFluid();
            Fluid safe = BucketTooltipFluids.forTooltip(raw);
            // A null fluid is recorded by registry name instead of failing, so the report lists
            // such buckets. A non-null fluid must come back from forTooltip as the identical
            // object.
            if (raw == null) {
                missing.add(String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
            } else if (raw != safe) {
                throw new IllegalStateException("Valid bucket fluid changed");
            }
            // Builds a 1000-unit FluidStack for every non-empty tooltip fluid and does not keep
            // it. Any exception from that constructor aborts the whole command.
            if (!(safe instanceof EmptyFluid)) new FluidStack(safe, 1000);
        }
        String report = "Bucket tooltip validation passed: buckets=" + count + ", null fluids=" + missing;
        source.m_288197_(() -> Component.m_237113_(report), false);
        // The command result is the number of bucket items seen. If none are registered it is 0,
        // even though the report still says passed.
        return count;
    }

    private static int config(CommandSourceStack source) {
        // Reads the SERVER values at call time, so the output reflects the current config rather
        // than values captured at registration.
        TCConfig.Server settings = TCConfig.SERVER;
        source.m_288197_(() -> Component.m_237113_("research=" + settings.researchDifficulty.get()
            + "; nodes=" + settings.nodeRarity.get()
            + "; special=" + settings.specialNodeRarity()
            + "; golem=" + settings.golemDelayTicks() + " ticks/"
            + settings.golemIgnoreMilliseconds() + " ms"
            + "; runic=" + settings.shieldRechargeMilliseconds() + " ms/"
            + settings.shieldWaitTicks() + " ticks/"
            + settings.shieldCostCentiVis() + " cVis"), false);
        return 1;
    }

    private static int environment(CommandSourceStack source) {
        // orElseThrow throws NoSuchElementException if no thaumcraft container is loaded. The
        // curios lookup below behaves the same way, so both mods must be present for this command
        // to answer.
        String thaumcraft = ModList.get().getModContainerById("thaumcraft").orElseThrow()
            .getModInfo().getVersion().toString();
        source.m_288197_(() -> Component.m_237110_("commands.thaumcraft.debug.environment",
            thaumcraft,
            source.m_81372_().m_46472_().m_135782_().toString(),
            source.m_81377_().m_7416_(),
            ModList.get().getModContainerById("curios").orElseThrow()
                .getModInfo().getVersion().toString()), false);
        return 1;
    }

    private static int verifyIron(CommandSourceStack source) {
        String problem = null;
        // The checks run in order and stop at the first failure. The item's registry key must be
        // minecraft:iron_nugget, it must carry the forge:nuggets/iron tag, and no
        // thaumcraft:iron_nugget may be registered. Only that first problem reaches the failure
        // message.
        if (!ResourceLocation.fromNamespaceAndPath("minecraft", "iron_nugget")
            .equals(ForgeRegistries.ITEMS.getKey(Items.f_42749_))) {
            problem = "unexpected canonical iron nugget";
        } else if (!new ItemStack(Items.f_42749_).m_204117_(Tags.Items.NUGGETS_IRON)) {
            problem = "missing forge:nuggets/iron";
        } else if (ForgeRegistries.ITEMS.containsKey(ResourceLocation.fromNamespaceAndPath("thaumcraft", "iron_nugget"))) {
            problem = "duplicate thaumcraft:iron_nugget";
        }
        if (problem != null) {
            source.m_81352_(Component.m_237110_("commands.thaumcraft.debug.iron.fail", problem));
            return 0;
        }
        source.m_288197_(() -> Component.m_237115_("commands.thaumcraft.debug.iron.pass"), false);
        return 1;
    }
}
