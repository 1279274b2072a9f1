/*
 * Connects Thaumcraft to KubeJS scripting. It registers the script event handlers and hooks
 * Forge's server-start and datapack-sync events to validate research keys. For server scripts it
 * resets research state, adds camelCase aliases to the thaumcraft recipe namespace and passes
 * generated data packs to AspectsEvent, ResearchDataEvent and RuntimeScripts. Recipe schemas and
 * components come from ThaumcraftSchemas, and type wrappers turn plain script values into Aspect
 * and AspectList objects.
 */
package vellenix.compat.kubejs;

import dev.latvian.mods.kubejs.KubeJSPlugin;
import dev.latvian.mods.kubejs.bindings.event.ServerEvents;
import dev.latvian.mods.kubejs.recipe.NamespaceFunction;
import dev.latvian.mods.kubejs.recipe.RecipesEventJS;
import dev.latvian.mods.kubejs.recipe.schema.RecipeComponentFactoryRegistryEvent;
import dev.latvian.mods.kubejs.recipe.schema.RecipeNamespace;
import dev.latvian.mods.kubejs.recipe.schema.RegisterRecipeSchemasEvent;
import dev.latvian.mods.kubejs.script.BindingsEvent;
import dev.latvian.mods.kubejs.script.ScriptType;
import dev.latvian.mods.kubejs.script.data.DataPackEventJS;
import dev.latvian.mods.kubejs.server.DataExport;
import dev.latvian.mods.rhino.Context;
import dev.latvian.mods.rhino.Scriptable;
import dev.latvian.mods.rhino.util.wrap.TypeWrappers;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.server.ServerStartedEvent;

import vellenix.aspect.TCAspects;
import vellenix.compat.kubejs.component.AspectCosts;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

public class ThaumcraftKubeJSPlugin extends KubeJSPlugin {

    @Override
    public void registerEvents() {
        // Each handler is added to the shared group before group.register() runs, so the group is
        // registered with all three of them.
        var group = ThaumcraftEvents.GROUP;
        AspectsEvent.register(group);
        ResearchDataEvent.register(group);
        RuntimeScripts.register(group);
        group.register();
    }

    @Override
    public void initStartup() {
        RuntimeScripts.initStartup();
        // Forge works out the event type from each method reference's parameter, so started
        // receives only ServerStartedEvent and synced receives only OnDatapackSyncEvent.
        MinecraftForge.EVENT_BUS.addListener(this::started);
        MinecraftForge.EVENT_BUS.addListener(this::synced);
    }

    private void started(ServerStartedEvent event) {
        ThaumcraftSchemas.RESEARCH.validate();
    }

    private void synced(OnDatapackSyncEvent event) {
        // A null player means the sync goes to every player, as after a reload, rather than to one
        // joining player, so validation runs once per data reload and not once per login.
        if (event.getPlayer() == null) {
            ThaumcraftSchemas.RESEARCH.validate();
        }
    }

    /**
     * Does nothing for non-server bindings. The raw HIGH_DATA event is cast through Object to
     * DataPackEventJS, and the listener returns null as its result.
     */
    public static void onServerData(BindingsEvent bindings, Consumer<DataPackEventJS> writer) {
        if (bindings.getType() == ScriptType.SERVER) {
            ServerEvents.HIGH_DATA.listenJava(ScriptType.SERVER, null, raw -> { writer.accept((DataPackEventJS) (Object) raw); return null; } );
        }
    }

    @Override
    public void registerBindings(BindingsEvent event) {
        RuntimeScripts.bind(event);
        if (event.getType() == ScriptType.SERVER) {
            // RESEARCH is reset each time server bindings are built, so research state from an
            // earlier script load is not carried into the next one.
            ThaumcraftSchemas.RESEARCH.reset();
            ServerEvents.RECIPES.listenJava(ScriptType.SERVER, null, raw -> {addRecipeAliases((RecipesEventJS) (Object) raw); return null; } );
        }
        // Because onServerData checks the script type, these generators run only for server
        // scripts, in this order: aspects, research data, runtime scripts.
        onServerData(event, pack -> {
            AspectsEvent.generate(pack);
            ResearchDataEvent.generate(pack);
            RuntimeScripts.generate(pack);
        });
    }

    // Lets scripts reach the thaumcraft schemas through camelCase alias names.
    private static void addRecipeAliases(RecipesEventJS event) {
        var functions = event.getRecipes();
        // If the namespace is absent or is not a NamespaceFunction, the recipe functions stay as
        // they are; otherwise the pattern binds the existing function as original.
        if (!(functions.get("thaumcraft") instanceof NamespaceFunction original)) {
            return;
        }
        var schemas = RecipeNamespace.getAll().get("thaumcraft");
        // The wrapper renames a lookup and then hands it to the original function, so
        // event.recipes.thaumcraft.infernalBonus resolves to the infernal_bonus schema. Any other
        // name passes through unchanged.
        functions.put("thaumcraft", new NamespaceFunction(schemas, Map.of()) {
            @Override
            public Object get(Context cx, String name, Scriptable start) {
                var actual = switch (name) {
                    case "infusionEnchantment" -> "infusion";
                    case "infernalBonus" -> "infernal_bonus";
                    default -> name;
                };
                return original.get(cx, actual, start);
            }
        });
    }

    @Override
    public void registerRecipeSchemas(RegisterRecipeSchemasEvent event) {
        ThaumcraftSchemas.register(event);
    }

    @Override
    public void registerRecipeComponents(RecipeComponentFactoryRegistryEvent event) {
        ThaumcraftSchemas.registerComponents(event);
    }

    @Override
    public void registerTypeWrappers(ScriptType type, TypeWrappers wrappers) {
        // The script value's string form is looked up with require(); what happens with an unknown
        // name depends on the catalog.
        wrappers.registerSimple(Aspect.class, object -> Aspect.wrap(TCAspects.catalog().require(object.toString())));
        wrappers.registerSimple(AspectList.class, object -> {
            // An AspectList argument is returned through copy() instead of as the same reference.
            if (object instanceof AspectList list) {
                return list.copy();
            }
            // Any other value is read by AspectCosts.amounts. Each entry becomes an Aspect via
            // Aspect.of with its amount read as an int.
            var result = new AspectList();
            AspectCosts.amounts(object, false).entrySet()
                .forEach(entry -> result.add(Aspect.of(entry.getKey()), entry.getValue().getAsInt()));
            return result;
        });
    }

    @Override
    public void exportServerData(DataExport export) {
        AspectsEvent.export(export);
    }
}
