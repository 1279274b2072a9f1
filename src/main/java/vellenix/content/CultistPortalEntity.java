/*
 * Stationary monster that runs a countdown-driven cultist spawning sequence shown on a purple boss
 * bar. Each m_8119_ call on the server lowers counter; in stage 0 the countdown first places four
 * banners, then tries to scatter crates. Whenever counter reaches 0 with an entity found within 48
 * blocks, it spawns a cultist, advances stage and draws a new counter, and stage 12 brings a
 * leader instead. Event byte 16 is broadcast on each spawn or decoration and sets pulse where it
 * is received. Only stage is written to the compound tag; counter and pulse start from their
 * initial values after loading.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import vellenix.network.FocusEffectPacket;

public class CultistPortalEntity extends Monster {
    /**
     * Players are added to this bar in m_6457_ and removed in m_6452_; its name and progress are
     * refreshed on every server call of m_8119_.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(m_5446_(), BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Wave index: 0 during the opening decoration phase and raised after each spawn, capped at
     * Integer.MAX_VALUE. Stages 0 to 4 use short timings, 12 spawns the leader, and every other
     * stage uses the cultist-count timing.
     */
    private int stage;
    /**
     * Countdown to the next action; the starting 200 gives the opening phase, with banners at 160
     * and crate attempts between 149 and 21.
     */
    private int counter = 200;
    /**
     * Visual countdown reset to 10 by event byte 16 and lowered by one per m_8119_ call on both
     * sides; read through pulse().
     */
    private int pulse;

    public CultistPortalEntity(EntityType<? extends CultistPortalEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 30;
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 500.0D)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22284_, 5.0D);
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_21515_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_5829_() {
        return true;
    }

    @Override
    public void m_6478_(MoverType type, Vec3 movement) {
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 4096.0D;
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        return false;
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public int pulse() {
        return pulse;
    }

    public int stage() {
        return stage;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Decoration and spawning run only on the server and only while m_6084_ holds; the pulse
        // decrement at the end runs on both sides.
        if (m_9236_() instanceof ServerLevel server && m_6084_()) {
            if (counter > 0) {
                counter--;
                // Banners are placed once, when the opening countdown reaches 160.
                if (stage == 0 && counter == 160) createBanners(server);
                // Crates are attempted at the multiples of 13 between 21 and 149, that is 26, 39
                // and so on up to 143, ten tries in all, each of which createCrate may still
                // reject.
                if (stage == 0 && counter > 20 && counter < 150 && counter % 13 == 0) createCrate(server);
            } else if (server.m_45930_(this, 48.0D) != null) {
                server.m_7605_(this, (byte) 16);
                if (stage <= 4) {
                    // Early waves come quickly: stage 0 gives 15 + 0..9 = 15 to 24, and stage 4
                    // gives 15 + 0..5 - 4 = 11 to 16.
                    counter = 15 + f_19796_.m_188503_(10 - stage) - stage;
                    spawnMinion(server);
                } else if (stage == 12) {
                    // The leader wave waits longer: with 3 cultists nearby timing is 60, giving 50
                    // + 120 + 0..49 = 170 to 219.
                    counter = 50 + timing() * 2 + f_19796_.m_188503_(50);
                    spawnLeader(server);
                } else {
                    // Later waves slow as cultists gather: 2 nearby cultists give timing 40 and a
                    // counter of 40 + 0..17 = 40 to 57.
                    int timing = timing();
                    counter = timing + f_19796_.m_188503_(5 + timing / 3);
                    spawnMinion(server);
                }
                // The cap keeps stage from overflowing to a negative value.
                if (stage < Integer.MAX_VALUE) stage++;
            } else counter = 30 + f_19796_.m_188503_(30);
            // m_5634_(1.0F) is called only before the leader stage; from stage 13 on, spawnMinion
            // calls m_6469_ on this entity instead.
            if (stage < 12) m_5634_(1.0F);
            bossBar.m_6456_(m_5446_());
            bossBar.m_142711_(m_21223_() / m_21233_());
        }
        if (pulse > 0) pulse--;
    }

    private BlockPos origin() {
        // The int cast truncates toward zero rather than flooring, so an x of -2.5 gives -2, not
        // -3.
        return new BlockPos((int) m_20185_(), (int) m_20186_(), (int) m_20189_());
    }

    private void createBanners(ServerLevel server) {
        server.m_7605_(this, (byte) 16);
        for (Direction direction : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            // Each of the four directions places its banner 6 blocks out, using m_122429_ negated
            // and m_122431_ as the per-axis steps.
            BlockPos pos = origin().m_7918_(-direction.m_122429_() * 6, 0, direction.m_122431_() * 6);
            int rotation = switch (direction) {
                case NORTH -> 8;
                case SOUTH -> 0;
                case WEST -> 12;
                case EAST -> 4;
                default -> 0;
            };
            CrimsonBanner.place(server, pos, rotation);
            // The arc and sound play only if a BannerBlockEntity now stands at pos, so a failed
            // placement shows no effect.
            if (server.m_7702_(pos) instanceof BannerBlockEntity) decorationEffect(server, pos);
        }
    }

    private void createCrate(ServerLevel server) {
        BlockPos center = origin();
        // Each horizontal offset is the difference of two 0..4 rolls, so it ranges from -4 to 4
        // and is weighted toward 0.
        BlockPos pos = center.m_7918_(f_19796_.m_188503_(5) - f_19796_.m_188503_(5), 0, f_19796_.m_188503_(5) - f_19796_.m_188503_(5));
        // Spots on the centre row or column, or where m_46859_ does not hold, are rejected, and
        // this attempt is dropped without a retry.
        if (pos.m_123341_() == center.m_123341_() || pos.m_123343_() == center.m_123343_() || !server.m_46859_(pos)) return;
        server.m_7605_(this, (byte) 16);
        float roll = server.f_46441_.m_188501_();
        // A roll under 0.05 passes 2 to TCEldritch.loot, one from 0.05 up to 0.2 passes 1, and
        // anything else passes 0: about 5%, 15% and 80%.
        server.m_7731_(pos, TCEldritch.loot(true, roll < 0.05 ? 2 : roll < 0.2 ? 1 : 0).m_49966_(), 3);
        decorationEffect(server, pos);
    }

    private void decorationEffect(ServerLevel server, BlockPos pos) {
        FocusEffectPacket.blockArc(server, this, pos, true);
        m_5496_(TCSounds.WAND_FAIL.get(), 1.0F, 1.0F);
    }

    private int timing() {
        // Counts CultistEntity instances in a box grown by 32 around this position and multiplies
        // by 20, so 3 cultists give 60.
        return m_9236_().m_45976_(CultistEntity.class, new AABB(m_20182_(), m_20182_()).m_82400_(32.0D)).size() * 20;
    }

    private void spawnMinion(ServerLevel server) {
        // A single float roll against 0.33 yields knights about two thirds of the time and clerics
        // otherwise.
        CultistEntity cultist = f_19796_.m_188501_() > 0.33
                ? TCEntities.CULTIST_KNIGHT.get().m_20615_(server)
                : TCEntities.CULTIST_CLERIC.get().m_20615_(server);
        if (cultist != null) spawn(server, cultist);
        // After the leader stage, every minion spawn also calls m_6469_ on this entity with an
        // amount of 5 to 9.
        if (stage > 12) m_6469_(m_269291_().m_269341_(), 5 + f_19796_.m_188503_(5));
    }

    private void spawnLeader(ServerLevel server) {
        CultistLeaderEntity leader = TCEntities.CULTIST_LEADER.get().m_20615_(server);
        if (leader != null) spawn(server, leader);
    }

    private void spawn(ServerLevel server, Mob cultist) {
        // The spawn spot is offset on x and z by the difference of two 0..1 floats, so it stays
        // within one block of the centre, and 0.25 above.
        cultist.m_6034_(m_20185_() + f_19796_.m_188501_() - f_19796_.m_188501_(), m_20186_() + 0.25D,
                m_20189_() + f_19796_.m_188501_() - f_19796_.m_188501_());
        // m_6518_ runs before m_7967_ adds the cultist to the level, and m_21446_ ties it to
        // origin() with radius 32.
        cultist.m_6518_(server, server.m_6436_(cultist.m_20183_()), MobSpawnType.EVENT, null, null);
        cultist.m_21446_(origin(), 32);
        server.m_7967_(cultist);
        cultist.m_21373_();
        cultist.m_5496_(TCSounds.WAND_FAIL.get(), 1.0F, 1.0F);
    }

    @Override
    public void m_6123_(Player player) {
        // Runs only on the server and when m_20280_ to the player is under 3; the zap sound plays
        // only if the player's m_6469_ call returns true.
        if (!m_9236_().f_46443_ && m_20280_(player) < 3.0D
                && player.m_6469_(m_269291_().m_269104_(this, this), 8.0F))
            m_5496_(TCSounds.ZAP.get(), 1.0F, 1.0F + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.1F);
    }

    @Override
    public void m_7822_(byte event) {
        // Byte 16 is the event this class sends through m_7605_; receiving it restarts pulse at
        // 10.
        if (event == 16) { pulse = 10; m_21373_(); }
        else super.m_7822_(event);
    }

    @Override
    protected float m_6121_() { return 0.75F; }
    @Override
    public int m_8100_() { return 540; }
    @Override protected SoundEvent m_7515_() { return TCSounds.MONOLITH.get(); }
    @Override protected SoundEvent m_7975_(DamageSource source) { return TCSounds.ZAP.get(); }
    @Override protected SoundEvent m_5592_() { return TCSounds.SHOCK.get(); }

    @Override
    public void m_6667_(DamageSource source) {
        // The explosion has power 2.0, no fire and ExplosionInteraction.NONE, and is skipped on
        // the client and whenever f_20890_ is set.
        if (!m_9236_().f_46443_ && !f_20890_)
            m_9236_().m_255391_(this, m_20185_(), m_20186_(), m_20189_(), 2.0F, false, Level.ExplosionInteraction.NONE);
        super.m_6667_(source);
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bossBar.m_6539_(player);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128405_("stage", stage);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // Negative stored stages are clamped to 0; counter is not read, so a reloaded portal keeps
        // its stage but restarts its countdown from 200.
        stage = Math.max(0, compound.m_128451_("stage"));
    }

    @Override
    public ItemEntity m_5552_(ItemStack stack, float offset) {
        // Only the primordial pearl takes the special placement path; every other stack uses the
        // inherited drop.
        if (!stack.m_150930_(TCItems.PRIMORDIAL_PEARL.get())) return super.m_5552_(stack, offset);
        SpecialItemEntity item = TCEntities.SPECIAL_ITEM.get().m_20615_(m_9236_());
        if (item == null) return null;
        item.m_32045_(stack);
        LivingEntity killer = m_21232_();
        // The pearl is placed toward the killer on the horizontal plane, or toward NORTH when
        // there is no killer or the resulting axis fails m_122479_.
        Direction direction = killer == null ? Direction.NORTH
                : Direction.m_122366_(killer.m_20185_() - m_20185_(), 0.0D, killer.m_20189_() - m_20189_());
        if (!direction.m_122434_().m_122479_()) direction = Direction.NORTH;
        // Half the summed widths plus 0.25 puts the item just outside this entity; for widths 1.0
        // and 0.25 this is 0.875.
        double clearance = (m_20205_() + item.m_20205_()) * 0.5D + 0.25D;
        item.m_6034_(m_20185_(), m_20191_().f_82292_ + 0.15D, m_20189_());
        // Tries the killer side first, then the two sides from m_122427_ and m_122428_, then the
        // opposite side; the first spot where m_45756_ holds for the moved box is used, otherwise
        // the item keeps the position set above.
        for (Direction face : List.of(direction, direction.m_122427_(), direction.m_122428_(), direction.m_122424_())) {
            Vec3 position = new Vec3(m_20185_() + face.m_122429_() * clearance, m_20186_() + 0.5D, m_20189_() + face.m_122431_() * clearance);
            if (m_9236_().m_45756_(item, item.m_20191_().m_82383_(position.m_82546_(item.m_20182_())))) {
                item.m_146884_(position);
                break;
            }
        }
        item.m_20256_(Vec3.f_82478_);
        item.m_32060_();
        item.m_146915_(true);
        item.m_149678_();
        // While drops are being captured the item goes into that list instead of straight into the
        // level; it is returned in both cases.
        if (captureDrops() != null) captureDrops().add(item);
        else m_9236_().m_7967_(item);
        return item;
    }
}
