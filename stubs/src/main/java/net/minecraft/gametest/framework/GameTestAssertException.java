// Stand-in for Minecraft's GameTestAssertException (host): a failed check of a game test; its message is the failure reported.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) { super(message); }
}
