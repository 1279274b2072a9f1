// Stand-in for Minecraft's BucketPickup (host): a block a bucket can take up.
package net.minecraft.world.level.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public interface BucketPickup {
    /** pickupBlock: removes what the bucket takes and gives the filled bucket, or an empty stack. */
    ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state);

    Optional<SoundEvent> m_142298_(); // getPickupSound
}
