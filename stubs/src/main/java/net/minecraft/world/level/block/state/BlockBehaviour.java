// Stand-in for Minecraft's BlockBehaviour (host): the base of every block, holding the properties it was made with.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    private final Properties properties;
    protected final boolean f_60443_; // hasCollision

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        f_60443_ = properties.hasCollision;
    }

    /** How a block is made: kept, and copied whole by m_60926_ for a block made like another. */
    public static class Properties {
        private MapColor mapColor = MapColor.f_283808_;
        private Block drops;
        private boolean hasCollision = true;

        private Properties() {}

        public static Properties m_284310_() { return new Properties(); } // of

        public static Properties m_60926_(BlockBehaviour block) { // copy
            Properties copy = new Properties();
            copy.mapColor = block.properties.mapColor;
            copy.drops = block.properties.drops;
            copy.hasCollision = block.properties.hasCollision;
            return copy;
        }

        public Properties m_284180_(MapColor color) { // mapColor
            mapColor = color;
            return this;
        }

        /** Nothing collides with the block (a liquid, a plant). */
        public Properties m_60910_() { // noCollission
            hasCollision = false;
            return this;
        }

        /** The block drops what that block drops (its loot table) instead of its own. */
        public Properties m_60916_(Block block) { // dropsLike
            drops = block;
            return this;
        }
    }
}
