// Stand-in for Minecraft's Blocks (host): the game's blocks that the mod names, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class Blocks {
    public static final Block f_50016_ = register("air", new AirBlock()); // AIR

    private Blocks() {}

    private static Block register(String id, Block block) { return ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).register(new ResourceLocation(id), block); }
}
