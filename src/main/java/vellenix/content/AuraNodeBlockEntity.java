/*
 * Keeps one aura node's aspects and serves them three ways. The vis network drains centivis
 * through drain, wands charge by holding use on the node, and scanners read its stock, base, type
 * and id. Each tick a hungry node pulls and bites nearby entities on the server or advances its
 * player tracker on the client. Then the network tick runs and a stale drainer is cleared. Changes
 * go through sync, which saves the node and sends a block update so clients receive m_5995_: the
 * saved node plus the drainer, its colour and the hungry-player immunities.
 */
package vellenix.content;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

import thaumcraft.api.nodes.VisStorageNode;

/**
 * An aura node: a store of aspects in whole points, and the source of its level's vis network. The
 * network deals in centivis, so a point drawn by the network becomes 100 centivis, and what a draw does
 * not use waits in the node for the next one. Saved in the node-jar layout (NodeJarData).
 */
public class AuraNodeBlockEntity extends VisNetworkNodeBlockEntity implements ScannableNode, VisStorageNode, WandInteractable {
    /** Centivis in one point of a node's aspect. */
    private static final int CENTIVIS = 100;
    /**
     * Current stock in whole points, changed by take, drain and addCharge.
     */
    private AspectAmounts aspects = new AspectAmounts();
    /**
     * The stock the node was configured with. It is held apart from aspects, and only configure or
     * load replaces it.
     */
    private AspectAmounts base = new AspectAmounts();
    /** Centivis drawn out of the node's points and not yet handed to the network. */
    private AspectAmounts drawn = new AspectAmounts();
    private AuraNodeType type = AuraNodeType.NORMAL;
    private String modifier;
    /** Nodes sharing an id count as one discovery; a node starts with its position's. */
    private String id;
    /**
     * The player drawing vis out of the node into the wand they hold in use on it, and the colour of
     * the aspect last drawn; clients get both (not the save), to draw the beam to the player's hand.
     */
    private UUID drainer;
    private int drainColor;
    /** A hungry node's grip: entities within this many blocks of its centre are drawn in, living ones within BITE_RANGE bitten. */
    private static final double PULL_RANGE = 8.0D;
    private static final double BITE_RANGE = 2.0D;
    /** Each tick a pulled entity gains this much speed towards the centre, over its distance in blocks. */
    private static final double PULL = 0.05D;
    /** Players held in a hungry node's bite long enough get a respite (HungryNodePlayerTracker); clients get it through the update tag. */
    private final HungryNodePlayerTracker hungryPlayers = new HungryNodePlayerTracker();

    public AuraNodeBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.AURA_NODE_ENTITY.get(), pos, state);
        // The default id comes from the coordinates, for example 10:64:-3, so an unconfigured node
        // counts as its own discovery.
        id = pos.m_123341_() + ":" + pos.m_123342_() + ":" + pos.m_123343_();
    }

    /**
     * Makes this node the given one, full: its aspects become both its stock and its base. With sync the
     * clients watching it hear of it at once (nobody watches a node made with the world).
     */
    public void configure(AspectAmounts aspects, AuraNodeType type, String modifier, String id, boolean sync) {
        // Copies keep later changes to the caller's amounts out of the node, and stop aspects and
        // base from sharing one object.
        this.aspects = aspects.copy();
        this.base = aspects.copy();
        // Any leftover centivis from a previous configuration is discarded.
        this.drawn = new AspectAmounts();
        this.type = type;
        this.modifier = modifier;
        this.id = id;
        if (sync) sync();
        else m_6596_();
    }

    public void tick() {
        if (type == AuraNodeType.HUNGRY && f_58857_ != null) {
            // The client only advances the tracker; pulling and biting happen on the server.
            if (f_58857_.f_46443_) hungryPlayers.tickClient();
            else hunger();
        }
        // Runs every tick regardless of type or side, after the hungry step.
        tickNetwork();
        // A drainer who left or let go without the wand hearing of it (another item taken up) is forgotten.
        if (drainer != null && f_58857_ != null && !f_58857_.f_46443_) {
            Player player = f_58857_.m_46003_(drainer);
            // The drainer is cleared when the player is gone, is not using an item, or is using
            // something other than a wand.
            if (player == null || !player.m_6117_() || !(player.m_21211_().m_41720_() instanceof CastingWandItem)) {
                drainer = null;
                sync();
            }
        }
    }

    public HungryNodePlayerTracker hungryPlayers() { return hungryPlayers; }

    /**
     * A hungry node draws every entity within reach towards its centre and bites the living ones
     * that come close, a point of magic damage a hit (the victim's hurt frames space the hits). A
     * player bitten without a break long enough is left alone for a while; clients hear when that
     * starts and ends.
     */
    private void hunger() {
        boolean changed = hungryPlayers.tickServer();
        Vec3 centre = Vec3.m_82512_(f_58858_);
        // The box is a cube around the block; the distance test below keeps only the sphere of
        // radius 8 inside it.
        for (Entity entity : f_58857_.m_6249_(null, new AABB(f_58858_).m_82400_(PULL_RANGE), Entity::m_6084_)) {
            double distance = Math.sqrt(entity.m_20238_(centre));
            if (distance > PULL_RANGE) continue;
            if (!(entity instanceof Player)) {
                // Worked example: a mob 4 blocks away gains 0.05/4 = 0.0125 a tick towards the
                // centre, while anything within a block gains the full 0.05. Players are never
                // pulled, only bitten.
                entity.m_20256_(entity.m_20184_().m_82549_(centre.m_82546_(entity.m_20182_()).m_82541_().m_82490_(PULL / Math.max(1.0D, distance))));
            }
            if (!(entity instanceof LivingEntity living) || distance > BITE_RANGE) continue;
            if (living instanceof Player player) {
                // An immune player gets no bite and no record this tick.
                if (hungryPlayers.isImmune(player.m_20148_())) continue;
                boolean bitten = player.m_6469_(f_58857_.m_269111_().m_269425_(), 1.0F);
                // Whether the hit landed and the player's f_19802_ go to the tracker. Its answer
                // tells whether clients need a sync.
                changed |= hungryPlayers.recordDamageZone(player.m_20148_(), bitten, player.f_19802_);
            } else {
                living.m_6469_(f_58857_.m_269111_().m_269425_(), 1.0F);
            }
        }
        if (changed) sync();
    }

    public UUID drainer() { return drainer; }
    public int drainColor() { return drainColor; }

    /** A click with a wand that has room for vis starts drawing from the node, for as long as the use is held. */
    @Override public InteractionResult onWandUseFirst(ItemStack wand, UseOnContext context) {
        Player player = context.m_43723_();
        // A use without a player, or with a wand that needs no charge, passes so other handling
        // can run.
        if (player == null || !VisCharging.needsCharge(wand)) return InteractionResult.PASS;
        player.m_6672_(context.m_43724_());
        // Both sides start the use, but only the server records the drainer and syncs.
        if (!f_58857_.f_46443_) {
            drainer = player.m_20148_();
            sync();
        }
        return InteractionResult.m_19078_(f_58857_.f_46443_);
    }

    @Override public Optional<ItemStack> onWandUse(Level level, ItemStack wand, Player player) { return Optional.empty(); }

    /** Each tick of the hold the wand takes what it can of the primals the node holds (VisCharging); the beam takes the colour of the last aspect drawn. */
    @Override public void onWandUseTick(ItemStack wand, Player player, int remainingTicks) {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        Aspect last = charge(wand);
        // The beam shows while vis flows: a full wand or a node out of primals shows none.
        UUID now = last != null ? player.m_20148_() : null;
        // When nothing was drawn, the previous colour is kept.
        int color = last != null ? last.color() : drainColor;
        if (!Objects.equals(now, drainer) || color != drainColor) {
            drainer = now;
            drainColor = color;
            sync();
        }
    }

    /** Charges the item from the node's primals (VisCharging); returns the aspect drawn last, null when nothing flowed. */
    public Aspect charge(ItemStack item) {
        // A one-element array lets the lambda record the last aspect that actually flowed.
        Aspect[] last = new Aspect[1];
        VisCharging.charge(item, (aspect, amount) -> {
            int given = drain(aspect, amount);
            if (given > 0) last[0] = aspect;
            return given;
        });
        return last[0];
    }

    @Override public void onWandRelease(ItemStack wand, Level level, Player player, int remainingTicks) {
        // Only the current drainer's release clears the beam; a release by another player changes
        // nothing.
        if (!level.f_46443_ && player.m_20148_().equals(drainer)) {
            drainer = null;
            sync();
        }
    }

    @Override public AspectAmounts aspects() { return aspects.copy(); }
    @Override public AuraNodeType nodeType() { return type; }
    @Override public String nodeId() { return id; }
    /** "bright", "pale", "fading" or null. */
    public String modifier() { return modifier; }
    @Override public AspectAmounts base() { return base.copy(); }

    @Override public boolean take(Aspect aspect, int amount) {
        // All or nothing: a request larger than the stock takes nothing and returns false.
        if (amount <= 0 || aspects.amount(aspect) < amount) return false;
        aspects.reduce(aspect, amount);
        sync();
        return true;
    }

    @Override public void addCharge(Aspect aspect, int amount) {
        if (amount <= 0) return;
        aspects.add(aspect, amount);
        sync();
    }

    /** Saves and tells the watching clients. */
    @Override public void sync() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    @Override public int range() { return 8; }
    @Override public byte attunement() { return -1; }
    @Override public boolean source() { return true; }

    /** Hands out up to amount centivis, breaking whole points of the aspect as needed. */
    @Override public int drain(Aspect aspect, int amount) {
        if (amount <= 0) return 0;
        // Points to break are ceil((amount − leftover) / 100), capped by the stock and never
        // negative. Worked example: leftover 30 and amount 250 give (250 − 30 + 99) / 100 = 3
        // points, so drawn becomes 330, 250 is given and 80 waits for the next draw.
        int points = Math.min(aspects.amount(aspect), Math.max(0, (amount - drawn.amount(aspect) + CENTIVIS - 1) / CENTIVIS));
        if (points > 0) {
            aspects.reduce(aspect, points);
            drawn.add(aspect, points * CENTIVIS);
        }
        // Gives less than asked when the points run out; given is whatever the leftover covers.
        int given = Math.min(amount, drawn.amount(aspect));
        if (given > 0) drawn.reduce(aspect, given);
        // No sync when nothing changed, so an empty node answers repeated draws quietly.
        if (points > 0 || given > 0) sync();
        return given;
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Stock, lower-case type and modifier go in the node-jar layout; base, drawn and id follow
        // under their own keys.
        new NodeJarData(aspects, type.name().toLowerCase(Locale.ROOT), modifier).write(tag);
        CompoundTag baseTag = new CompoundTag();
        AspectNbt.write(baseTag, base);
        tag.m_128365_("base", baseTag);
        CompoundTag drawnTag = new CompoundTag();
        AspectNbt.write(drawnTag, drawn);
        tag.m_128365_("drawn", drawnTag);
        tag.m_128359_("nodeid", id);
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        NodeJarData node = NodeJarData.read(tag);
        aspects = node.aspects();
        type = AuraNodeType.named(node.type());
        modifier = node.modifier();
        base = AspectNbt.read(tag.m_128469_("base"), TCAspects.catalog()).amounts();
        drawn = AspectNbt.read(tag.m_128469_("drawn"), TCAspects.catalog()).amounts();
        // A tag without "nodeid" keeps the position-based id from the constructor.
        if (tag.m_128441_("nodeid")) id = tag.m_128461_("nodeid");
        // The drainer and its colour are present only in update tags, since the save omits them,
        // so a node loaded from a save starts with no drainer.
        drainer = tag.m_128403_("Drainer") ? tag.m_128342_("Drainer") : null;
        drainColor = tag.m_128451_("DrainColor");
        // Immunities are read on every load, though only m_5995_ writes them.
        hungryPlayers.loadImmunities(tag);
    }

    /** Clients get the whole node, so they can show and scan it. */
    @Override public CompoundTag m_5995_() {
        // Built from the full save, then given the client-only fields.
        CompoundTag tag = m_187482_();
        if (drainer != null) {
            tag.m_128362_("Drainer", drainer);
            tag.m_128405_("DrainColor", drainColor);
        }
        hungryPlayers.saveImmunities(tag);
        return tag;
    }
    @Override public Packet<?> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
}
