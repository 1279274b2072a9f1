/*
 * A vis relay block entity that charges whatever sits directly below it, drawing vis through a
 * per-aspect budget keyed on game time. Each server tick it ticks its extension store, hands the
 * block below to the shared charging targets, and only if they decline charges an arcane
 * workbench's slot 10, a wand pedestal, or every slot of a container whose block carries the
 * open-container tag. The extension store follows the block entity's save, load, capability and
 * unload lifecycle.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;

import thaumcraft.api.devices.ChargeBudget;
import thaumcraft.api.devices.DeviceExtensions;
import thaumcraft.api.devices.VisChargingTargets;

public class WorkbenchChargerBlockEntity extends VisRelayBlockEntity implements DeviceExtensions.Host {
    private final DeviceExtensions.Store extensions = new DeviceExtensions.Store(this);

    @Override
    public DeviceExtensions.Store extensions() {
        return extensions;
    }

    public static final TagKey<Block> OPEN_CONTAINERS = BlockTags.create(ResourceLocation.parse("thaumcraft:open_vis_containers"));

    public static boolean openContainer(Level level, BlockPos pos) {
        // The loaded check comes first so that asking for the block state does not touch an
        // unloaded chunk.
        return level.m_46805_(pos) && level.m_8055_(pos).m_204336_(OPEN_CONTAINERS);
    }

    /**
     * The budget is built with 5 and always queried with the current game time, so what passes
     * through is limited per time step and per aspect.
     */
    private final ChargeBudget<Aspect> chargeBudget = new ChargeBudget<>(5);

    public int chargeAllowance(Aspect aspect, int requested) {
        // Returns 0 with no level or on the client, so only the server ever grants charge.
        return f_58857_ == null || f_58857_.f_46443_ ? 0 : chargeBudget.allowance(f_58857_.m_46467_(), aspect, requested);
    }

    @Override
    public int consumeVis(Aspect aspect, int requested) {
        // Also returns 0 once this block entity is removed; the budget forwards the cost it
        // accepts to the relay's own consumeVis, so vis is drawn only as far as the budget allows.
        return f_58857_ == null || f_58857_.f_46443_ || m_58901_() ? 0 : chargeBudget.pay(f_58857_.m_46467_(), aspect, requested, cost -> WorkbenchChargerBlockEntity.super.consumeVis(aspect, cost));
    }

    public boolean extendedSupport() {
        return f_58857_ != null && openContainer(f_58857_, f_58858_.m_7495_());
    }

    public WorkbenchChargerBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) TCArcane.WORKBENCH_CHARGER_ENTITY.get(), pos, state);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        extensions.save(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        extensions.load(tag);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        extensions.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        extensions.revive();
    }

    @Override
    public void onChunkUnloaded() {
        // Extensions unload before the superclass handles the unload.
        extensions.unload();
        super.onChunkUnloaded();
    }

    @Override
    public boolean charger() {
        return true;
    }

    @Override
    public Vec3 beamPoint() {
        // The beam aims at the block centre, lifted 0.05.
        return Vec3.m_82512_(f_58858_).m_82520_(0.0D, 0.05D, 0.0D);
    }

    @Override
    public void tick() {
        super.tick();
        // Every target is the block below, so nothing runs unless that position is loaded.
        if (f_58857_ == null || f_58857_.f_46443_ || !f_58857_.m_46805_(f_58858_.m_7495_())) {
            return;
        }

        extensions.tick();

        // When the shared charging targets report the block as handled, returning here keeps the
        // fallbacks below from charging it a second time.
        if (VisChargingTargets.process(this, f_58857_.m_7702_(f_58858_.m_7495_()))) {
            return;
        }

        if (f_58857_.m_7702_(f_58858_.m_7495_()) instanceof ArcaneWorkbenchBlockEntity table) {
            // Only slot 10 of the workbench is charged, and it is marked changed only when
            // charging reports a change.
            if (VisCharging.charge(table.m_8020_(10), this)) {
                table.m_6596_();
            }
        } else if (f_58857_.m_7702_(f_58858_.m_7495_()) instanceof WandPedestalBlockEntity pedestal) {
            pedestal.chargeFromRelay(this);
        } else if (extendedSupport() && f_58857_.m_7702_(f_58858_.m_7495_()) instanceof Container container) {
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                if (VisCharging.charge(container.m_8020_(slot), this)) {
                    container.m_6596_();
                }
            }
        }
    }
}
