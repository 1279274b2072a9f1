// Stand-in for Minecraft's Abilities (host): a player's game-mode abilities.
package net.minecraft.world.entity.player;

/**
 * These abilities have no invulnerable flag and no flying or walking speed, unlike the game's.
 */
public class Abilities {
    public boolean f_35935_; // flying
    public boolean f_35936_; // mayfly
    public boolean f_35937_; // instabuild
    public boolean f_35938_ = true; // mayBuild
    /**
     * The game has one field for each of these; the mod's files name them under both their SRG and
     * official names, so the pairs are made equal again whenever the abilities are published
     * (onUpdateAbilities) and each tick: whichever of the two was written since wins.
     */
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    private boolean seenFlying, seenMayfly, seenInstabuild;

    /** Host side: see flying. */
    void syncFieldNames() {
        if (f_35935_ != seenFlying) flying = f_35935_; else f_35935_ = flying;
        if (f_35936_ != seenMayfly) mayfly = f_35936_; else f_35936_ = mayfly;
        if (f_35937_ != seenInstabuild) instabuild = f_35937_; else f_35937_ = instabuild;
        seenFlying = f_35935_;
        seenMayfly = f_35936_;
        seenInstabuild = f_35937_;
    }
}
