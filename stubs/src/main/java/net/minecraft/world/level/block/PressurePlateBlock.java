// Stand-in for Minecraft's PressurePlateBlock (host): a pressure plate of a block set; nothing presses it here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public class PressurePlateBlock extends Block {
    /** The set gives the sounds; what presses the plate matters only once something steps on it. */
    public PressurePlateBlock(Sensitivity sensitivity, BlockBehaviour.Properties properties, BlockSetType type) { super(properties); }

    /** Any entity presses an EVERYTHING plate; only living ones a MOBS plate. */
    public enum Sensitivity { EVERYTHING, MOBS }
}
