/*
 * Builds a fixed slot table in a static block. Once the registry lookup future completes, it
 * writes one Curios slot file per entry, holding that slot's size, and one entities file that
 * gives every listed slot to minecraft:player. The same table drives both outputs, so a slot added
 * to it is both defined and granted.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraftforge.common.data.ExistingFileHelper;

import vellenix.content.MundaneBaubleType;
import vellenix.content.RunicBaubleType;

/**
 * Writes the Curios slots the mod's baubles are worn in (data/thaumcraft/curios/slots) and gives
 * them to players (data/thaumcraft/curios/entities). TC4's bauble bar had an amulet, two rings
 * and a belt; the goggles add the head slot, and each runic and mundane bauble type its own slot.
 */
public class BaubleSlotProvider implements DataProvider {
    /** Slot id to how many of it a player has, in the order the slots are listed. */
    private static final Map<String, Integer> SLOTS = new LinkedHashMap<>();

    static {
        SLOTS.put("necklace", 1);
        // Two rings, so the ring slot file has a size of 2.
        SLOTS.put("ring", 2);
        SLOTS.put("belt", 1);
        SLOTS.put("head", 1);
        // putIfAbsent keeps the fixed counts above: a bauble type whose slot is ring keeps a size
        // of 2, and several types sharing a slot add it only once.
        for (RunicBaubleType type : RunicBaubleType.values()) SLOTS.putIfAbsent(type.slot(), 1);
        for (MundaneBaubleType type : MundaneBaubleType.values()) SLOTS.putIfAbsent(type.slot(), 1);
    }

    private final PackOutput output;
    /**
     * Only awaited: the lookup value it yields is not used by the writes.
     */
    private final CompletableFuture<HolderLookup.Provider> registries;

    /**
     * The ExistingFileHelper argument is accepted but not stored.
     */
    public BaubleSlotProvider(PackOutput output, ExistingFileHelper helper, CompletableFuture<HolderLookup.Provider> registries) {
        this.output = output;
        this.registries = registries;
    }

    @Override
    public String m_6055_() {
        return "Thaumcraft curios slots";
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // Curios data loads with the registries, so the files are written once they are ready.
        return registries.thenCompose(lookup -> {
            // Resolves to thaumcraft/curios under the data pack output; slots/<id>.json and
            // entities/thaumcraft.json sit beneath it.
            Path curios = output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft").resolve("curios");
            List<CompletableFuture<?>> files = new ArrayList<>();
            JsonArray slots = new JsonArray();
            SLOTS.forEach((slot, size) -> {
                JsonObject json = new JsonObject();
                json.addProperty("size", size);
                files.add(DataProvider.m_253162_(cache, json, curios.resolve("slots").resolve(slot + ".json")));
                // The same pass collects slot ids in table order (necklace, ring, belt, head, then
                // the bauble slots) for the entities file.
                slots.add(slot);
            });
            JsonArray entities = new JsonArray();
            entities.add("minecraft:player");
            JsonObject players = new JsonObject();
            players.add("entities", entities);
            players.add("slots", slots);
            files.add(DataProvider.m_253162_(cache, players, curios.resolve("entities").resolve("thaumcraft.json")));
            // The outer future completes after this inner allOf, so the data run waits for every
            // file.
            return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
        });
    }
}
