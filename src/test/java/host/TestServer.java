/*
 * Starts StandInServer over a fresh temporary game folder and the given world with one player
 * named Tester. The run method returns everything the console printed for a line, one text per
 * line; close stops the server.
 */
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import vellenix.aspect.AspectAmounts;

/** The mod in the stand-in server over a given world folder; runs console lines and returns what they printed. */
public final class TestServer implements AutoCloseable {
    private final StandInServer server;

    public TestServer(Path world) {
        try {
            // A new temporary game folder each time, so tests never share game files.
            StandInServer.load(Files.createTempDirectory("thaumcraft-game"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server = new StandInServer(world, "Tester");
    }

    public String run(String line) {
        StringBuilder printed = new StringBuilder();
        server.execute(line, text -> printed.append(text).append('\n'));
        return printed.toString();
    }

    /**
     * Takes the first entry of the player list; this class only ever creates the Tester player.
     */
    public ServerPlayer player() { return server.server().m_6846_().m_11314_().get(0); }

    public MinecraftServer server() { return server.server(); }

    public void tick(int ticks) { server.tick(ticks); }

    @Override public void close() { server.stop(); }

    /** Tag to amount, in the order the aspects were added. */
    public static Map<String, Integer> tags(AspectAmounts amounts) {
        // A LinkedHashMap keeps the iteration order of amounts.view().
        Map<String, Integer> tags = new LinkedHashMap<>();
        amounts.view().forEach((aspect, amount) -> tags.put(aspect.tag(), amount));
        return tags;
    }
}
