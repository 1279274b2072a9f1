/*
 * Stores the bore's pickaxe and persists it under "Pick". On each server tick it hands the pickaxe
 * to ArcaneBoreRepair along with the level, the position and Forge's fake player.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayerFactory;

/** Holds the bore's pickaxe and mends it from the vis network (ArcaneBoreRepair). */
public class ArcaneBoreBlockEntity extends BlockEntity {
    private ItemStack pick = ItemStack.f_41583_;
    private final ArcaneBoreRepair repair = new ArcaneBoreRepair();

    public ArcaneBoreBlockEntity(BlockPos pos, BlockState state) { super(TCArcane.ARCANE_BORE_ENTITY.get(), pos, state); }

    public ItemStack pick() { return pick; }

    /**
     * Marks the entity changed so the new pickaxe is saved.
     */
    public void setPick(ItemStack stack) { pick = stack; m_6596_(); }

    /** The repair runs as Forge's fake player, since the pickaxe is held by no one. */
    void tick() {
        // The repair receives m_6596_ as a callback, so changes it makes can mark this entity for
        // saving.
        if (f_58857_ instanceof ServerLevel level) repair.tick(level, f_58858_, pick, FakePlayerFactory.getMinecraft(level), this::m_6596_);
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // An empty pickaxe writes no key, and loading reads the missing key back as the empty
        // stack.
        if (!pick.m_41619_()) tag.m_128365_("Pick", pick.m_41739_(new CompoundTag()));
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        pick = tag.m_128441_("Pick") ? ItemStack.m_41712_(tag.m_128469_("Pick")) : ItemStack.f_41583_;
    }
}
