// Stand-in for Minecraft's Abilities (host): a player's game-mode abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35937_; // instabuild
}
