// Stand-in for Minecraft's Blocks (host): the game's blocks that the mod names, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class Blocks {
    public static final Block f_50016_ = register("air", new AirBlock()); // AIR
    public static final Block AIR = f_50016_;
    /** Fire has no item and nothing collides with it. */
    public static final Block f_50084_ = register("soul_fire", new Block() { // SOUL_FIRE
        // Only collision is changed: it burns no entity, needs no soul soil under it and keeps the
        // whole-cube outline, unlike the game's soul fire.
        @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83040_(); }
    });

    /** The copper blocks of each oxidation stage, bare and waxed; the mod works them by id, so they have no fields here. */
    static {
        // Plain blocks: none of them ages through random ticks as the game's copper does.
        for (String stage : new String[] {"copper_block", "exposed_copper", "weathered_copper", "oxidized_copper"}) {
            register(stage, new Block());
            register("waxed_" + stage, new Block());
        }
    }

    // The wooden blocks the mod makes its own wood sets like; the Properties of each is what a copy takes.
    public static final Block f_50132_ = register("oak_fence", new FenceBlock(BlockBehaviour.Properties.m_284310_())); // OAK_FENCE
    public static final Block f_50192_ = register("oak_fence_gate", new FenceGateBlock(BlockBehaviour.Properties.m_284310_(), WoodType.OAK)); // OAK_FENCE_GATE
    public static final Block f_50154_ = register("oak_door", new DoorBlock(BlockBehaviour.Properties.m_284310_(), BlockSetType.OAK)); // OAK_DOOR
    public static final Block f_50216_ = register("oak_trapdoor", new TrapDoorBlock(BlockBehaviour.Properties.m_284310_(), BlockSetType.OAK)); // OAK_TRAPDOOR
    public static final Block f_50251_ = register("oak_button", new ButtonBlock(BlockBehaviour.Properties.m_284310_(), BlockSetType.OAK, 30, true)); // OAK_BUTTON
    public static final Block f_50167_ = register("oak_pressure_plate", new PressurePlateBlock(PressurePlateBlock.Sensitivity.EVERYTHING, BlockBehaviour.Properties.m_284310_(), BlockSetType.OAK)); // OAK_PRESSURE_PLATE
    public static final Block f_50095_ = register("oak_sign", new StandingSignBlock(BlockBehaviour.Properties.m_284310_(), WoodType.OAK)); // OAK_SIGN
    public static final Block f_50158_ = register("oak_wall_sign", new WallSignBlock(BlockBehaviour.Properties.m_284310_().m_60916_(f_50095_), WoodType.OAK)); // OAK_WALL_SIGN
    public static final Block f_244319_ = register("oak_hanging_sign", new CeilingHangingSignBlock(BlockBehaviour.Properties.m_284310_(), WoodType.OAK)); // OAK_HANGING_SIGN
    public static final Block f_244093_ = register("oak_wall_hanging_sign", new WallHangingSignBlock(BlockBehaviour.Properties.m_284310_().m_60916_(f_244319_), WoodType.OAK)); // OAK_WALL_HANGING_SIGN

    /** A red standing banner; the crimson cult's portal plants them (the mod names it by its official name). */
    public static final Block RED_BANNER = register("red_banner", new BannerBlock(BlockBehaviour.Properties.m_284310_()));

    /** The planks of each boat type (Boat.Type names them by id), which a broken boat drops. */
    static {
        for (String wood : new String[] {"oak", "spruce", "birch", "jungle", "acacia", "cherry", "dark_oak", "mangrove", "bamboo"})
            register(wood + "_planks", new Block());
    }

    /** The crucible's heat sources that the mod's block tag names by id (fire and lava let things pass). */
    static {
        // Fire neither burns nor spreads, and lava reports no fluid state, unlike the game's.
        register("fire", new Block(BlockBehaviour.Properties.m_284310_().m_60910_()));
        register("lava", new Block(BlockBehaviour.Properties.m_284310_().m_60910_()));
        // Hurts nothing that stands on it, unlike the game's magma block.
        register("magma_block", new Block());
    }

    // The game's blocks that world generation, trees and fluids name.
    public static final Block f_50069_ = register("stone", new Block()); // STONE
    public static final Block f_50440_ = register("grass_block", new Block()); // GRASS_BLOCK
    public static final Block f_50493_ = register("dirt", new Block()); // DIRT
    public static final Block f_50093_ = register("farmland", new FarmBlock(BlockBehaviour.Properties.m_284310_())); // FARMLAND
    public static final Block f_50652_ = register("cobblestone", new Block()); // COBBLESTONE
    public static final Block f_50079_ = register("mossy_cobblestone", new Block()); // MOSSY_COBBLESTONE
    public static final Block f_50080_ = register("obsidian", new Block()); // OBSIDIAN
    public static final Block f_50077_ = register("tnt", new Block()); // TNT
    public static final Block f_50222_ = register("stone_bricks", new Block()); // STONE_BRICKS
    public static final Block f_50223_ = register("mossy_stone_bricks", new Block()); // MOSSY_STONE_BRICKS
    public static final Block f_50224_ = register("cracked_stone_bricks", new Block()); // CRACKED_STONE_BRICKS
    public static final Block f_50225_ = register("chiseled_stone_bricks", new Block()); // CHISELED_STONE_BRICKS
    public static final Block f_49999_ = register("oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_())); // OAK_LOG
    public static final Block f_50050_ = register("oak_leaves", new LeavesBlock(BlockBehaviour.Properties.m_284310_())); // OAK_LEAVES
    public static final Block f_50746_ = register("oak_sapling", new SaplingBlock(BlockBehaviour.Properties.m_284310_())); // OAK_SAPLING
    /**
     * No collision, but it does not slow entities inside as the game's cobweb does.
     */
    public static final Block f_50033_ = register("cobweb", new Block(BlockBehaviour.Properties.m_284310_().m_60910_())); // COBWEB
    public static final Block f_50085_ = register("spawner", new SpawnerBlock(BlockBehaviour.Properties.m_284310_())); // SPAWNER
    public static final Block f_50087_ = register("chest", new ChestBlock()); // CHEST
    public static final Block f_50078_ = register("bookshelf", new Block()); // BOOKSHELF
    /** Lit as placed; the soul fire in it heats as soul fire does. */
    public static final Block f_50684_ = register("soul_campfire", new CampfireBlock(BlockBehaviour.Properties.m_284310_())); // SOUL_CAMPFIRE
    /**
     * A plain ChestBlock, so it gives off no redstone signal when opened, unlike the game's
     * trapped chest.
     */
    public static final Block f_50325_ = register("trapped_chest", new ChestBlock()); // TRAPPED_CHEST
    /** Still water: its fluid state is water's source. */
    public static final Block f_49990_ = register("water", new Block(BlockBehaviour.Properties.m_284310_().m_60910_()) { // WATER
        // Every state reports the source, because this block has no level property; the game's
        // water has sixteen levels.
        @Override public net.minecraft.world.level.material.FluidState m_5888_(BlockState state) { return net.minecraft.world.level.material.Fluids.f_76193_.m_76145_(); }
    });
    /** Crops and the fixed harvests golems take; ripe wheat gives wheat besides its seeds. */
    public static final Block f_50092_ = register("wheat", new CropBlock(BlockBehaviour.Properties.m_284310_(), () -> net.minecraft.world.item.Items.f_42405_)); // WHEAT
    public static final Block f_50200_ = register("nether_wart", new NetherWartBlock(BlockBehaviour.Properties.m_284310_())); // NETHER_WART
    public static final Block f_50262_ = register("cocoa", new CocoaBlock(BlockBehaviour.Properties.m_284310_())); // COCOA
    /**
     * Plain blocks: the carved pumpkin has no facing and builds no golems, and melon and pumpkin
     * are not tied to stems.
     */
    public static final Block f_50186_ = register("melon", new Block()); // MELON
    public static final Block f_50133_ = register("pumpkin", new Block()); // PUMPKIN
    public static final Block f_50143_ = register("carved_pumpkin", new Block()); // CARVED_PUMPKIN
    // Blocks the game tests place: a technical block without an item, blocks with and without their own scan mapping, a slab and a lever.
    public static final Block f_50257_ = register("end_portal", new Block(BlockBehaviour.Properties.m_284310_().m_60910_())); // END_PORTAL
    public static final Block f_220857_ = register("sculk_catalyst", new Block()); // SCULK_CATALYST
    public static final Block f_50180_ = register("brown_mushroom_block", new Block()); // BROWN_MUSHROOM_BLOCK
    public static final Block f_50398_ = register("oak_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_())); // OAK_SLAB
    public static final Block f_50164_ = register("lever", new LeverBlock(BlockBehaviour.Properties.m_284310_().m_60910_())); // LEVER
    // The mob heads (infusion stabilizers, by block) and the pistons (a portable hole leaves them alone), named by the mod's block tags.
    public static final Block f_50310_ = register("skeleton_skull", skull()); // SKELETON_SKULL
    public static final Block f_50311_ = register("skeleton_wall_skull", skull()); // SKELETON_WALL_SKULL
    public static final Block f_50312_ = register("wither_skeleton_skull", skull()); // WITHER_SKELETON_SKULL
    public static final Block f_50313_ = register("wither_skeleton_wall_skull", skull()); // WITHER_SKELETON_WALL_SKULL
    public static final Block f_50314_ = register("zombie_head", skull()); // ZOMBIE_HEAD
    public static final Block f_50315_ = register("zombie_wall_head", skull()); // ZOMBIE_WALL_HEAD
    public static final Block f_50316_ = register("player_head", skull()); // PLAYER_HEAD
    public static final Block f_50317_ = register("player_wall_head", skull()); // PLAYER_WALL_HEAD
    public static final Block f_50318_ = register("creeper_head", skull()); // CREEPER_HEAD
    public static final Block f_50319_ = register("creeper_wall_head", skull()); // CREEPER_WALL_HEAD
    /**
     * Plain blocks, without the pushing or the facing and extended states of the game's pistons.
     */
    public static final Block f_50039_ = register("piston", new Block()); // PISTON
    public static final Block f_50032_ = register("sticky_piston", new Block()); // STICKY_PISTON
    public static final Block f_50040_ = register("piston_head", new Block()); // PISTON_HEAD
    public static final Block f_50110_ = register("moving_piston", new Block()); // MOVING_PISTON
    // Official twins the tree code uses.
    public static final Block SPAWNER = f_50085_;
    public static final Block COBWEB = f_50033_;
    public static final Block CHEST = f_50087_;
    public static final Block OAK_SAPLING = f_50746_;

    private Blocks() {}

    /**
     * Every head is the same anonymous kind with no rotation or facing, standing and wall heads
     * alike, where the game uses SkullBlock and WallSkullBlock.
     */
    private static Block skull() { return new AbstractSkullBlock(BlockBehaviour.Properties.m_284310_()) {}; }

    private static Block register(String id, Block block) { return ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).register(new ResourceLocation(id), block); }
}
