/*
 * Runs the aura pass for one chunk. generate() first rolls for a mound or hilltop stones when the
 * structure toggle allows it. It then calls wildNode(), which adds a node when the node toggle
 * allows it and no structure reported placing aura. createNode() builds a single node from the
 * primal aspects and the configured rarities, and dungeonLoot() fills a structure chest from a
 * weighted pool. All randomness comes from the RandomSource passed in.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

/**
 * What the natural aura pass puts in a chunk (NaturalAuraQueue): now and then an old mound or a
 * ring of hilltop stones, and a wild aura node unless a structure already brought its own.
 */
public final class NaturalAuraStructures {
    /** One chunk in this many tries a mound, and failing that one in this many the hilltop stones. */
    private static final int MOUND_RARITY = 150;
    /**
     * With 150 and 100, a chunk gets a mound with chance 1/150 and hilltop stones with chance
     * 149/150 × 1/100, about one chunk in 101.
     */
    private static final int HILLTOP_RARITY = 100;

    private NaturalAuraStructures() {}

    /**
     * Generates the chunk's natural aura. A fresh chunk follows the world generation toggles; a
     * chunk done again for a changed regeneration key follows the regeneration ones.
     */
    public static void generate(ServerLevel level, ChunkPos chunk, RandomSource random, boolean fresh) {
        TCConfig.Server config = TCConfig.SERVER;
        // Stays false unless a structure generator reports that it placed aura; a true value then
        // blocks the wild node.
        boolean aura = false;
        if (fresh ? config.generates(TCConfig.WorldFeature.STRUCTURES) : config.regenerates(TCConfig.WorldFeature.STRUCTURES)) {
            // Both structure rolls use one random column inside the chunk: the chunk's minimum
            // block X and Z plus 0..15 each.
            int x = chunk.m_45604_() + random.m_188503_(16), z = chunk.m_45605_() + random.m_188503_(16);
            // The top block of the column; structures stand on it.
            int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            // The mound is placed 8 below the top block and the stones 1 above it. Because of the
            // else, a chunk never gets both.
            if (random.m_188503_(MOUND_RARITY) == 0) aura = LegacyMound.generate(level, new BlockPos(x, top - 8, z), random);
            else if (random.m_188503_(HILLTOP_RARITY) == 0) aura = HilltopStones.generate(level, new BlockPos(x, top + 1, z), random);
        }
        // Checked separately from the structure toggle, so nodes can generate with structures
        // turned off, and structures without nodes.
        if (fresh ? config.generates(TCConfig.WorldFeature.AURA_NODES) : config.regenerates(TCConfig.WorldFeature.AURA_NODES))
            wildNode(level, chunk, random, aura);
    }

    /**
     * A wild node in one chunk of node_rarity (divided by the dimension's multiplier, at most one a
     * chunk), unless the chunk already has aura from a structure. The search starts at a random
     * height from Y 5 up to the surface and takes the first air above it, so nodes turn up in
     * caves as well as in the open.
     */
    public static boolean wildNode(ServerLevel level, ChunkPos chunk, RandomSource random, boolean auraPlaced) {
        // Aura already placed by a structure takes the place of a wild node in this chunk.
        if (auraPlaced) return false;
        double multiplier = TCConfig.SERVER.nodeMultiplier(level.m_46472_().m_135782_());
        // A zero or negative multiplier turns wild nodes off in this dimension, and it also keeps
        // the division below from dividing by zero.
        if (multiplier <= 0) return false;
        // Example: node_rarity 36 with multiplier 2 gives round(18.0) = 18, so one chunk in 18. A
        // multiplier of 100 gives round(0.36) = 0, which is raised to 1, so every chunk.
        int rarity = (int) Math.max(1, Math.round(TCConfig.SERVER.nodeRarity.get() / multiplier));
        if (random.m_188503_(rarity) != 0) return false;
        int x = chunk.m_45604_() + random.m_188503_(16), z = chunk.m_45605_() + random.m_188503_(16);
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
        // Example: a surface at 70 gives a bound of 65, so the start is Y 5 to 69 before the step
        // up to 6 to 70. A surface at 6 or lower gives a bound of 1 and a fixed start at Y 6.
        BlockPos pos = new BlockPos(x, 5 + random.m_188503_(Math.max(1, surface - 5)), z).m_7494_();
        while (!level.m_46859_(pos) && pos.m_123342_() < level.m_151558_() - 1) pos = pos.m_7494_();
        // If no air was found up to the limit, no node is placed and the caller gets false.
        if (!level.m_46859_(pos)) return false;
        createNode(level, pos, random);
        return true;
    }

    /**
     * Places a node: one to three primal aspects of 10 to 49 each; one node in special_node_rarity
     * is of a special type, and one in eight is bright, pale or fading.
     */
    static void createNode(ServerLevel level, BlockPos pos, RandomSource random) {
        // A new list is made because each pick is removed from it, so no primal is chosen twice.
        List<Aspect> primals = new ArrayList<>(TCAspects.catalog().primals());
        AspectAmounts aspects = new AspectAmounts();
        // One to three kinds, capped at the number of primals so that remove never runs on an
        // empty list.
        int kinds = Math.min(primals.size(), 1 + random.m_188503_(3));
        // Each amount is 10 plus a roll of 0..39, so 10 to 49.
        for (int i = 0; i < kinds; i++) aspects.add(primals.remove(random.m_188503_(primals.size())), 10 + random.m_188503_(40));
        AuraNodeType[] types = AuraNodeType.values();
        // A special pick skips index 0 of AuraNodeType and draws evenly from the rest; for
        // example, with five types the index is 1 plus a roll of 0..3.
        AuraNodeType type = random.m_188503_(TCConfig.SERVER.specialNodeRarity()) == 0 ? types[1 + random.m_188503_(types.length - 1)] : AuraNodeType.NORMAL;
        // One node in eight gets one of the three modifiers, each equally likely; every other node
        // keeps null.
        String modifier = random.m_188503_(8) == 0 ? List.of("bright", "pale", "fading").get(random.m_188503_(3)) : null;
        level.m_7731_(pos, TCArcane.AURA_NODE.get().m_49966_(), 3);
        // The block is set just before this lookup so that its entity exists. The node's id is its
        // position written as x:y:z, for example 12:40:-7.
        if (level.m_7702_(pos) instanceof AuraNodeBlockEntity node)
            node.configure(aspects, type, modifier, pos.m_123341_() + ":" + pos.m_123342_() + ":" + pos.m_123343_(), false);
    }

    /**
     * Weight is relative to the pool's total, and min and max bound the stack size inclusively.
     * The supplier delays reading the item until a fill, so mod items only need to be registered
     * by then.
     */
    private record Loot(Supplier<Item> item, int min, int max, int weight) {}

    /** The old dungeon pool the structures' chests are filled from. */
    private static final List<Loot> DUNGEON = List.of(
            new Loot(() -> Items.f_42416_, 1, 4, 10), new Loot(() -> Items.f_42413_, 1, 4, 10), new Loot(() -> Items.f_42583_, 1, 4, 10),
            new Loot(() -> Items.f_42417_, 1, 4, 5), new Loot(() -> Items.f_42516_, 1, 3, 5), new Loot(TCItems.KNOWLEDGE_FRAGMENT::get, 1, 2, 5),
            new Loot(TCItems.MANA_BEAN::get, 1, 3, 5), new Loot(() -> Items.f_42584_, 1, 1, 3), new Loot(() -> Items.f_42415_, 1, 2, 2));

    /** One dungeon fill: three to five stacks from the pool, each into a random empty slot. */
    static void dungeonLoot(Container chest, RandomSource random) {
        // Sum of all weights; for the pool above it is 55.
        int total = DUNGEON.stream().mapToInt(Loot::weight).sum();
        // Three to five rolls: 3 plus a roll of 0..2.
        for (int rolls = 3 + random.m_188503_(3); rolls > 0; rolls--) {
            // Example: pick 27 passes the first entry (27 → 17) and the second (17 → 7), then
            // lands on the third, whose weight of 10 exceeds 7.
            int pick = random.m_188503_(total);
            // Starting value only: because pick is always below the total, the loop always finds
            // an entry.
            Loot loot = DUNGEON.get(0);
            for (Loot candidate : DUNGEON) {
                if (pick < candidate.weight()) { loot = candidate; break; }
                pick -= candidate.weight();
            }
            // The size is min plus a roll of 0..(max − min), both ends included; for example, 1 to
            // 4 for the weight-10 entries.
            ItemStack stack = new ItemStack(loot.item().get(), loot.min() + random.m_188503_(loot.max() - loot.min() + 1));
            int slot = random.m_188503_(chest.m_6643_());
            // A filled slot passes the stack to the next empty one, wrapping round.
            for (int tried = 0; tried < chest.m_6643_() && !chest.m_8020_(slot).m_41619_(); tried++) slot = (slot + 1) % chest.m_6643_();
            // If every slot is full, the stack is dropped from the fill rather than overwriting an
            // existing item.
            if (chest.m_8020_(slot).m_41619_()) chest.m_6836_(slot, stack);
        }
        // Called once after all rolls, so that the new contents are saved.
        chest.m_6596_();
    }
}
