/*
 * Block entities implement this to take part in a wand use: onWandUseFirst may claim the click
 * before the wand acts, onWandUse may swap the held stack, and the tick and release calls follow
 * the held use, passing its remaining ticks.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** A block entity that reacts to a casting wand: a click on the block, then holding and releasing the use. */
public interface WandInteractable {
    /** Runs before the wand's own use; PASS lets the wand go on as if the block did nothing. */
    InteractionResult onWandUseFirst(ItemStack wand, UseOnContext context);
    /** A replacement wand stack, if the block changed the held one. */
    Optional<ItemStack> onWandUse(Level level, ItemStack wand, Player player);
    void onWandUseTick(ItemStack wand, Player player, int remainingTicks);
    void onWandRelease(ItemStack wand, Level level, Player player, int remainingTicks);
}
