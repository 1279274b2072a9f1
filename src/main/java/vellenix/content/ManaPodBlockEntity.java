/*
 * Holds the single aspect of a mana pod and persists it by its tag string. setAspect marks the
 * entity changed so that the next save writes the aspect, and loading looks the string up in the
 * aspect catalog.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

/** The aspect of a mana pod, under "Aspect"; a pod without one (null) has not been given any. */
public class ManaPodBlockEntity extends BlockEntity {
    private Aspect aspect;

    public ManaPodBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.MANA_POD_ENTITY.get(), pos, state);
    }

    public void setAspect(Aspect aspect) {
        this.aspect = aspect;
        // Marks the entity changed so that the new aspect is saved with the chunk.
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag nbt) {
        super.m_183515_(nbt);
        // A null aspect writes no key, and loading reads a missing key back as null.
        if (aspect != null) nbt.m_128359_("Aspect", aspect.tag());
    }

    /** A tag the catalog no longer knows leaves the pod without an aspect. */
    @Override
    public void m_142466_(CompoundTag nbt) {
        super.m_142466_(nbt);
        aspect = nbt.m_128441_("Aspect") ? TCAspects.catalog().find(nbt.m_128461_("Aspect")).orElse(null) : null;
    }
}
