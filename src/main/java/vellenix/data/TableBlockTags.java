/*
 * Fills block tags for the "thaumcraft" namespace during data generation. The override m_6577_
 * adds three kinds of entries to vanilla, Forge and mod-defined tag keys: the mod's own blocks,
 * blocks resolved from TableScanProvider rules and EldritchIdentities entries, and bare ids of
 * other mods' blocks. noteMaterials sorts the scanned blocks into the arcane ear's rock, glass and
 * wood tags, and stabilizers() supplies the fixed block list for the infusion stabilizer tag. The
 * same tag key is requested at several points, and each request adds more entries to that key.
 */
package vellenix.data;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.data.BlockTagsProvider;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.ArcaneEarListening;
import vellenix.content.CrucibleBlock;
import vellenix.content.ExcavationFocusItem;
import vellenix.content.InfusionLayout;
import vellenix.content.MagicalWood;
import vellenix.content.PortableHoleFocusItem;
import vellenix.content.ShardType;
import vellenix.content.TCArcane;
import vellenix.content.TCEldritch;
import vellenix.content.TCTables;
import vellenix.content.WandBookCreation;
import vellenix.content.WardingBarrierBlock;

/** Block tags: harvest tools and tiers, material groups, wood sets and blacklists for the mod's blocks. */
public class TableBlockTags extends BlockTagsProvider {
    /**
     * Passes "thaumcraft" as the mod id to the superclass, so this provider works under that
     * namespace rather than the package's own name.
     */
    public TableBlockTags(PackOutput output, java.util.concurrent.CompletableFuture<HolderLookup.Provider> lookup, net.minecraftforge.common.data.ExistingFileHelper helper) {
        super(output, lookup, "thaumcraft", helper);
    }

    @Override protected void m_6577_(HolderLookup.Provider lookup) {
        // WandBookCreation.BOOKSHELVES gets one vanilla block plus the whole Forge bookshelves
        // tag, so any block another mod puts in that tag also counts.
        m_206424_(WandBookCreation.BOOKSHELVES).m_255245_(Blocks.f_50078_).m_206428_(Tags.Blocks.BOOKSHELVES);
        m_206424_(BlockTags.f_144280_).m_255245_(TCArcane.MAGIC_BOX.get()); // axe-harvested
        m_206424_(ArcaneEarListening.WOOD).m_255245_(TCArcane.MAGIC_BOX.get());
        noteMaterials();
        // FAST_MATERIAL also includes ArcaneEarListening.ROCK as a nested tag, so every block
        // noteMaterials sorts into rock is matched here too.
        m_206424_(ExcavationFocusItem.FAST_MATERIAL).m_255179_(ExcavationMaterials.vanilla()).m_206428_(ArcaneEarListening.ROCK);
        // Ore indices 0 to 7 each give a surface and a deepslate block, so sixteen blocks in all.
        // Each gets BlockTags.f_144282_, its own per-index tag and forge:ores. For example, index
        // 7 yields two blocks that both also receive BlockTags.f_144285_.
        for (int ore = 0; ore < 8; ore++) {
            for (vellenix.content.LegacyOreBlock block : java.util.List.of(TCArcane.ore(ore), TCArcane.deepslateOre(ore))) {
                m_206424_(BlockTags.f_144282_).m_255245_(block);
                if (ore == 0 || ore == 7) m_206424_(BlockTags.f_144285_).m_255245_(block); // ores 0 and 7 need an iron tool
                // LegacyOreBlock.tag(ore) must return a valid id string, because
                // ResourceLocation.parse throws on a malformed one.
                m_206424_(BlockTags.create(ResourceLocation.parse(vellenix.content.LegacyOreBlock.tag(ore)))).m_255245_(block); // per-ore forge tag
                m_206424_(BlockTags.create(ResourceLocation.parse("forge:ores"))).m_255245_(block);
            }
        }
        m_206424_(BlockTags.f_144282_).m_255179_(TCArcane.OBSIDIAN_TOTEM.get(), TCArcane.OBSIDIAN_NODE_TOTEM.get(), TCArcane.METAL_GRATE.get(), TCArcane.TRAVEL_PAVING.get(), TCArcane.WARDING_PAVING.get());
        m_206424_(BlockTags.f_278411_).m_255245_(TCArcane.WARDING_BARRIER.get());
        // This builder is kept in a variable because it is filled from three sources: scan rules,
        // eldritch entries and the tallow block.
        var cosmetic = m_206424_(WardingBarrierBlock.LEGACY_COSMETIC);
        // Scan rules are compared against the full "Thaumcraft:blockCosmeticSolid" id, while the
        // eldritch loop below compares the bare "blockCosmeticSolid". The null check must come
        // first, because legacyKey() is dereferenced in the same condition.
        for (var rule : TableScanProvider.rules()) // scanned blocks that were legacy solid cosmetic blocks
            if (rule.target().legacyKey() != null && rule.target().legacyKey().item().equals("Thaumcraft:blockCosmeticSolid"))
                cosmetic.m_255245_(ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(rule.block())));

        for (var entry : EldritchIdentities.all()) // eldritch blocks that were legacy solid cosmetic blocks
            if (entry.block() && entry.legacy().equals("blockCosmeticSolid"))
                cosmetic.m_255245_(ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse("thaumcraft:" + entry.name())));
        cosmetic.m_255245_(vellenix.content.TCCleansing.TALLOW_BLOCK.get());
        m_206424_(BlockTags.f_144282_).m_255245_(TCArcane.THAUMIUM_BLOCK.get());
        m_206424_(BlockTags.f_144282_).m_255245_(TCArcane.GOLEM_FETTER.get());
        // These two blocks are also added to BlockTags.f_144282_ on the two lines above.
        m_206424_(BlockTags.f_13079_).m_255179_(TCArcane.THAUMIUM_BLOCK.get(), TCArcane.GOLEM_FETTER.get());
        // The thaumium block goes into both the specific forge:storage_blocks/thaumium tag and the
        // general forge:storage_blocks tag.
        m_206424_(BlockTags.create(ResourceLocation.parse("forge:storage_blocks/thaumium"))).m_255245_(TCArcane.THAUMIUM_BLOCK.get());
        m_206424_(BlockTags.create(ResourceLocation.parse("forge:storage_blocks"))).m_255245_(TCArcane.THAUMIUM_BLOCK.get());
        m_206424_(BlockTags.f_144282_).m_255245_(vellenix.content.TCCleansing.TALLOW_BLOCK.get());
        // eldritch blocks except loot crates are pickaxe-mined; legacy blockEldritch ones are kept from portable holes
        for (var entry : EldritchIdentities.all()) if (entry.block() && !entry.name().startsWith("loot_")) {
            // The block id is formed as "thaumcraft:" followed by the entry name, the same way as
            // in the cosmetic loop above.
            var block = ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse("thaumcraft:" + entry.name()));
            m_206424_(BlockTags.f_144282_).m_255245_(block);
            // entry.legacy() must be non-null for every block entry, since equals is called on it
            // here and in the cosmetic loop.
            if (entry.legacy().equals("blockEldritch")) m_206424_(PortableHoleFocusItem.BLACKLIST).m_255245_(block);
        }
        // The eldritch slab and stairs are paired with BlockTags.f_13031_ and f_13030_, the same
        // pairing used for the arcane stone slab and stairs at the end.
        m_206424_(BlockTags.f_13031_).m_255245_(TCEldritch.SLAB.get());
        m_206424_(BlockTags.f_13030_).m_255245_(TCEldritch.STAIRS.get());
        // These are the fixed stabilizer blocks. Ids from other mods are added to the same tag
        // further down.
        stabilizers().forEach(block -> m_206424_(InfusionLayout.STABILIZERS).m_255245_(block)); // stabilizers in infusion grid
        m_206424_(BlockTags.f_144282_).m_255179_(TCArcane.INFERNAL_FURNACE.get(), TCArcane.ADVANCED_ALCHEMY_FURNACE.get(), TCArcane.ADVANCED_ALCHEMICAL_CONSTRUCT.get(),
            TCArcane.ALCHEMICAL_CONSTRUCT.get(), TCArcane.MNEMONIC_MATRIX.get(), TCArcane.CHAOS_MATRIX.get(), TCArcane.THAUMIUM_CHEST.get(), TCArcane.VOID_CHEST.get(), TCArcane.THAUMATORIUM.get());
        m_206424_(PortableHoleFocusItem.BLACKLIST).m_255245_(TCArcane.INFERNAL_FURNACE.get());

        // The suffix test checks "planks" first, then "slab". Any other name, such as one ending
        // in "stairs", lands in BlockTags.f_13096_.
        for (String name : TCArcane.woodworkNames()) { // woodwork: axe-mined, tagged as planks, slabs or stairs
            var block = TCArcane.woodwork(name);
            m_206424_(BlockTags.f_144280_).m_255245_(block);
            m_206424_(name.endsWith("planks") ? BlockTags.f_13090_ : name.endsWith("slab") ? BlockTags.f_13097_ : BlockTags.f_13096_).m_255245_(block);
        }
        for (MagicalWood wood : MagicalWood.ALL) { // tagged like vanilla wood sets
            // The family tag key is built from the location that wood.logs.f_203868_() returns.
            // The log, wood and both stripped blocks go into it, and the family tag is then nested
            // into BlockTags.f_13105_.
            var family = BlockTags.create(wood.logs.f_203868_());
            m_206424_(family).m_255179_(wood.log.get(), wood.wood.get(), wood.strippedLog.get(), wood.strippedWood.get());
            m_206424_(BlockTags.f_13105_).m_206428_(family);
            m_206424_(BlockTags.f_13098_).m_255245_(wood.fence.get());
            m_206424_(BlockTags.f_13055_).m_255245_(wood.gate.get());
            m_206424_(BlockTags.f_13095_).m_255245_(wood.door.get());
            m_206424_(BlockTags.f_13102_).m_255245_(wood.trapdoor.get());
            m_206424_(BlockTags.f_13092_).m_255245_(wood.button.get());
            m_206424_(BlockTags.f_13100_).m_255245_(wood.plate.get());
            m_206424_(BlockTags.f_13066_).m_255245_(wood.sign.get());
            m_206424_(BlockTags.f_13067_).m_255245_(wood.wallSign.get());
            m_206424_(BlockTags.f_243838_).m_255245_(wood.hangingSign.get()); 
            m_206424_(BlockTags.f_244544_).m_255245_(wood.wallHangingSign.get());
            m_206424_(BlockTags.create(ResourceLocation.parse("forge:stripped_logs"))).m_255245_(wood.strippedLog.get());
            m_206424_(BlockTags.create(ResourceLocation.parse("forge:stripped_wood"))).m_255245_(wood.strippedWood.get());
            m_206424_(BlockTags.create(ResourceLocation.parse("forge:fence_gates/wooden"))).m_255245_(wood.gate.get());
            m_206424_(BlockTags.create(ResourceLocation.parse("forge:fences/wooden"))).m_255245_(wood.fence.get());
            // axe-mined and heard as wood by the arcane ear
            m_206424_(BlockTags.f_144280_).m_255179_(wood.wood.get(), wood.strippedLog.get(), wood.strippedWood.get(), wood.fence.get(),
                wood.gate.get(), wood.door.get(), wood.trapdoor.get(), wood.button.get(), wood.plate.get(), wood.sign.get(), wood.wallSign.get(), wood.hangingSign.get(), wood.wallHangingSign.get()); 
            // This holds the same thirteen blocks as the axe list above. A block added to one list
            // should be added to the other.
            m_206424_(ArcaneEarListening.WOOD).m_255179_(wood.wood.get(), wood.strippedLog.get(), wood.strippedWood.get(), wood.fence.get(), wood.gate.get(), wood.door.get(),
                wood.trapdoor.get(), wood.button.get(), wood.plate.get(), wood.sign.get(), wood.wallSign.get(), wood.hangingSign.get(), wood.wallHangingSign.get());
        }
        // The three logs get BlockTags.f_13106_, f_13105_ and the axe tag here. noteMaterials also
        // puts them in the arcane ear's wood tag.
        m_206424_(BlockTags.f_13106_).m_255179_(TCArcane.GREATWOOD_LOG.get(), TCArcane.SILVERWOOD_LOG.get(), TCArcane.SILVERWOOD_NODE_LOG.get());
        m_206424_(BlockTags.f_13105_).m_255179_(TCArcane.GREATWOOD_LOG.get(), TCArcane.SILVERWOOD_LOG.get(), TCArcane.SILVERWOOD_NODE_LOG.get());
        m_206424_(BlockTags.f_144280_).m_255179_(TCArcane.GREATWOOD_LOG.get(), TCArcane.SILVERWOOD_LOG.get(), TCArcane.SILVERWOOD_NODE_LOG.get());
        m_206424_(BlockTags.f_13035_).m_255179_(TCArcane.GREATWOOD_LEAVES.get(), TCArcane.SILVERWOOD_LEAVES.get());
        m_206424_(BlockTags.f_13104_).m_255179_(TCArcane.GREATWOOD_SAPLING.get(), TCArcane.SILVERWOOD_SAPLING.get());
        // The bellows block is both the sole entry added here to CrucibleBlock.BELLOWS and
        // axe-mined on the next line.
        m_206424_(CrucibleBlock.BELLOWS).m_255245_(TCArcane.BELLOWS.get());
        m_206424_(BlockTags.f_144280_).m_255245_(TCArcane.BELLOWS.get());
        m_206424_(BlockTags.f_144280_).m_255179_(TCArcane.LEVITATOR.get(), TCArcane.ARCANE_EAR.get());
        m_206424_(BlockTags.f_144280_).m_255179_(TCArcane.ARCANE_BORE_BASE.get(), TCArcane.ARCANE_BORE.get());
 
        m_206424_(BlockTags.f_144282_).m_255179_(TCArcane.ARCANE_LAMP.get(), TCArcane.GROWTH_LAMP.get(), TCArcane.FERTILITY_LAMP.get(), TCArcane.AMBER_BLOCK.get());
        m_206424_(BlockTags.f_144282_).m_255245_(TCArcane.CRUCIBLE.get());
        m_206424_(BlockTags.f_144282_).m_255179_(TCArcane.ALEMBIC.get(), TCArcane.ALCHEMY_FURNACE.get());
        m_206424_(BlockTags.f_144282_).m_255179_(TCArcane.ALCHEMY_CENTRIFUGE.get(), TCArcane.ESSENTIA_CRYSTALLIZER.get(), TCArcane.ESSENTIA_RESERVOIR.get(),
            TCArcane.ARCANE_SPA.get(), TCArcane.FLUX_SCRUBBER.get(), TCArcane.ARCANE_DOOR.get(), TCArcane.WARDED_GLASS.get());
        m_206424_(BlockTags.f_144280_).m_255179_(TCArcane.ARCANE_PRESSURE_PLATE.get(), TCArcane.DECONSTRUCTION_TABLE.get(), TCArcane.HUNGRY_CHEST.get());
        // Rarities 0, 1 and 2 give three loot blocks, all added to BlockTags.f_144280_.
        for (int rarity = 0; rarity < 3; rarity++) m_206424_(BlockTags.f_144280_).m_255245_(TCEldritch.loot(true, rarity));
        TCArcane.essentiaTubes().forEach(block -> m_206424_(BlockTags.f_144282_).m_255245_(block));
        m_206424_(BlockTags.f_144282_).m_255245_(TCArcane.ARCANE_PEDESTAL.get());
        m_206424_(BlockTags.f_144282_).m_255179_(TCArcane.INFUSION_MATRIX.get(), TCArcane.INFUSION_PILLAR.get(), TCArcane.INFUSION_PILLAR_TOP.get());

        // DyeColor has sixteen values, so sixteen botania flower ids are added by name, without a
        // registry lookup.
        for (var color : DyeColor.values()) m_206424_(InfusionLayout.STABILIZERS).m_176839_(ResourceLocation.parse("botania:" + color.m_41065_() + "_shiny_flower")); // all shiny flowers
        // This requests the stabilizer tag again so it can be used as a method reference. It adds
        // two botania tag ids and three pylon ids by name.
        var stabilizers = m_206424_(InfusionLayout.STABILIZERS);
        BOTANIA_STABILIZER_TAGS.forEach(stabilizers::m_176841_);
        BOTANIA_PYLONS.forEach(stabilizers::m_176839_);
        // blocks a portable hole must not open
        var hole = m_206424_(PortableHoleFocusItem.BLACKLIST).m_206428_(BlockTags.f_13038_).m_206428_(BlockTags.f_13103_)
            .m_255179_(Blocks.f_50039_, Blocks.f_50032_, Blocks.f_50040_, Blocks.f_50110_)
            .m_176839_(ResourceLocation.parse("thaumcraft:eldritch")).m_176839_(ResourceLocation.parse("thaumcraft:eldritch_portal"))
            .m_176839_(ResourceLocation.parse("thaumcraft:flux_goo")).m_176839_(ResourceLocation.parse("thaumcraft:flux_gas"))
            .m_176839_(ResourceLocation.parse("thaumcraft:arcane_furnace"));
        // The portable hole builder gets four more twilightforest ids. For example, "giant_log"
        // becomes "twilightforest:giant_log".
        for (String giant : List.of("giant_obsidian", "giant_cobblestone", "giant_log", "giant_leaves"))
            hole.m_176839_(ResourceLocation.parse("twilightforest:" + giant));
        // TCTables.TABLE and TCArcane.BLOCK join the axe tag.
        m_206424_(BlockTags.f_144280_).m_255179_(TCTables.TABLE.get(), TCArcane.BLOCK.get());
        m_206424_(BlockTags.f_144282_).m_255179_(TCArcane.VIS_RELAY.get(), TCArcane.WORKBENCH_CHARGER.get(), TCArcane.WAND_PEDESTAL.get(), TCArcane.WAND_PEDESTAL_FOCUS.get(),
            TCArcane.NODE_STABILIZER.get(), TCArcane.ADVANCED_NODE_STABILIZER.get(), TCArcane.NODE_CONVERTER.get(), TCArcane.FOCAL_BLOCK.get(), TCArcane.ARCANE_STONE.get(), TCArcane.ARCANE_STONE_BRICKS.get(),
            TCArcane.ARCANE_STONE_SLAB.get(), TCArcane.ARCANE_STONE_STAIRS.get());
        m_206424_(BlockTags.f_13031_).m_255245_(TCArcane.ARCANE_STONE_SLAB.get());
        m_206424_(BlockTags.f_13030_).m_255245_(TCArcane.ARCANE_STONE_STAIRS.get());
    }

    /**
     * Both lists are parsed once, at class initialization, into unmodifiable lists. A malformed id
     * here would fail loading of this class.
     */
    static final List<ResourceLocation> BOTANIA_STABILIZER_TAGS = Stream.of("botania:floating_flowers", "botania:shimmering_mushrooms").map(ResourceLocation::parse).toList();
    static final List<ResourceLocation> BOTANIA_PYLONS = Stream.of("botania:mana_pylon", "botania:natura_pylon", "botania:gaia_pylon").map(ResourceLocation::parse).toList();

    /**
     * Builds 1 crystal, 16 candles, one crystal per ShardType value, and 10 vanilla blocks: 27
     * blocks plus the ShardType count. List.copyOf returns an unmodifiable list and rejects null,
     * so every supplier must return a registered block.
     */
    static List<Block> stabilizers() {
        var blocks = new ArrayList<Block>();
        blocks.add(TCEldritch.CRYSTAL.get());
        // The candle indices run from 0 to 15.
        for (int i = 0; i < 16; i++) blocks.add(TCArcane.candle(i));
        for (var type : ShardType.values()) blocks.add(TCArcane.crystal(type));
        blocks.addAll(java.util.List.of(Blocks.f_50310_, Blocks.f_50311_, Blocks.f_50312_, Blocks.f_50313_, Blocks.f_50314_,
            Blocks.f_50315_, Blocks.f_50316_, Blocks.f_50317_, Blocks.f_50318_, Blocks.f_50319_));
        return List.copyOf(blocks);
    }

    /** Sorts scanned blocks by their legacy block id into the arcane ear's rock, glass and wood materials,
        then adds the mod's own blocks of each material. */
    private void noteMaterials() {
        var rock = m_206424_(ArcaneEarListening.ROCK);
        var glass = m_206424_(ArcaneEarListening.GLASS);
        var wood = m_206424_(ArcaneEarListening.WOOD);
        // Tracks block ids so each scanned block is sorted once. When two rules name the same
        // block, the first keyed rule decides its material.
        var seen = new java.util.HashSet<String>();
        for (var rule : TableScanProvider.rules()) {
            var key = rule.target().legacyKey();
            // Null keys are skipped before the id is recorded in seen. A keyless rule therefore
            // does not stop a later keyed rule for the same block from sorting it.
            if (key == null || !seen.add(rule.block())) continue;
            // key.item() must be non-null, because a switch on a null String throws.
            var destination = switch (key.item()) {
                case "Thaumcraft:blockArcaneFurnace", "Thaumcraft:blockCosmeticSolid", "Thaumcraft:blockCosmeticOpaque",
                     "Thaumcraft:blockCosmeticSlabStone", "Thaumcraft:blockCustomOre", "Thaumcraft:blockEldritch",
                     "Thaumcraft:blockStoneDevice", "Thaumcraft:blockStairsArcaneStone", "Thaumcraft:blockStairsEldritch" -> rock;
                case "Thaumcraft:blockCrystal", "Thaumcraft:blockJar", "Thaumcraft:blockMirror" -> glass;
                case "Thaumcraft:blockTable", "Thaumcraft:blockWoodenDevice", "Thaumcraft:blockChestHungry", "Thaumcraft:blockLootCrate" -> wood;
                // Legacy items not listed here put the block in none of the three tags.
                default -> null;
            };
            if (destination != null) destination.m_255245_(ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(rule.block())));
        }
        // Fixed rock entries are added after the scanned blocks.
        rock.m_255179_(TCArcane.AMBER_BLOCK.get(), TCArcane.INFUSION_PILLAR.get(), TCArcane.INFUSION_PILLAR_TOP.get(),
            TCArcane.WARDED.get(), TCArcane.PORTABLE_HOLE.get(), TCEldritch.VOID.get());
        glass.m_255245_(TCArcane.NODE_JAR.get());
        // The same per-ShardType crystals also appear in stabilizers().
        for (var shard : ShardType.values()) glass.m_255245_(TCArcane.crystal(shard));
        wood.m_255179_(TCArcane.LEVITATOR.get(), TCArcane.ARCANE_EAR.get(), TCArcane.ARCANE_BORE.get(),
            TCArcane.ARCANE_BORE_BASE.get(), TCArcane.GREATWOOD_LOG.get(), TCArcane.SILVERWOOD_LOG.get(), TCArcane.SILVERWOOD_NODE_LOG.get());
        // Every woodwork block is heard as wood, which matches the woodwork loop in m_6577_ that
        // makes these blocks axe-mined.
        for (String name : TCArcane.woodworkNames()) wood.m_255245_(TCArcane.woodwork(name));
    }
}
