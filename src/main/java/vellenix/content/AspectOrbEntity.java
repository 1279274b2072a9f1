/*
 * Entity carrying vis of one aspect, counted in centivis. On the server each tick it ages and
 * removes itself when it is old, empty or without an aspect. Otherwise it passes its centivis to
 * each player in range through fillWands and vanishes once nothing is left. Saving and loading
 * keep the aspect tag, the centivis and the age.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

/**
 * A floating orb of vis of one aspect. A player who touches it takes the vis into the wands they
 * carry, first slot first, as far as each wand has room; what no wand takes stays in the orb,
 * which fades after five minutes. Kept as centivis under "Aspect", "Centivis" and "Age".
 */
public class AspectOrbEntity extends Entity {
    /**
     * 6000 ticks, which at 20 ticks a second is the five minutes the class comment gives.
     */
    private static final int LIFETIME = 6000;
    /**
     * Compared squared against the squared distance, so the limit is 2.25.
     */
    private static final double PICKUP_RANGE = 1.5D;
    private Aspect aspect;
    private int centivis;
    private int age;

    public AspectOrbEntity(EntityType<? extends AspectOrbEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() { // defineSynchedData
    }

    /** An orb holding amount whole vis of the aspect, at the position. */
    public AspectOrbEntity(Level level, double x, double y, double z, Aspect aspect, int amount) {
        this(TCEntities.ASPECT_ORB.get(), level);
        m_6034_(x, y, z);
        this.aspect = aspect;
        // Stored in centivis, so 3 vis becomes 300.
        this.centivis = amount * 100;
    }

    /** The server hands the vis to players in reach; an empty, aspectless or old orb goes. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        // The age increments before the check, and only on the server, since the client returns
        // earlier.
        if (++age >= LIFETIME || aspect == null || centivis <= 0) {
            m_146870_();
            return;
        }
        for (Player player : m_9236_().m_6907_()) {
            // A skipped player leaves the remainder untouched; what one player's wands leave
            // carries on to the next player.
            if (player.m_5833_() || player.m_20280_(this) > PICKUP_RANGE * PICKUP_RANGE) continue;
            centivis = fillWands(player, centivis);
            if (centivis <= 0) {
                m_146870_();
                return;
            }
        }
    }

    /** Returns the centivis no wand had room for. */
    private int fillWands(Player player, int left) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (left <= 0) break;
            if (!(stack.m_41720_() instanceof CastingWandItem wand)) continue;
            CompoundTag tag = stack.m_41784_();
            int stored = wand.vis(stack, aspect);
            // Worked example: capacity 500, stored 420 and left 300 give taken = 80, leaving 220
            // for later wands.
            int taken = Math.min(left, WandParts.capacity(tag) - stored);
            if (taken <= 0) continue;
            // Written straight into the stack's tag under the aspect's key, raising what the wand
            // held.
            tag.m_128405_(aspect.tag(), stored + taken);
            left -= taken;
        }
        return left;
    }

    @Override
    protected void m_7380_(CompoundTag tag) { // addAdditionalSaveData
        if (aspect != null) tag.m_128359_("Aspect", aspect.tag());
        tag.m_128405_("Centivis", centivis);
        tag.m_128405_("Age", age);
    }

    /** An aspect the catalog no longer knows leaves the orb empty, so it goes on its next tick. */
    @Override
    protected void m_7378_(CompoundTag tag) { // readAdditionalSaveData
        aspect = TCAspects.catalog().find(tag.m_128461_("Aspect")).orElse(null);
        centivis = tag.m_128451_("Centivis");
        age = tag.m_128451_("Age");
    }
}
