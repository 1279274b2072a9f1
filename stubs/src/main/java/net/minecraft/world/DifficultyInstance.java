// Stand-in for Minecraft's DifficultyInstance (host): the difficulty at a place and time, handed to a mob as it is spawned.
package net.minecraft.world;

public class DifficultyInstance {
    /**
     * The difficulty is ignored here, where the game's DifficultyInstance keeps it and works out
     * an effective difficulty.
     */
    public DifficultyInstance(Difficulty base) {}
}
