/*
 * Exports JEI recipes as rows for local aspect inference. Client tick events drive a countdown,
 * then an optional off-thread check for an existing jei-recipes.json, then prepared(), which
 * advances a Job through the recipe categories on alternate ticks until a complete JSON object
 * exists; save then writes it asynchronously. All state is static. Setting the runtime, recipe
 * updates and logout reset the flags and call invalidate, while the client command or export()
 * force a run that skips the existing-file check.
 */
package vellenix.compat.jei;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.inference.AdvancedAspectInference;
import vellenix.aspect.inference.InferenceEngine;
import vellenix.aspect.inference.InferenceFiles;
import vellenix.client.ClientItemAspects;
import vellenix.config.TCConfig;

/** Builds a JEI-wide aspect-inference projection in a time-bounded pass that
 * keeps the client responsive. The saved file only applies on the next world
 * load or /reload. */
public class JeiInferenceExport {
    private static IJeiRuntime runtime;
    /**
     * True while an export is still wanted; tick does nothing once it is false.
     */
    private static boolean pending;
    /**
     * Set by the command and export(); a forced run ignores an existing saved index.
     */
    private static boolean forced;
    /**
     * Makes the existing-file check run once per generation.
     */
    private static boolean checkedExisting;
    /**
     * Ticks left before tick acts; set to 60 on each reset and to 0 when forced.
     */
    private static int delay;
    /**
     * Counter whose parity limits projection work to every second tick.
     */
    private static int tickStep;
    private static Job job;
    /**
     * Finished projection, cached until invalidate so later calls reuse it.
     */
    private static JsonObject prepared;
    private static int generation;

    /** Identity captured by asynchronous jobs; bumped whenever cached state is
     * invalidated. */
    public static int generation() {
        return generation;
    }

    /**
     * Dropping job and prepared forces a fresh projection, and bumping generation makes any
     * outstanding existence check result be ignored.
     */
    private static void invalidate() {
        job = null;
        prepared = null;
        checkedExisting = false;
        generation++;
    }

    /** Whether JEI is available; callers enumerate via {@link #items()}. */
    public static boolean ready() {
        return runtime != null;
    }

    /** Every item stack known to JEI, or an empty list when unavailable. */
    public static List<ItemStack> items() {
        if (runtime == null) return List.of();
        try {
            // Copied into a new list; a failing JEI call yields an empty list after logging.
            return new ArrayList<>(runtime.getIngredientManager()
                    .getAllIngredients(VanillaTypes.ITEM_STACK));
        } catch (RuntimeException | LinkageError error) {
            VelleNix.LOGGER.warn("Cannot enumerate JEI inference items", error);
            return List.of();
        }
    }

    /** Advances the projection a little per call and returns it once complete. */
    public static Optional<JsonObject> prepared() {
        // Nothing is projected until JEI is set and the client aspect inputs are ready.
        if (runtime == null || !ClientItemAspects.inputsReady()) return Optional.empty();
        if (prepared != null) return Optional.of(prepared);
        try {
            // The Job constructor reads the category list, so a failure there lands in the catch
            // with job still null and yields an empty recipes array.
            if (job == null) job = new Job();
            job.advance();
            if (job.done) {
                prepared = new JsonObject();
                prepared.addProperty("format", 1);
                prepared.add("recipes", job.rows);
                job = null;
            }
        } catch (RuntimeException | LinkageError error) {
            // JEI category internals can fail; keep the rows projected so far
            // instead of propagating the exception.
            VelleNix.LOGGER.warn("Cannot finish JEI recipe projection; unavailable categories will be omitted from local inference", error);
            prepared = new JsonObject();
            prepared.addProperty("format", 1);
            prepared.add("recipes", job == null ? new JsonArray() : job.rows);
            job = null;
        }
        // Empty while the job is still running.
        return Optional.ofNullable(prepared);
    }

    public static void runtime(IJeiRuntime instance) {
        runtime = instance;
        // A null runtime clears pending, so no export is attempted without JEI.
        pending = instance != null;
        forced = false;
        // The 60-tick delay is counted down by tick before any work starts.
        delay = 60;
        invalidate();
    }

    /**
     * New recipes make any cached projection stale, so the export restarts with the same delay.
     */
    @SubscribeEvent public static void recipes(RecipesUpdatedEvent event) {
        pending = true;
        forced = false;
        delay = 60;
        invalidate();
    }

    /** Discard the projection on disconnect so the next world rebuilds it. */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        pending = true;
        forced = false;
        delay = 60;
        invalidate();
    }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        // Acts once per client tick, only in its end phase and only while a world is loaded.
        if (event.phase != TickEvent.Phase.END || !pending || runtime == null
                || Minecraft.getInstance().level == null) return;
        // With delay 60 this returns on 59 ticks and proceeds on the 60th; a forced delay of 0
        // proceeds at once. Past zero, delay keeps decreasing and never blocks again until it is
        // reset.
        if (--delay > 0) return;
        // With inference disabled, pending stays true and this check repeats every tick.
        if (!TCConfig.SERVER.advancedAspectInference.get()) return;
        if (!forced && !checkedExisting) {
            checkedExisting = true;
            // Check once per generation, off the main thread, whether a saved
            // index already exists.
            var token = generation;
            InferenceFiles.hasNonEmptyAsync("jei-recipes.json").whenComplete((exists, error) ->
                    Minecraft.getInstance().execute(() -> {
                        // A result from an older generation, or one arriving after a forced
                        // request, is ignored; otherwise an existing non-empty file ends the
                        // export without projecting.
                        if (token == generation && Boolean.TRUE.equals(exists) && !forced)
                            pending = false;
                    }));
            // The five-tick wait gives the asynchronous check a chance to clear pending before
            // projection starts.
            delay = 5;
            return;
        }
        // Odd ticks are skipped, so projection slices run every other tick.
        if (((++tickStep) & 1) != 0) return;
        var snapshot = prepared();
        if (snapshot.isEmpty()) return;
        // Clearing pending stops further ticks; a later command sets it again and re-saves the
        // cached projection unless invalidate has run since.
        pending = false;
        forced = false;
        save(snapshot.get());
    }

    private static void save(JsonObject root) {
        // The row count is taken up front for the completion log message.
        int count = root.getAsJsonArray("recipes").size();
        InferenceFiles.writeAsync(InferenceFiles.directory(), "jei-recipes.json", root)
                .whenComplete((ignored, error) -> {
                    if (error != null) VelleNix.LOGGER.error("JEI inference index save failed", error);
                    else VelleNix.LOGGER.info(
                            "Saved {} local JEI inference recipes; applied on next world load or /reload (no live server refresh)",
                            count);
                });
    }

    /**
     * Registers /tc_inference_export, which fails with a message when JEI is missing or the server
     * has advanced inference disabled, and otherwise queues a forced export with no delay.
     */
    @SubscribeEvent public static void commands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("tc_inference_export")
                .executes(context -> {
                    if (runtime == null) {
                        context.getSource().sendFailure(Component.literal("JEI is not ready."));
                        return 0;
                    }
                    if (!TCConfig.SERVER.advancedAspectInference.get()) {
                        context.getSource().sendFailure(Component.literal(
                                "Enable 进阶要素推断 (advanced_aspect_inference) on the server first."));
                        return 0;
                    }
                    pending = true;
                    forced = true;
                    delay = 0;
                    context.getSource().sendSuccess(() -> Component.literal(
                            "JEI export queued; completion is logged. The saved index applies "
                                    + "on next world load or /reload. Dedicated servers: copy "
                                    + "config/thaumcraft/advanced-inference/jei-recipes.json "
                                    + "to the server first."), false);
                    return 1;
                }));
    }

    /**
     * If a projection is cached it is saved at once and its row count returned; otherwise a forced
     * export is queued and 0 is returned, so 0 can mean either queued or no rows.
     */
    public static int export() throws IOException {
        if (runtime == null) throw new IllegalStateException("JEI is not ready");
        if (prepared == null) {
            pending = true;
            forced = true;
            delay = 0;
            return 0;
        }
        save(prepared);
        return prepared.getAsJsonArray("recipes").size();
    }

    /** Incremental category projection; a failing recipe is skipped rather than
     * failing the whole export. */
    private static class Job {
        /**
         * Categories are listed once, when the job is created; categories added later are not
         * visited.
         */
        final Iterator<? extends IRecipeCategory<?>> categories = runtime.getRecipeManager()
                .createRecipeCategoryLookup().get().toList().iterator();
        final JsonArray rows = new JsonArray();
        IRecipeCategory category;
        Iterator<?> recipes = Collections.emptyIterator();
        int index;
        int failures;
        boolean done;

        void advance() {
            // Each call stops after 1.25 ms or 24 steps, whichever comes first; opening a category
            // counts as a step just like reading a recipe.
            long end = System.nanoTime() + 1_250_000L;
            for (int count = 0; !done && count++ < 24 && System.nanoTime() < end; ) {
                if (recipes.hasNext()) {
                    var recipe = recipes.next();
                    try {
                        // append returns false when JEI cannot build a layout, which counts as a
                        // failure.
                        if (!append(category, recipe, index, rows)) failures++;
                    } catch (RuntimeException | LinkageError recipeError) {
                        failures++;
                        VelleNix.LOGGER.debug("Skipping JEI inference recipe in {}: {}",
                                category.getRecipeType().getUid(), recipeError.toString());
                    } finally {
                        // index advances even for failed recipes, so positional ids stay tied to
                        // lookup order.
                        index++;
                    }
                    // Three failures in a category, not necessarily consecutive, skip its
                    // remaining recipes.
                    if (failures >= 3) {
                        VelleNix.LOGGER.warn("Stopping JEI inference category {} after repeated layout failures", category.getRecipeType().getUid());
                        recipes = Collections.emptyIterator();
                    }
                    continue;
                }
                if (!categories.hasNext()) {
                    done = true;
                    break;
                }
                category = categories.next();
                index = 0;
                failures = 0;
                String namespace = category.getRecipeType().getUid().getNamespace();
                // Categories in the thaumcraft and minecraft namespaces are never projected.
                if (namespace.equals("thaumcraft") || namespace.equals("minecraft")) {
                    recipes = Collections.emptyIterator();
                    continue;
                }
                try {
                    recipes = runtime.getRecipeManager()
                            .createRecipeLookup(category.getRecipeType()).get().toList().iterator();
                } catch (RuntimeException | LinkageError lookupError) {
                    // A category whose recipe lookup throws is skipped silently.
                    recipes = Collections.emptyIterator();
                }
            }
        }
    }

    /**
     * Returns false only when no layout exists; recipes that are read but not exportable still
     * return true, so they do not count toward the failure limit.
     */
    private static <T> boolean append(IRecipeCategory<T> category, T recipe, int index,
                                      JsonArray rows) {
        var manager = runtime.getRecipeManager();
        var layout = manager.createRecipeLayoutDrawable(category, recipe,
                runtime.getJeiHelpers().getFocusFactory().getEmptyFocusGroup());
        if (layout.isEmpty()) return false;
        ArrayList<List<InferenceEngine.Amount>> inputs = new ArrayList<>();
        ArrayList<InferenceEngine.Amount> outputs = new ArrayList<>();
        boolean exact = true;
        for (IRecipeSlotView slot : layout.get().getRecipeSlotsView().getSlotViews()) {
            // Only input and output slots with contents are read; other roles such as catalysts
            // are ignored.
            if ((slot.getRole() != RecipeIngredientRole.INPUT && slot.getRole() != RecipeIngredientRole.OUTPUT) || slot.isEmpty())
                continue;
            var alternatives = new ArrayList<InferenceEngine.Amount>();
            for (var typed : slot.getAllIngredients().toList()) {
                var value = typed.getIngredient();
                if (value instanceof ItemStack stack && !stack.isEmpty()) {
                    alternatives.add(new InferenceEngine.Amount(
                            AdvancedAspectInference.key(stack), stack.getCount()));
                } else if (value instanceof FluidStack fluid && !fluid.isEmpty() && !fluid.hasTag()) {
                    alternatives.add(new InferenceEngine.Amount(
                            "fluid:" + ForgeRegistries.FLUIDS.getKey(fluid.getFluid()),
                            fluid.getAmount() / 1000.0));
                } else {
                    // Losing a non-item/fluid alternative changes the branch
                    // set. Reject the recipe rather than minting a false fact
                    // from a partial view.
                    exact = false;
                }
            }
            // A slot with no representable alternatives also makes the recipe inexact.
            if (alternatives.isEmpty()) exact = false;
            // Input slots keep their alternatives grouped per slot, while outputs are flattened,
            // so one output slot listing two stacks counts as two outputs.
            if (slot.getRole() == RecipeIngredientRole.INPUT) inputs.add(alternatives);
            else outputs.addAll(alternatives);
        }
        // Only exact recipes with at least one input and exactly one output become rows; others
        // are dropped without counting as failures.
        if (!exact || inputs.isEmpty() || outputs.size() != 1) return true;
        var registry = category.getRegistryName(recipe);
        // The id is the category uid plus the recipe's registry name, or its position in the
        // category when it has none, giving for example uid/7.
        var stableId = category.getRecipeType().getUid() + "/"
                + (registry == null ? index : registry);
        rows.add(AdvancedAspectInference.recipeJson(
                new InferenceEngine.Recipe(stableId, outputs.get(0), inputs)));
        return true;
    }

    private JeiInferenceExport() {
    }
}
