/*
 * Declares, per side, what a block shows to neighbouring tubes: whether it connects and lets
 * essentia in or out, the suction and aspect it asks for, and what it offers. A tube compares its
 * own suction with a neighbour's suction and minimumSuction before it calls takeEssentia there.
 */
package vellenix.content;

import net.minecraft.core.Direction;

import vellenix.aspect.Aspect;

/**
 * The tube protocol between essentia blocks. Essentia moves from lower to higher suction; the
 * suction type names the aspect a block asks for (null: any).
 */
public interface EssentiaTransport {
    boolean connectable(Direction side);
    boolean canInput(Direction side);
    boolean canOutput(Direction side);

    Aspect suctionType(Direction side);
    int suction(Direction side);
    /** The suction a neighbour must at least have to draw from this block. */
    int minimumSuction();

    /** What this block offers through the side; null when it holds nothing. */
    Aspect essentiaType(Direction side);
    int essentiaAmount(Direction side);

    /** Both return the quantity actually moved. */
    int takeEssentia(Aspect aspect, int quantity, Direction side);
    int addEssentia(Aspect aspect, int quantity, Direction side);

    /** Whether attached tubes draw a longer connector reaching into this block. */
    default boolean renderExtendedTube() { return false; }
}
