/*
 * Monster with two extra fields, a viewer name and a harmless flag. The code that conjures it sets
 * both, and both are written to NBT and read back so they survive a reload. The attribute builder
 * sets two base attributes to 1.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * A spider of the mind that warp conjures around a player. A viewer-bound one is seen only by that
 * player; a harmless one only frightens.
 */
public class MindSpiderEntity extends Monster {
    /** The name of the one player who sees it; empty when everyone does. */
    private String viewer = "";
    private boolean harmless;

    public MindSpiderEntity(EntityType<? extends MindSpiderEntity> type, Level level) {
        super(type, level);
        f_21364_ = 1;
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 1.0D).m_22268_(Attributes.f_22281_, 1.0D);
    }

    public void setViewer(String name) {
        // Null becomes the empty string, which means everyone sees the spider, so viewer is never
        // null when it is saved.
        viewer = name == null ? "" : name;
    }

    public void setHarmless(boolean value) {
        harmless = value;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Viewer", viewer);
        tag.m_128379_("Harmless", harmless);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing Viewer key reads as an empty string, so a spider saved without one becomes
        // visible to everyone. A missing Harmless key reads as false.
        viewer = tag.m_128461_("Viewer");
        harmless = tag.m_128471_("Harmless");
    }
}
