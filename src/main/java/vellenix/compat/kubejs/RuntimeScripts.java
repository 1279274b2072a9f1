/*
 * Connects Thaumcraft game events and startup registries to KubeJS script events. register creates
 * the startup and server handlers, then subscribes Forge bus listeners and an infusion observer.
 * Each of these wraps its event in a small script-facing object and posts it only when scripts
 * listen. initStartup runs the startup events and keeps the callbacks they produce until the
 * server is about to start; generate lets server scripts define warp events and then publishes
 * them into the data pack. For warp changes and warp encounters, a script that interrupts with
 * false cancels the Forge event.
 */
package vellenix.compat.kubejs;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.event.EventJS;
import dev.latvian.mods.kubejs.event.Extra;
import dev.latvian.mods.kubejs.script.BindingsEvent;
import dev.latvian.mods.kubejs.script.ScriptType;
import dev.latvian.mods.kubejs.script.data.DataPackEventJS;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.IEventBus;

import vellenix.content.InfusionMatrixBlockEntity;
import vellenix.research.ScanRules;
import vellenix.research.ScanTarget;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.crafting.InfusionLifecycle;
import thaumcraft.api.research.AspectDiscoveredEvent;
import thaumcraft.api.research.ResearchCompletedEvent;
import thaumcraft.api.research.ScanEvent;
import thaumcraft.api.research.WarpChangeEvent;
import thaumcraft.api.research.WarpEncounterEvent;

public final class RuntimeScripts {
    /**
     * All handlers are assigned in register. The listeners and the other static methods read them,
     * so register must run first.
     */
    private static EventHandler aspectTypes, wandParts, upgrades, golems;
    private static EventHandler scanned, research, discovered, warp, encounter, infusion, warpDefinitions;
    /**
     * Holds the callbacks from the last initStartup until ServerAboutToStartEvent runs them.
     */
    private static List<Runnable> pending = List.of();

    private RuntimeScripts() {}

    public static void register(EventGroup group) {
        aspectTypes = group.startup("aspectTypes", () -> StartupScriptEvents.AspectTypes.class);
        wandParts = group.startup("wandParts", () -> StartupScriptEvents.WandPartsEvent.class);
        upgrades = group.startup("focusUpgrades", () -> StartupScriptEvents.FocusUpgrades.class);
        golems = group.startup("golems", () -> StartupScriptEvents.Golems.class);
        scanned = group.server("scanned", () -> Scanned.class);
        // The research key is passed as the extra, so scripts can subscribe to one specific
        // research.
        research = group.server("researchCompleted", () -> Research.class).extra(Extra.STRING);
        discovered = group.server("aspectDiscovered", () -> Discovered.class);
        warp = group.server("warpChanged", () -> Warp.class).hasResult();
        encounter = group.server("warpEvent", () -> Encounter.class).hasResult();
        infusion = group.server("infusionCompleted", () -> Infusion.class);
        warpDefinitions = group.server("warpEvents", () -> WarpScriptData.class);
        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener(RuntimeScripts::installCallbacks);
        bus.addListener((ScanEvent event) -> {
            if (scanned.hasListeners()) scanned.post(ScriptType.SERVER, new Scanned(event));
        });
        bus.addListener((ResearchCompletedEvent event) -> {
            if (research.hasListeners()) research.post(ScriptType.SERVER, event.getResearchKey(), new Research(event));
        });
        bus.addListener((AspectDiscoveredEvent event) -> {
            if (discovered.hasListeners()) discovered.post(ScriptType.SERVER, new Discovered(event));
        });
        bus.addListener((WarpChangeEvent event) -> {
            // interruptFalse is true only when a script ended the event with a false result, and
            // only then is the Forge event marked cancelled.
            if (warp.hasListeners() && warp.post(ScriptType.SERVER, new Warp(event)).interruptFalse())
                event.setCanceled(true);
        });
        bus.addListener((WarpEncounterEvent event) -> {
            if (encounter.hasListeners() && encounter.post(ScriptType.SERVER, new Encounter(event)).interruptFalse())
                event.setCanceled(true);
        });
        // Posts only for matrices in a ServerLevel, which also makes the cast in
        // Infusion.getPlayer hold for events posted here.
        InfusionLifecycle.observeCompleted("thaumcraft:kubejs", 0, context -> {
            if (infusion.hasListeners() && context.matrix().m_58904_() instanceof ServerLevel)
                infusion.post(ScriptType.SERVER, new Infusion(context));
        });
    }

    public static void bind(BindingsEvent event) {
        event.add("Thaumcraft", new ThaumcraftJS(event.getType()));
    }

    public static void initStartup() {
        var types = new StartupScriptEvents.AspectTypes();
        var parts = new StartupScriptEvents.WandPartsEvent();
        var foci = new StartupScriptEvents.FocusUpgrades();
        // The first three event objects are created and later published even when nobody listens,
        // so publish always receives all three. Golems are posted and published only when there
        // are listeners.
        if (aspectTypes.hasListeners()) aspectTypes.post(ScriptType.STARTUP, types);
        if (wandParts.hasListeners()) wandParts.post(ScriptType.STARTUP, parts);
        if (upgrades.hasListeners()) upgrades.post(ScriptType.STARTUP, foci);
        if (golems.hasListeners()) {
            var event = new StartupScriptEvents.Golems();
            golems.post(ScriptType.STARTUP, event);
            event.publish();
        }
        // The returned work replaces any earlier pending list.
        pending = StartupScriptEvents.publish(types, parts, foci);
    }

    /**
     * The list is cleared before it runs, so a second server start in the same process runs
     * nothing unless initStartup ran again.
     */
    private static void installCallbacks(ServerAboutToStartEvent event) {
        List<Runnable> install = pending;
        pending = List.of();
        install.forEach(Runnable::run);
    }

    /**
     * Publishes even without listeners, using the data object as constructed.
     */
    public static void generate(DataPackEventJS pack) {
        WarpScriptData data = new WarpScriptData();
        if (warpDefinitions.hasListeners()) warpDefinitions.post(ScriptType.SERVER, data);
        data.publish(pack);
    }

    /**
     * Player, target and result are copied from the scan event when it is posted.
     */
    public static final class Scanned extends EventJS {
        public final ServerPlayer player;
        public final ScanTarget target;
        public final ScanRules.Result result;

        Scanned(ScanEvent event) {
            player = event.getPlayer();
            target = event.getTarget();
            result = event.getScanResult();
        }
    }

    public static final class Research extends EventJS {
        public final ServerPlayer player;
        public final String key;

        Research(ResearchCompletedEvent event) {
            player = event.getPlayer();
            key = event.getResearchKey();
        }
    }

    public static final class Discovered extends EventJS {
        public final ServerPlayer player;
        public final Aspect aspect;

        Discovered(AspectDiscoveredEvent event) {
            player = event.getPlayer();
            aspect = event.getAspect();
        }
    }

    /**
     * kind and before are copied at posting. Delta and after are read from the live Forge event,
     * and setDelta writes into that same event.
     */
    public static final class Warp extends EventJS {
        private final WarpChangeEvent event;
        public final ServerPlayer player;
        public final String kind;
        public final int before;

        Warp(WarpChangeEvent event) {
            this.event = event;
            player = event.getPlayer();
            kind = event.getKind().name().toLowerCase(java.util.Locale.ROOT);
            before = event.getBefore();
        }

        public int getDelta() { return event.getDelta(); }
        public void setDelta(int value) { event.setDelta(value); }
        public int getAfter() { return event.getAfter(); }
    }

    public static final class Encounter extends EventJS {
        private final WarpEncounterEvent event;
        public final ServerPlayer player;
        public final int strength;

        Encounter(WarpEncounterEvent event) {
            this.event = event;
            player = event.getPlayer();
            strength = event.getStrength();
        }

        /**
         * setId parses the string as a resource location, so a malformed id throws from parse.
         */
        public String getId() { return event.getEventId().toString(); }

        public void setId(String value) {
            event.setEventId(net.minecraft.resources.ResourceLocation.parse(value));
        }
    }

    public static final class Infusion extends EventJS {
        public final InfusionLifecycle.Context context;

        Infusion(InfusionLifecycle.Context context) { this.context = context; }
        public ItemStack getResult() { return context.result(); }
        public InfusionMatrixBlockEntity getMatrix() { return context.matrix(); }
        public String getPlayerName() { return context.playerName(); }

        /**
         * Looks the player up by stored name through the matrix's level and that level's server.
         */
        public ServerPlayer getPlayer() {
            ServerLevel level = (ServerLevel) context.matrix().m_58904_();
            return level.m_7654_().m_6846_().m_11255_(context.playerName());
        }
    }
}
