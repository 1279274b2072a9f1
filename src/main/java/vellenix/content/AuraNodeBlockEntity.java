package vellenix.content;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.state.BlockState;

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
public class AuraNodeBlockEntity extends VisNetworkNodeBlockEntity implements ScannableNode, VisStorageNode {
    /** Centivis in one point of a node's aspect. */
    private static final int CENTIVIS = 100;
    private AspectAmounts aspects = new AspectAmounts();
    private AspectAmounts base = new AspectAmounts();
    /** Centivis drawn out of the node's points and not yet handed to the network. */
    private AspectAmounts drawn = new AspectAmounts();
    private AuraNodeType type = AuraNodeType.NORMAL;
    private String modifier;
    /** Nodes sharing an id count as one discovery; a node starts with its position's. */
    private String id;

    public AuraNodeBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.AURA_NODE_ENTITY.get(), pos, state);
        id = pos.m_123341_() + ":" + pos.m_123342_() + ":" + pos.m_123343_();
    }

    /**
     * Makes this node the given one, full: its aspects become both its stock and its base. With sync the
     * clients watching it hear of it at once (nobody watches a node made with the world).
     */
    public void configure(AspectAmounts aspects, AuraNodeType type, String modifier, String id, boolean sync) {
        this.aspects = aspects.copy();
        this.base = aspects.copy();
        this.drawn = new AspectAmounts();
        this.type = type;
        this.modifier = modifier;
        this.id = id;
        if (sync) sync();
        else m_6596_();
    }

    public void tick() { tickNetwork(); }

    @Override public AspectAmounts aspects() { return aspects.copy(); }
    @Override public AuraNodeType nodeType() { return type; }
    @Override public String nodeId() { return id; }
    /** "bright", "pale", "fading" or null. */
    public String modifier() { return modifier; }
    @Override public AspectAmounts base() { return base.copy(); }

    @Override public boolean take(Aspect aspect, int amount) {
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
        int points = Math.min(aspects.amount(aspect), Math.max(0, (amount - drawn.amount(aspect) + CENTIVIS - 1) / CENTIVIS));
        if (points > 0) {
            aspects.reduce(aspect, points);
            drawn.add(aspect, points * CENTIVIS);
        }
        int given = Math.min(amount, drawn.amount(aspect));
        if (given > 0) drawn.reduce(aspect, given);
        if (points > 0 || given > 0) sync();
        return given;
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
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
        if (tag.m_128441_("nodeid")) id = tag.m_128461_("nodeid");
    }

    /** Clients get the whole node, so they can show and scan it. */
    @Override public CompoundTag m_5995_() { return m_187482_(); }
    @Override public Packet<?> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
}
