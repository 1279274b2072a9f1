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
    /** Fire has no item and nothing collides with it. */
    public static final Block f_50084_ = register("soul_fire", new Block() { // SOUL_FIRE
        @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83040_(); }
    });

    /** The copper blocks of each oxidation stage, bare and waxed; the mod works them by id, so they have no fields here. */
    static {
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

    /** The planks of each boat type (Boat.Type names them by id), which a broken boat drops. */
    static {
        for (String wood : new String[] {"oak", "spruce", "birch", "jungle", "acacia", "cherry", "dark_oak", "mangrove", "bamboo"})
            register(wood + "_planks", new Block());
    }

    private Blocks() {}

    private static Block register(String id, Block block) { return ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).register(new ResourceLocation(id), block); }
}
