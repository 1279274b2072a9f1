// Stand-in for Minecraft's BlockState (host): a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class BlockState {
    private final Block block;
    /** The block's properties, each with its value; a state is a value, equal to any state with the same block and values. */
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block) { this(block, Map.of()); }

    /** Host side: a stand-in block with properties builds its default state here. */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        // Sorted by property name, the order the game lists a state's properties in.
        Map<Property<?>, Comparable<?>> sorted = new LinkedHashMap<>();
        values.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.comparing(Property::m_61708_))).forEach(e -> sorted.put(e.getKey(), e.getValue()));
        this.values = Collections.unmodifiableMap(sorted);
    }

    public Map<Property<?>, Comparable<?>> m_61148_() { return values; } // getValues
    public java.util.Collection<Property<?>> m_61147_() { return values.keySet(); } // getProperties
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); } // hasProperty

    public <T extends Comparable<T>> T m_61143_(Property<T> property) { // getValue
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return property.m_61709_().cast(value);
    }

    /**
     * Any value is stored here, even one not among the property's possible values, and a new state
     * is built on each call. The game throws on a value that is not allowed and hands back one of
     * its prebuilt states.
     */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) { // setValue
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    public boolean m_60713_(Block other) { return block == other; } // is
    public boolean m_60795_() { return block instanceof AirBlock; } // isAir
    public FluidState m_60819_() { return block.m_5888_(this); } // getFluidState
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60742_(level, pos, CollisionContext.m_82749_()); } // getCollisionShape
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) { return block.m_5939_(this, level, pos, context); } // getCollisionShape

    public Block m_60734_() { return block; } // getBlock
    /** hasBlockEntity: the block keeps a block entity. */
    public boolean m_155947_() { return block instanceof net.minecraft.world.level.block.EntityBlock; }
    public int m_60791_() { return ((BlockBehaviour) block).lightEmission(this); } // getLightEmission
    // Official twins some of the mod's files use; each forwards to its SRG twin.
    public Block getBlock() { return m_60734_(); }
    public boolean is(Block other) { return m_60713_(other); }
    public boolean is(TagKey<Block> tag) { return m_204336_(tag); }
    public boolean isAir() { return m_60795_(); }
    public FluidState getFluidState() { return m_60819_(); }
    /** blocksMotion: the block stops what moves through it (not air; it has collision; a cobweb only slows). */
    public boolean blocksMotion() { return !m_60795_() && block.f_60443_ && block != net.minecraft.world.level.block.Blocks.f_50033_; }
    /** Forge: whether the plant may grow on this block, from the given side. */
    public boolean canSustainPlant(BlockGetter level, BlockPos pos, net.minecraft.core.Direction facing, net.minecraftforge.common.IPlantable plant) { return block.canSustainPlant(this, level, pos, facing, plant); }
    public <T extends Comparable<T>> T getValue(Property<T> property) { return m_61143_(property); }
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) { return m_61124_(property, value); }
    public boolean m_60710_(LevelReader level, BlockPos pos) { return block.m_7898_(this, level, pos); } // canSurvive
    /** Forge: what the block adds to a nearby enchanting table's power. */
    public float getEnchantPowerBonus(LevelReader level, BlockPos pos) { return block.getEnchantPowerBonus(this, level, pos); }
    /** canBeReplaced: placing a block here replaces this one (air, or a fluid's own block). */
    public boolean m_247087_() { return m_60795_() || !m_60819_().m_76178_(); }
    /** use: the block's answer to a player using it. */
    public net.minecraft.world.InteractionResult m_60664_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return block.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }
    /** getDestroySpeed: the block's hardness, as its properties set it. */
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return ((BlockBehaviour) block).destroyTime(); }
    /** Forge: the sounds of the state where it stands, heard by the entity. */
    public net.minecraft.world.level.block.SoundType getSoundType(LevelReader level, BlockPos pos, net.minecraft.world.entity.Entity entity) { return ((BlockBehaviour) block).soundType(); }

    /** isSolidRender: the block hides all behind it: it occludes and fills its whole space. */
    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        if (m_60795_() || !((BlockBehaviour) block).canOcclude()) return false;
        // Reads the collision shape and wants it as exactly one box. The game checks the occlusion
        // shape, so a full cube made of several boxes, or a block with no collision, comes out
        // differently there.
        java.util.List<net.minecraft.world.phys.AABB> boxes = m_60812_(level, pos).m_83299_();
        if (boxes.size() != 1) return false;
        net.minecraft.world.phys.AABB box = boxes.get(0);
        return box.f_82288_ <= 0 && box.f_82289_ <= 0 && box.f_82290_ <= 0 && box.f_82291_ >= 1 && box.f_82292_ >= 1 && box.f_82293_ >= 1;
    }

    /** isFaceSturdy: one box of the block's collision shape covers the whole face, so things can rest on it. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) {
        net.minecraft.core.Direction.Axis axis = face.m_122434_();
        boolean positive = face.m_122430_() + face.m_122429_() + face.m_122431_() > 0;
        // A face counts as sturdy only if a single box covers it. The game tests the face of the
        // whole support shape, so boxes that cover the face only together pass there but not here.
        for (net.minecraft.world.phys.AABB box : m_60812_(level, pos).m_83299_()) {
            double low = axis.m_6150_(box.f_82288_, box.f_82289_, box.f_82290_), high = axis.m_6150_(box.f_82291_, box.f_82292_, box.f_82293_);
            if (positive ? high < 1.0D : low > 0.0D) continue;
            boolean covers = true;
            for (net.minecraft.core.Direction.Axis other : net.minecraft.core.Direction.Axis.values()) {
                if (other == axis) continue;
                covers &= other.m_6150_(box.f_82288_, box.f_82289_, box.f_82290_) <= 0.0D && other.m_6150_(box.f_82291_, box.f_82292_, box.f_82293_) >= 1.0D;
            }
            if (covers) return true;
        }
        return false;
    }

    public boolean m_204336_(TagKey<Block> tag) { return ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).tagContains(tag, block); } // is

    /**
     * Equal by block and values here. The game builds each state once and compares states by
     * identity.
     */
    @Override public boolean equals(Object other) { return other instanceof BlockState state && state.block == block && state.values.equals(values); }
    @Override public int hashCode() { return System.identityHashCode(block) * 31 + values.hashCode(); }

    /** Block{namespace:path}[name=value,...], as the game prints states. */
    @Override public String toString() {
        String text = "Block{" + ForgeRegistries.BLOCKS.getKey(block) + "}";
        return values.isEmpty() ? text : text + values.entrySet().stream().map(e -> e.getKey().m_61708_() + "=" + name(e.getKey(), e.getValue())).collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) { return property.m_6940_((T) value); }
}
