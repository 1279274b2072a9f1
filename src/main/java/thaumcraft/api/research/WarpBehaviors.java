/*
 * Resolves warp behavior IDs to handlers from two tables: behaviors registered once from code, and
 * a script table that replaceScriptBehaviors swaps out wholesale. Registered behaviors take
 * precedence, and a script map may not reuse a registered ID.
 */
package thaumcraft.api.research;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Registry of warp behaviors and script-provided handlers. */
public final class WarpBehaviors {
    private WarpBehaviors() {}

    /** Arguments of a behavior invocation. */
    public record Context(ServerPlayer player, String id, int strength, JsonObject params) {
        /**
         * params is copied on construction and on every read, so a behavior can change neither the
         * caller's object nor what later readers see.
         */
        public Context { params = params.deepCopy(); }
        @Override public JsonObject params() { return params.deepCopy(); }
    }

    private static final Map<String, Consumer<Context>> REGISTERED = new HashMap<>();
    private static Map<String, Consumer<Context>> scripts = Map.of();

    public static synchronized void register(String id, Consumer<Context> behavior) {
        // The ID must contain a colon, and ResourceLocation.m_135820_ must not return null for it.
        if (!id.contains(":") || ResourceLocation.m_135820_(id) == null) {
            throw new IllegalArgumentException("Invalid behavior id: " + id);
        }
        if (REGISTERED.putIfAbsent(id, Objects.requireNonNull(behavior)) != null) {
            throw new IllegalArgumentException("Duplicate warp behavior: " + id);
        }
    }

    /**
     * Every ID is checked before the swap, so a rejected map leaves the previous script table in
     * place.
     */
    public static synchronized void replaceScriptBehaviors(Map<String, Consumer<Context>> handlers) {
        for (String id : handlers.keySet()) {
            if (REGISTERED.containsKey(id)) {
                throw new IllegalArgumentException("Script shadows registered warp behavior: " + id);
            }
        }
        scripts = Map.copyOf(handlers);
    }

    public static synchronized Consumer<Context> require(String id) {
        // Registered behaviors win, and script handlers serve only as the fallback.
        Consumer<Context> behavior = REGISTERED.getOrDefault(id, scripts.get(id));
        if (behavior == null) throw new IllegalArgumentException("Unknown behavior: " + id);
        return behavior;
    }
}
