/*
 * Stores a monument's eye count, saves it under Eyes, and sends it to clients through the update
 * tag and packet each time it changes.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The eldritch eyes set into a monument, under "Eyes"; only an altar takes any. */
public class EldritchMonumentBlockEntity extends BlockEntity {
    /** One in each side. */
    static final int MAX_EYES = 4;

    /**
     * Starts at 0; addEye does not check the cap, so callers keep it at or under MAX_EYES.
     */
    private int eyes;

    public EldritchMonumentBlockEntity(BlockPos pos, BlockState state) {
        super(TCEldritch.MONUMENT_ENTITY.get(), pos, state);
    }

    public int eyes() { return eyes; }

    void addEye() {
        eyes++;
        m_6596_();
    }

    /** On the server the clients get the new eyes through the update tag. */
    @Override public void m_6596_() {
        super.m_6596_();
        // Flag 3 notifies neighbours and sends to clients. The same state goes in as old and new,
        // since only entity data changed.
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Eyes", eyes);
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without Eyes reads as 0.
        eyes = tag.m_128451_("Eyes");
    }

    @Override public CompoundTag m_5995_() { return m_187482_(); }

    @Override public Packet<?> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
}
