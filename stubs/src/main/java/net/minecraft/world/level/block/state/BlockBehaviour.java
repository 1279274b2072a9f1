// Stand-in for Minecraft's BlockBehaviour (host): the base of every block, holding the properties it was made with.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    private final Properties properties;
    protected final boolean f_60443_; // hasCollision
    /** Set by Properties.m_60977_; the level hands such blocks random ticks. */
    protected final boolean isRandomlyTicking;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        f_60443_ = properties.hasCollision;
        isRandomlyTicking = properties.randomTicks;
    }

    /** The light the state gives off (BlockState.getLightEmission reads it). */
    int lightEmission(BlockState state) { return properties.lightEmission.applyAsInt(state); }

    /** Host side: how long the block takes to break (its hardness), as Properties.m_60913_ set it. */
    float destroyTime() { return properties.destroyTime; }
    /** Host side: the block's sounds, stone unless Properties.m_60918_ chose others. */
    net.minecraft.world.level.block.SoundType soundType() { return properties.soundType; }
    /** Host side: whether the block hides what lies behind it (not made with noOcclusion). */
    boolean canOcclude() { return properties.canOcclude; }
    /** Host side: whether breaking it drops anything at all (not made with m_222994_). */
    protected boolean hasLoot() { return properties.hasLoot; }
    /** Host side: the block whose loot this block drops (Properties.m_60916_), or null for its own. */
    protected net.minecraft.world.level.block.Block dropsLike() { return properties.drops; }

    /** getLootTable: <ns>:blocks/<path> of the block, or of the block it drops like; minecraft:empty for a block made without loot. */
    public final net.minecraft.resources.ResourceLocation m_60589_() {
        if (!hasLoot()) return new net.minecraft.resources.ResourceLocation("empty");
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(dropsLike() == null ? (net.minecraft.world.level.block.Block) this : dropsLike());
        return new net.minecraft.resources.ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_());
    }

    /** getRenderShape: drawn from its block model unless the block says otherwise (a block entity renderer draws it, or nothing does). */
    public net.minecraft.world.level.block.RenderShape m_7514_(BlockState state) { return net.minecraft.world.level.block.RenderShape.MODEL; }

    /** How a block is made: kept, and copied whole by m_60926_ for a block made like another. */
    public static class Properties {
        private MapColor mapColor = MapColor.f_283808_;
        private Block drops;
        private boolean hasCollision = true;
        private boolean randomTicks;
        private net.minecraft.world.level.material.PushReaction pushReaction = net.minecraft.world.level.material.PushReaction.NORMAL;
        private java.util.function.ToIntFunction<BlockState> lightEmission = state -> 0;
        private float destroyTime;
        private net.minecraft.world.level.block.SoundType soundType = net.minecraft.world.level.block.SoundType.f_56742_;
        private boolean hasLoot = true;
        private boolean canOcclude = true;

        private Properties() {}

        public static Properties m_284310_() { return new Properties(); } // of

        public static Properties m_60926_(BlockBehaviour block) { // copy
            Properties copy = new Properties();
            copy.mapColor = block.properties.mapColor;
            copy.drops = block.properties.drops;
            copy.hasCollision = block.properties.hasCollision;
            copy.randomTicks = block.properties.randomTicks;
            copy.pushReaction = block.properties.pushReaction;
            copy.lightEmission = block.properties.lightEmission;
            copy.destroyTime = block.properties.destroyTime;
            copy.soundType = block.properties.soundType;
            copy.hasLoot = block.properties.hasLoot;
            copy.canOcclude = block.properties.canOcclude;
            return copy;
        }

        public Properties m_284180_(MapColor color) { // mapColor
            mapColor = color;
            return this;
        }

        /** Nothing collides with the block (a liquid, a plant). */
        public Properties m_60910_() { // noCollission
            // Leaves canOcclude as it was; Minecraft's noCollission also turns occlusion off.
            hasCollision = false;
            return this;
        }

        /** The light the block gives off in each state, 0 to 15 (lightLevel). */
        public Properties m_60953_(java.util.function.ToIntFunction<BlockState> emission) { // lightLevel
            lightEmission = emission;
            return this;
        }

        /** Hardness and blast resistance (strength); the hardness sets how long breaking takes, nothing is blown up here. */
        public Properties m_60913_(float hardness, float resistance) {
            // The resistance is dropped; Minecraft keeps it as the explosion resistance, never
            // below 0.
            destroyTime = hardness;
            return this;
        }

        /** Drops only when mined with the right tool (requiresCorrectToolForDrops); there is no mining here. */
        public Properties m_60999_() { return this; }

        /** The sounds the block makes (sound); kept, though sounds are not played here. */
        public Properties m_60918_(net.minecraft.world.level.block.SoundType sound) {
            soundType = sound;
            return this;
        }

        /** The level gives the block random ticks (randomTicks). */
        public Properties m_60977_() {
            randomTicks = true;
            return this;
        }

        /** The block drops nothing when broken (noLootTable). */
        public Properties m_222994_() {
            hasLoot = false;
            return this;
        }

        /** What a piston does to the block (pushReaction); kept, though no piston moves blocks here. */
        public Properties m_278166_(net.minecraft.world.level.material.PushReaction reaction) {
            pushReaction = reaction;
            return this;
        }

        /** The block counts as a liquid (liquid); it only changes how the game draws and pushes it. */
        public Properties m_280170_() { return this; }

        /** Light and faces behind the block are not hidden by it (noOcclusion); nothing is drawn here. */
        public Properties m_60955_() {
            canOcclude = false;
            return this;
        }

        /** The block drops what that block drops (its loot table) instead of its own. */
        public Properties m_60916_(Block block) { // dropsLike
            drops = block;
            return this;
        }
    }
}
