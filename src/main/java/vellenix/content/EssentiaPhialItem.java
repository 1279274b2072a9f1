/*
 * Moves a fixed AMOUNT of one aspect between a phial and an EssentiaVessel when the phial is used
 * on that block. Its contents are read and written through StoredAspectItem. An empty phial fills
 * only if the vessel holds the full amount, and a filled one empties only if all of it fits. The
 * used phial is then swapped for a new stack.
 */
package vellenix.content;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;

/** A phial of essentia; its contents are stored aspects. */
public class EssentiaPhialItem extends Item implements StoredAspectItem {
    /** What a phial holds when filled. */
    public static final int AMOUNT = 8;

    public EssentiaPhialItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * On a vessel that takes phials, an empty phial draws a phial's worth of the vessel's aspect,
     * and a filled one pours its contents in, each only in full.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        if (player == null || !(level.m_7702_(context.m_8083_()) instanceof EssentiaVessel vessel) || !vessel.acceptsPhials()) return InteractionResult.PASS;
        ItemStack held = context.m_43722_();
        AspectAmounts stored = storedAspects(held);
        // An empty phial asks for whatever aspect the vessel holds; a filled one offers its first
        // stored aspect.
        Aspect aspect = stored.isEmpty() ? vessel.aspect() : stored.aspects().get(0);
        // Emptying needs the vessel to accept the aspect, to be empty or hold the same aspect, and
        // to have room. A vessel at 60 of 64 refuses, since 60 + 8 exceeds 64.
        boolean fits = stored.isEmpty() ? vessel.contains(aspect, AMOUNT)
                : vessel.accepts(aspect) && (vessel.amount() == 0 || aspect.equals(vessel.aspect())) && vessel.amount() + AMOUNT <= vessel.capacity();
        if (!fits) return InteractionResult.PASS;
        // The client reports success without changing anything; the vessel and inventory change on
        // the server only.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // A new, untagged stack of this item; after emptying it goes back to the player as is.
        ItemStack result = new ItemStack(this);
        if (stored.isEmpty()) {
            vessel.takeFromContainer(aspect, AMOUNT);
            setStoredAspects(result, new AspectAmounts().add(aspect, AMOUNT));
        } else vessel.addToContainer(aspect, AMOUNT);
        // A single phial is replaced in the hand; from a stack, the new one goes to the inventory, or drops if that is full.
        if (held.m_41613_() == 1) player.m_21008_(context.m_43724_(), result);
        else { held.m_41774_(1); if (!player.m_150109_().m_36054_(result)) player.m_36176_(result, false); }
        return InteractionResult.CONSUME;
    }
}
