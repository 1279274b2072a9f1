// Stand-in for Minecraft's Entity (host): an entity's type, level, position, motion, rotation and synced data; motion is kept, never integrated (no physics here).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    /** Random for a new entity; a player takes its profile's id. */
    protected UUID uuid = UUID.randomUUID();

    public int f_19797_; // tickCount
    /**
     * The game has one field for each of these; the mod's files name them under both their SRG
     * and official names, so the stand-in keeps the pairs equal at the host's own steps (each tick,
     * see syncFieldNames): whichever of the two was written since the last step wins.
     */
    public int tickCount;
    public float fallDistance;
    private int seenTickCount;
    private float seenFallDistance;
    protected final RandomSource f_19796_ = RandomSource.m_216327_(); // random
    protected final SynchedEntityData f_19804_; // entityData
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean onGround;
    public float f_19789_; // fallDistance

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    protected void m_8097_() {} // defineSynchedData
    /** onSyncedDataUpdated: a synced value changed. */
    public void m_7350_(net.minecraft.network.syncher.EntityDataAccessor<?> key) {}

    /** One game tick; the base only counts it. */
    public void m_8119_() { // tick
        // The rotation a tick began with, which renderers blend from.
        f_19859_ = yRot;
        f_19860_ = xRot;
        syncFieldNames();
        // Here the tick counts itself; in the game the level adds one to tickCount just before it
        // calls tick, and the tick method itself does not.
        f_19797_++;
        syncFieldNames();
        m_20073_();
    }

    /** Host side: makes each field named twice (tickCount, fallDistance) equal again; see tickCount. */
    public void syncFieldNames() {
        // The game has one field under both names, so a write shows at once; here it shows under
        // the other name only once this runs, and when both names were written since the last run,
        // f_19797_ and f_19789_ win, because their change is checked first.
        if (f_19797_ != seenTickCount) tickCount = f_19797_;
        else f_19797_ = tickCount;
        seenTickCount = f_19797_;
        if (Float.compare(f_19789_, seenFallDistance) != 0) fallDistance = f_19789_;
        else f_19789_ = fallDistance;
        seenFallDistance = f_19789_;
    }

    protected void m_7380_(CompoundTag tag) {} // addAdditionalSaveData
    protected void m_7378_(CompoundTag tag) {} // readAdditionalSaveData

    public double m_20185_() { return position.f_82479_; } // getX
    public double m_20186_() { return position.f_82480_; } // getY
    public double m_20189_() { return position.f_82481_; } // getZ
    public Vec3 m_20182_() { return position; } // position
    public BlockPos m_20183_() { return BlockPos.m_274446_(position); } // blockPosition
    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); } // setPos
    public void m_146884_(Vec3 at) { m_6034_(at.f_82479_, at.f_82480_, at.f_82481_); } // setPos

    /** move: there are no physics here, so the entity is simply displaced by the movement. */
    public void m_6478_(MoverType type, Vec3 movement) { m_146884_(position.m_82549_(movement)); }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) { // moveTo
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    /** moveRelative: the input, cut to length one, times amount and turned to the entity's yaw (0 faces +z), adds to its motion. */
    public void m_19920_(float amount, Vec3 input) {
        double length = input.m_82553_();
        if (length < 1.0E-7) return;
        Vec3 scaled = input.m_82490_(amount / Math.max(1.0, length));
        double sin = Math.sin(Math.toRadians(m_146908_())), cos = Math.cos(Math.toRadians(m_146908_()));
        m_20256_(deltaMovement.m_82520_(scaled.f_82479_ * cos - scaled.f_82481_ * sin, scaled.f_82480_, scaled.f_82481_ * cos + scaled.f_82479_ * sin));
    }

    public Vec3 m_20184_() { return deltaMovement; } // getDeltaMovement
    public void m_20256_(Vec3 motion) { deltaMovement = motion; } // setDeltaMovement
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); } // setDeltaMovement
    /** getDirection: the horizontal direction the entity faces, from its yaw (0 is south, 90 west). */
    public net.minecraft.core.Direction m_6350_() {
        net.minecraft.core.Direction[] byQuarter = {net.minecraft.core.Direction.SOUTH, net.minecraft.core.Direction.WEST, net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.EAST};
        return byQuarter[(int) Math.floor(m_146908_() / 90.0D + 0.5D) & 3];
    }
    public float f_19859_; // yRotO
    public float f_19860_; // xRotO
    public float m_146908_() { return yRot; } // getYRot
    public void m_146922_(float rotation) { yRot = rotation; } // setYRot
    public float m_146909_() { return xRot; } // getXRot
    public void m_146926_(float rotation) { xRot = rotation; } // setXRot
    public boolean m_20096_() { return onGround; } // onGround
    public void m_6853_(boolean value) { onGround = value; } // setOnGround
    private boolean wasTouchingWater;
    /** isInWater: as the last water check found (each tick, or when asked through m_20073_). */
    public boolean m_20069_() { return wasTouchingWater; }
    /**
     * updateInWaterStateAndDoFluidPushing: whether a block the entity's box is in holds water. There
     * are no flowing fluids here, so there is no current to push the entity; returns the state found.
     */
    protected boolean m_20073_() {
        // Unlike the game, which counts any fluid in the water tag and only where its surface
        // reaches into the slightly shrunk box, this counts every block whose fluid is that one
        // fluid, however high it stands.
        AABB box = m_20191_();
        wasTouchingWater = false;
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++)
                    if (level.m_6425_(new BlockPos(x, y, z)).m_76152_() == net.minecraft.world.level.material.Fluids.f_76193_) wasTouchingWater = true;
        return wasTouchingWater;
    }
    public void m_183634_() { f_19789_ = fallDistance = seenFallDistance = 0.0F; } // resetFallDistance

    /** setNoGravity: entities do not fall here, so there is nothing to turn off. */
    public void m_146915_(boolean value) {}

    /** Sounds are not played here. */
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {} // playSound

    /** The client's side of Level.broadcastEntityEvent; nothing happens for an event the entity does not know. */
    public void m_7822_(byte event) {} // handleEntityEvent

    /** A player walked into the entity. */
    public void m_6123_(net.minecraft.world.entity.player.Player player) {} // playerTouch
    public boolean m_6094_() { return false; } // isPushable
    public boolean m_5829_() { return false; } // canBeCollidedWith
    /** Clients draw entities up to 64 times their size away. */
    public boolean m_6783_(double distanceSqr) { // shouldRenderAtSqrDistance
        double size = (m_20205_() * 2.0D + m_20206_()) / 3.0D * 64.0D;
        return distanceSqr < size * size;
    }
    /** A player's client starts or stops tracking the entity. */
    public void m_6457_(net.minecraft.server.level.ServerPlayer player) {} // startSeenByPlayer
    public void m_6452_(net.minecraft.server.level.ServerPlayer player) {} // stopSeenByPlayer

    private net.minecraft.network.chat.Component customName;
    /** The custom name when it has one, else the type's name. */
    public net.minecraft.network.chat.Component m_5446_() { return customName != null ? customName : type.m_20676_(); } // getDisplayName
    /**
     * The game keeps the custom name in synced data and adds team formatting and a hover text in
     * getDisplayName; here it is a plain field, returned as it is.
     */
    public void m_6593_(net.minecraft.network.chat.Component name) { customName = name; } // setCustomName

    private float maxUpStep;
    private boolean shiftKeyDown;
    private CompoundTag persistentData;

    /** How high the entity walks up without jumping; living entities start at 0.6. */
    public float m_274421_() { return maxUpStep; } // maxUpStep
    public void m_274367_(float height) { maxUpStep = height; } // setMaxUpStep
    public boolean m_6144_() { return shiftKeyDown; } // isShiftKeyDown
    public void m_20260_(boolean value) { shiftKeyDown = value; } // setShiftKeyDown
    /** Forge's data other mods keep on the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public float m_20205_() { return type.m_20678_(); } // getBbWidth
    public float m_20206_() { return type.m_20679_(); } // getBbHeight
    public float m_20192_() { return m_20206_() * 0.85F; } // getEyeHeight
    public Vec3 m_146892_() { return m_20182_().m_82520_(0.0D, m_20192_(), 0.0D); } // getEyePosition

    /** The unit vector the entity faces, from its pitch (x rotation) and yaw (y rotation) in degrees. */
    public Vec3 m_20154_() { // getLookAngle
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** Centred on x and z, standing on y. */
    public AABB m_20191_() { // getBoundingBox
        double half = m_20205_() / 2.0D;
        return new AABB(m_20185_() - half, m_20186_(), m_20189_() - half, m_20185_() + half, m_20186_() + m_20206_(), m_20189_() + half);
    }

    public double m_20275_(double x, double y, double z) { // distanceToSqr
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20238_(Vec3 point) { return m_20275_(point.f_82479_, point.f_82480_, point.f_82481_); } // distanceToSqr
    public double m_20280_(Entity other) { return m_20238_(other.m_20182_()); } // distanceToSqr

    public RandomSource m_217043_() { return f_19796_; } // getRandom
    public DamageSources m_269291_() { return level.m_269111_(); } // damageSources

    /** Only living entities take damage here. */
    public boolean m_6469_(DamageSource source, float amount) { return false; } // hurt
    /** isInvulnerableTo: nothing here makes a plain entity immune to a source. */
    public boolean m_6673_(DamageSource source) { return false; }
    /** invulnerableTime: the hurt frames left after a hit (20 at a hit, one less each tick), in which only a harder hit lands. */
    public int f_19802_;

    protected MovementEmission m_142319_() { return MovementEmission.ALL; } // getMovementEmission

    public enum MovementEmission { NONE, SOUNDS, EVENTS, ALL }

    public EntityType<?> m_6095_() { return type; } // getType
    public Level m_9236_() { return level; } // level
    public UUID m_20148_() { return uuid; } // getUUID
    /** Ids count up over the whole process, so no two entities share one. */
    private static final java.util.concurrent.atomic.AtomicInteger IDS = new java.util.concurrent.atomic.AtomicInteger();
    private final int id = IDS.incrementAndGet();

    public int m_19879_() { return id; } // getId
    /** Whether a look or a ray can single the entity out; plain entities cannot. */
    public boolean m_6087_() { return false; } // isPickable
    /** How far a look may miss the box and still single the entity out. */
    public float m_6143_() { return 0.0F; } // getPickRadius

    /** The direction the entity looks; living entities and players look where they face. */
    public Vec3 m_20252_(float partialTick) { return m_20154_(); } // getViewVector
    /** getEyePosition: positions are not blended between ticks here, so the eye where it is now. */
    public Vec3 m_20299_(float partialTick) { return m_146892_(); }

    /** Forge: while set, drops collect here instead of joining the level (a death's drops, for the drops event). */
    private java.util.Collection<net.minecraft.world.entity.item.ItemEntity> captureDrops;
    public java.util.Collection<net.minecraft.world.entity.item.ItemEntity> captureDrops() { return captureDrops; }
    public java.util.Collection<net.minecraft.world.entity.item.ItemEntity> captureDrops(java.util.Collection<net.minecraft.world.entity.item.ItemEntity> value) {
        java.util.Collection<net.minecraft.world.entity.item.ItemEntity> before = captureDrops;
        captureDrops = value;
        return before;
    }

    /** spawnAtLocation: drops the stack offset up from the entity's feet; nothing is dropped on a client or for an empty stack. */
    public net.minecraft.world.entity.item.ItemEntity m_5552_(net.minecraft.world.item.ItemStack stack, float offsetY) {
        if (stack.m_41619_() || level.f_46443_) return null;
        net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(level, m_20185_(), m_20186_() + offsetY, m_20189_(), stack);
        drop.m_32060_();
        if (captureDrops != null) captureDrops.add(drop);
        else level.m_7967_(drop);
        return drop;
    }

    /** Drops a stack of one of the item where the entity is; nothing is dropped on a client or for air. */
    public net.minecraft.world.entity.item.ItemEntity m_19998_(net.minecraft.world.level.ItemLike item) { // spawnAtLocation
        return m_5552_(new net.minecraft.world.item.ItemStack(item), 0.0F);
    }
    /** The server of the level the entity is in; null on the client. */
    public net.minecraft.server.MinecraftServer m_20194_() { return level instanceof net.minecraft.server.level.ServerLevel server ? server.m_7654_() : null; } // getServer

    private boolean removed;

    public boolean m_6084_() { return !removed; } // isAlive
    public boolean m_213877_() { return removed; } // isRemoved
    /**
     * Only the flag is set here; the game's discard also has the level's callback take the entity
     * out of the level.
     */
    public void m_146870_() { removed = true; } // discard
    public boolean m_5833_() { return false; } // isSpectator

    // Official names some of the mod's files use; each forwards to the member above.
    public boolean isAlive() { return m_6084_(); }
    public boolean isSpectator() { return m_5833_(); }
    public Level level() { return m_9236_(); }
    public UUID getUUID() { return m_20148_(); }
    public net.minecraft.server.MinecraftServer getServer() { return m_20194_(); }
    public boolean onGround() { return m_20096_(); }
    public RandomSource getRandom() { return m_217043_(); }
    public Vec3 position() { return m_20182_(); }
    public BlockPos blockPosition() { return m_20183_(); }
    public int getBlockX() { return m_20183_().m_123341_(); }
    public int getBlockZ() { return m_20183_().m_123343_(); }
    public double getX() { return m_20185_(); }
    public double getY() { return m_20186_(); }
    public double getZ() { return m_20189_(); }
    public double distanceToSqr(Entity other) { return m_20280_(other); }
    public double distanceToSqr(Vec3 point) { return m_20238_(point); }
    public AABB getBoundingBox() { return m_20191_(); }
    public void discard() { m_146870_(); }
    public int getId() { return m_19879_(); }
}
