// Stand-in for Minecraft's BuiltInRegistries (host): the game's registries as the vanilla code reads them, over Forge's.
package net.minecraft.core.registries;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class BuiltInRegistries {
    public static final Registry<Block> f_256975_ = () -> key -> { // BLOCK
        ForgeRegistry<Block> blocks = (ForgeRegistry<Block>) ForgeRegistries.BLOCKS;
        Block block = blocks.getValue(key.m_135782_());
        return block == null ? Optional.empty() : Optional.of(new Holder.Reference<>(blocks, block));
    };

    private BuiltInRegistries() {}
}
