/*
 * Queues one asset future for the fetter block and the golem items, then one block-tag future for
 * each PATH_TAGS entry, and completes when all of them are written. The item list holds one placer
 * for every GolemMaterial value, followed by the bell, so a new material gets its placer model
 * with no change here.
 */
package vellenix.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import vellenix.content.GolemDoorNavigation;
import vellenix.content.GolemMaterial;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;

/**
 * The golems' resources: block state and model of the golem fetter, models of the golem placers and
 * the bell, and the block tags golem path finding reads (GolemDoorNavigation).
 */
public class GolemResources implements DataProvider {
    /** Heat and webs a golem walks around; plain stone bricks are the paths it prefers. */
    private static final Map<TagKey<Block>, List<String>> PATH_TAGS = Map.of(
            GolemDoorNavigation.AVOID, List.of("minecraft:fire", "minecraft:soul_fire", "minecraft:lava", "minecraft:magma_block", "minecraft:cobweb"),
            GolemDoorNavigation.PREFERRED, List.of("minecraft:stone_bricks"));

    private final PackOutput output;

    public GolemResources(PackOutput output) {
        this.output = output;
    }

    public static List<Block> blocks() { return List.of(TCArcane.GOLEM_FETTER.get()); }

    public static List<Item> items() {
        List<Item> items = new ArrayList<>();
        // Placers follow GolemMaterial.values() declaration order.
        for (GolemMaterial material : GolemMaterial.values()) items.add(TCItems.golem(material));
        items.add(TCItems.GOLEM_BELL.get());
        return items;
    }

    @Override public String m_6055_() { return "Thaumcraft golem resources"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> files = new ArrayList<>();
        // The null file helper matches the cleansing and fortress providers; only the eldritch
        // provider passes one.
        files.add(ResourceFiles.assets(cache, output, null, blocks(), items()));
        // Map.of has no fixed iteration order, so the two tag saves may be queued in either order;
        // each is a separate tag.
        PATH_TAGS.forEach((tag, blocks) -> ResourceFiles.tag(files, cache, output, "blocks", tag.f_203868_(), blocks));
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }
}
