/*
 * Describes what a vis network needs from each member: where it is, how far it reaches, what it is
 * tuned to and which links it accepts, plus callbacks for link changes and vis flow. The network
 * links a child to one parent within the child's range, and vis is later drawn from a source back
 * along that chain.
 */
package thaumcraft.api.visnet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;

/**
 * One member of a level's vis network (VisNetwork): a source that holds vis, a relay that passes it
 * on, or both. Links run from a child to one parent toward a source; vis is drawn back along them.
 */
public interface VisEndpoint {
    /** Names an endpoint within its level; two keys at one position are the same endpoint. */
    record Key(BlockPos position) {}

    Key key();

    /** Where beams start and end, and line of sight is measured from. */
    Vec3 point();

    /**
     * The level the endpoint lives in; its key names it only within this level.
     */
    Level level();

    /** Still standing where it was registered; a network drops endpoints that are not. */
    boolean valid();

    /** How far, in blocks, this endpoint reaches up to its parent (1 to 128). */
    int range();

    /** The primal colour index 0 to 5 the endpoint is tuned to, or -1 for any. */
    byte attunement();

    /** A source holds the vis the network hands out and never takes a parent. */
    boolean source();

    /** Whether other endpoints may link to this one as their parent. */
    boolean relay();

    /** Whether this endpoint agrees to a link with the other; both sides are asked. */
    boolean connectsTo(VisEndpoint other);

    /** The network linked this endpoint to a new parent, or cut it loose (null). */
    void parentChanged(VisEndpoint parent);

    /** A source gives up to amount of the aspect and returns what it gave. */
    int drain(Aspect aspect, int amount);

    /** Vis of the aspect passed through this endpoint on its way to a consumer. */
    void consumed(Aspect aspect, int amount);

    /** A consumer at the position drew vis through this endpoint. */
    void consumerDrain(BlockPos consumer, Aspect aspect, int amount);
}
