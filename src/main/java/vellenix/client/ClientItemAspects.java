/*
 * Builds the client's item aspect calculation from a server manifest plus the client's own
 * recipes, tags and registries. receive() reassembles numbered AspectDataFrame chunks per
 * revision, with frame 0 resetting all derived state; once complete it decodes inference settings
 * and merges the delta into bundled data on a worker. The AspectPreparationGate gets resources,
 * recipes and tags signals, and tick() starts prepareLocally() when it reports ready, which
 * installs a calculation and cache built off-thread. A generation counter lets async completions
 * notice they were superseded, and version rises on every reset, failure and install.
 */
package vellenix.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.item.ItemAspectCache;
import vellenix.aspect.item.ItemTagLookup;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RuntimeCraftingAspects;
import vellenix.aspect.sync.AspectCalculationData;
import vellenix.aspect.sync.AspectDataTransfer;
import vellenix.aspect.sync.AspectInputDelta;
import vellenix.aspect.sync.AspectPreparationGate;
import vellenix.aspect.sync.BundledAspectData;
import vellenix.aspect.sync.InferenceSettings;
import vellenix.aspect.sync.LocalAspectPreparation;
import vellenix.network.AspectDataFrame;

/** Client-built item aspect calculation receiver. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientItemAspects {
    /**
     * Connection the transfer belongs to; frames and async completions from any other are ignored.
     */
    private static Connection connection;
    /**
     * Revision of the manifest being assembled or already applied.
     */
    private static int revision;
    /**
     * Rises on each reset, failure and install, so a changed value means cached lookups are stale.
     */
    private static int version;
    /**
     * Stamp captured by every async task; a task whose stamp no longer matches discards its
     * result.
     */
    private static int generation;
    private static AspectDataTransfer.Receiver receiver;

    public record Result(String identity, AspectAmounts intrinsic, AspectAmounts extra) {

        public Result(String identity, AspectAmounts amounts) {
            this(identity, amounts, new AspectAmounts());
        }

        /**
         * Returns a fresh copy of intrinsic with only positive extra amounts added. Example:
         * intrinsic {a:2} and extra {a:3, b:0} give {a:5}.
         */
        public AspectAmounts amounts() {
            if (extra.isEmpty()) return intrinsic.copy();
            AspectAmounts combined = intrinsic.copy();
            extra.view().forEach((aspect, amount) -> {
                if (amount > 0) {
                    combined.add(aspect, amount);
                }
            });
            return combined;
        }
    }

    /**
     * Bundled data with the server delta applied; empty until the merge task finishes.
     */
    private static Map<String, String> local = Map.of();
    private static AspectCalculationData calculation;
    /**
     * Set once every frame of the current revision is in, so a repeated delivery of that revision
     * on the same connection is ignored.
     */
    private static boolean inputsComplete;
    private static InferenceSettings settings;
    private static ItemAspectCache cache;
    private static final AspectPreparationGate preparation =
            new AspectPreparationGate();

    public static int version() { return version; }

    public static boolean inputsReady() {
        return preparation.inputsReady();
    }

    public static AspectCalculationData calculation() {
        return ready() ? calculation : null;
    }

    /**
     * Ready only when a calculation is installed and the current packet listener still uses the
     * connection it was built for.
     */
    public static boolean ready() {
        Minecraft minecraft = Minecraft.m_91087_();
        return calculation != null && minecraft.m_91403_() != null
                && minecraft.m_91403_().m_104910_() == connection;
    }

    public static Optional<Result> resolve(ItemStack stack) {
        if (!ready() || stack.m_41619_()) return Optional.empty();
        return resolve(stack, key(stack));
    }

    /**
     * Without a ready calculation the key is built against null.
     */
    public static CompoundTag key(ItemStack stack) {
        return ItemAspectCache.key(stack, ready() ? calculation : null);
    }

    public static Optional<Result> resolve(ItemStack stack,
                                           CompoundTag key) {
        // Keys whose reported size exceeds 262,144 are refused instead of being resolved and
        // cached.
        if (!ready() || stack.m_41619_() || key.m_263179_() > 262_144)
            return Optional.empty();
        ItemAspectCache.Result result = cache.resolve(stack, key);
        return Optional.of(new Result(result.identity(),
                result.intrinsic(), result.extra()));
    }

    public static void discard(CompoundTag key) {
        if (cache != null) cache.remove(key);
    }

    private static void invalidateCache() { cache = null; }

    /**
     * Only frames from the current listener's connection are considered; a non-manifest frame is
     * routed to fail().
     */
    public static void receive(AspectDataFrame frame, Connection source) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91403_() == null
                || minecraft.m_91403_().m_104910_() != source) return;
        try {
            if (!frame.manifest())
                throw new IllegalArgumentException("Unexpected legacy aspect correction");
            if (source == connection && frame.revision() == revision
                    && inputsComplete) return;
            // Frame 0 starts a new transfer: it adopts the connection and revision, bumps
            // generation so older tasks are discarded, and drops every derived value.
            if (frame.index() == 0) {
                connection = source;
                revision = frame.revision();
                generation++;
                version++;
                calculation = null;
                invalidateCache();
                inputsComplete = false;
                settings = null;
                local = Map.of();
                preparation.reset();
                receiver = new AspectDataTransfer.Receiver();
            }
            // Frames for another connection or revision, or arriving with no receiver after
            // logout, are dropped.
            if (source != connection || frame.revision() != revision
                    || receiver == null) return;
            Optional<Map<String, String>> values = receiver.accept(frame.index(),
                    frame.count(), frame.bytes());
            // Empty means the transfer is not yet complete, so this frame does nothing further.
            if (values.isEmpty()) return;
            Map<String, String> delta = values.get();
            settings = InferenceSettings.decode(
                    delta.get("inference_settings"));
            inputsComplete = true;
            // Captured so the completion can tell whether a frame 0, failure or logout happened
            // meanwhile.
            int token = generation;
            CompletableFuture
                    .supplyAsync(() -> AspectInputDelta.apply(BundledAspectData.all(),
                                    delta),
                            Util.m_183991_())
                    .whenComplete((loaded, error) -> minecraft.execute(() -> {
                        if (token != generation || source != connection) return;
                        if (error != null) {
                            fail(error);
                            return;
                        }
                        local = loaded;
                        preparation.resources();
                    }));
        } catch (RuntimeException error) {
            fail(error);
        }
    }

    /**
     * Polls the gate at the end of each client tick while both a player and a level exist.
     */
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END
                || minecraft.f_91074_ == null || minecraft.f_91073_ == null) return;
        if (preparation.ready()) prepareLocally();
    }

    /**
     * Gathers a fresh RecipeManager, registry access and a tag-to-items map on the client thread,
     * then hands copies to a worker so later resets cannot change its inputs.
     */
    private static void prepareLocally() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91403_() == null || minecraft.f_91073_ == null) return;
        RecipeManager recipes = new RecipeManager();
        recipes.m_44024_(minecraft.m_91403_().m_105141_().m_44051_());
        RegistryAccess registries = minecraft.f_91073_.m_9598_();
        Map<String, Set<String>> groups = new HashMap<>();
        // Example: an item minecraft:oak_log carrying tag minecraft:logs adds "minecraft:oak_log"
        // to the set stored under "minecraft:logs".
        for (net.minecraft.world.item.Item item : ForgeRegistries.ITEMS.getValues()) {
            String id = ForgeRegistries.ITEMS.getKey(item).toString();
            item.m_204114_().m_203616_().forEach(tag -> groups
                    .computeIfAbsent(tag.f_203868_().toString(), ignored -> new HashSet<>())
                    .add(id));
        }
        preparation.start();
        int token = generation;
        Connection source = connection;
        Map<String, String> bundled = Map.copyOf(local);
        InferenceSettings options = settings;
        ItemTagLookup membership = ItemTagLookup.snapshot(groups);
        CompletableFuture.supplyAsync(() -> {
            RecipeAspectData crafting = RuntimeCraftingAspects.extract(recipes, registries);
            return LocalAspectPreparation.prepareAuthoritative(bundled, recipes,
                    registries, crafting, options, membership);
        }, Util.m_183991_()).whenComplete((result, error) -> minecraft.execute(() -> {
            if (token != generation || source != connection) return;
            if (error != null) {
                fail(error);
                return;
            }
            calculation = result.calculation();
            cache = result.cache();
            // Bumped after installing so callers holding results from an earlier version see a
            // change.
            version++;
            VelleNix.LOGGER.info("Client aspect calculation ready: {} precomputed recipe outputs; no server result download", result.prewarmed());
        }));
    }

    @SubscribeEvent public static void recipes(RecipesUpdatedEvent event) {
        preparation.recipes();
    }

    /**
     * Only tag updates caused by a server packet signal the gate.
     */
    @SubscribeEvent public static void tags(TagsUpdatedEvent event) {
        if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED)
            preparation.tags();
    }

    /**
     * Same reset as frame 0 but also drops the connection and receiver, so every frame is refused
     * until a new frame 0 arrives.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        generation++;
        version++;
        connection = null;
        calculation = null;
        invalidateCache();
        local = Map.of();
        receiver = null;
        inputsComplete = false;
        settings = null;
        preparation.reset();
    }

    /**
     * Drops the calculation and cache and bumps generation so in-flight tasks are ignored, then
     * disconnects the stored connection, if any, with the error message. Revision, inputsComplete
     * and receiver are left unchanged.
     */
    private static void fail(Throwable error) {
        VelleNix.LOGGER.error("Unable to synchronize item aspect calculation data", error);
        calculation = null;
        invalidateCache();
        generation++;
        version++;
        if (connection != null)
            connection.m_129507_(Component.m_237113_(
                    "Unable to synchronize Thaumcraft item aspect data: " + error.getMessage()));
    }
}
