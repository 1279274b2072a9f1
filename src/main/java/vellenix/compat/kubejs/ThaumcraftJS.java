/*
 * Provides script-side helpers for aspects, research, warp, vis and golems, tied to the ScriptType
 * it was created for. Gameplay calls throw unless that type is SERVER. Calls that take a player
 * also require a ServerPlayer for which f_8924_.m_18695_() holds. Aspect amounts from scripts go
 * through AspectCosts.amounts and are checked as exact integers, either as whole amounts or as
 * hundredths of vis. Warp is read from a KnowledgeSavedData snapshot, with absent players reported
 * as zero.
 */
package vellenix.compat.kubejs;

import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import vellenix.compat.kubejs.component.AspectCosts;
import vellenix.content.GolemEntity;
import vellenix.content.WandInventory;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

import thaumcraft.api.ThaumcraftApiHelper;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.golems.GolemApi;

public final class ThaumcraftJS {
    private final ScriptType type;

    ThaumcraftJS(ScriptType type) {
        this.type = type;
    }

    private void requireServer() {
        if (type != ScriptType.SERVER) {
            throw new IllegalStateException("Use Thaumcraft gameplay functions in server_scripts");
        }
    }

    /**
     * Performs both the script-type check and the player check, so every helper that takes a
     * player gets them in one call.
     */
    private ServerPlayer player(Player player) {
        requireServer();
        if (player instanceof ServerPlayer server && server.f_8924_.m_18695_()) {
            return server;
        }
        throw new IllegalArgumentException("This operation requires a player on the server thread");
    }

    public Aspect aspect(String tag) {
        requireServer();
        Aspect value = Aspect.getAspect(tag);
        if (value == null)
            throw new IllegalArgumentException("Unknown aspect: " + tag);
        return value;
    }

    /**
     * A single argument is passed whole to amounts, for example an object map. Otherwise the
     * arguments must be aspect, amount pairs. For example, aspects("ignis", 5, "aqua", 3) builds
     * {ignis:5, aqua:3}, three arguments throw, and repeating a tag throws.
     */
    public AspectList aspects(Object... pairs) {
        requireServer();
        if (pairs.length == 1)
            return amounts(pairs[0]);
        if ((pairs.length & 1) != 0)
            throw new IllegalArgumentException("Expected aspect, amount pairs");
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            // An Aspect object is reduced to its tag, and any other key is turned into a string.
            String tag = pairs[i] instanceof Aspect a ? a.getTag() : String.valueOf(pairs[i]);
            if (map.putIfAbsent(tag, pairs[i + 1]) != null)
                throw new IllegalArgumentException("Repeated aspect: " + tag);
        }
        return amounts(map);
    }

    private static AspectList amounts(Object raw) {
        AspectList list = new AspectList();
        AspectCosts.amounts(raw, false).entrySet()
                .forEach(e -> list.add(Aspect.getAspect(e.getKey()), e.getValue().getAsBigDecimal().intValueExact()));
        return list;
    }

    public AspectList getAspects(ItemStack item) {
        requireServer();
        return ThaumcraftApiHelper.getObjectAspects(item);
    }

    public boolean isResearchComplete(Player player, String key) {
        return ThaumcraftApiHelper.isResearchComplete(player(player), key);
    }

    public boolean completeResearch(Player player, String key) {
        return ThaumcraftApiHelper.completeResearch(player(player), key);
    }

    public void addResearchPoints(Player player, String aspect, int amount) {
        // The amount must fit a signed short. For example, 40000 throws instead of wrapping during
        // the cast.
        if (amount < Short.MIN_VALUE || amount > Short.MAX_VALUE) {
            throw new IllegalArgumentException("amount must fit a signed short");
        }
        ThaumcraftApiHelper.addResearchPoints(player(player), aspect(aspect), (short) amount);
    }

    public Map<String, Integer> getWarp(Player player) {
        ServerPlayer server = player(player);
        // Returns one lowercase key for each WarpKind. When the player has no knowledge snapshot,
        // every value is 0.
        Optional<PlayerKnowledge> snapshot = KnowledgeSavedData.get(server.f_8924_).snapshot(server.m_20148_());
        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
        for (PlayerKnowledge.WarpKind kind : PlayerKnowledge.WarpKind.values()) {
            result.put(kind.name().toLowerCase(Locale.ROOT),
                    snapshot.map(k -> k.warp(kind)).orElse(0));
        }
        return result;
    }

    public void addWarp(Player player, int amount, String kind) {
        ServerPlayer server = player(player);
        // The kind is matched case-insensitively. Permanent and temporary differ only in the
        // boolean passed to addWarpToPlayer.
        switch (kind.toLowerCase(Locale.ROOT)) {
            case "permanent" -> ThaumcraftApiHelper.addWarpToPlayer(server, amount, false);
            case "temporary" -> ThaumcraftApiHelper.addWarpToPlayer(server, amount, true);
            case "sticky" -> ThaumcraftApiHelper.addStickyWarpToPlayer(server, amount);
            default -> throw new IllegalArgumentException("Unknown warp kind: " + kind);
        }
    }

    public boolean consumeVis(Player player, Object cost) {
        ServerPlayer server = player(player);
        JsonObject requested = AspectCosts.amounts(cost, true);
        LinkedHashMap<vellenix.aspect.Aspect, Integer> centivis = new LinkedHashMap<>();
        // Amounts are scaled by 100 into centivis. For example, 2.5 becomes 250, while 0.125 gives
        // 12.5 and makes intValueExact throw. Each tag is first checked through aspect().
        requested.entrySet().forEach(e -> centivis.put(aspect(e.getKey()).unwrap(),
                e.getValue().getAsBigDecimal().movePointRight(2).intValueExact()));
        return WandInventory.consume(server, centivis);
    }

    public void configureGolem(GolemEntity golem, String material, String task) {
        requireServer();
        // A null material or task is passed through as null, and the golem's current
        // blockAppearance is kept.
        GolemApi.configure(golem, material == null ? null : ResourceLocation.parse(material),
                task == null ? null : ResourceLocation.parse(task), golem.configuration().blockAppearance());
    }

}
