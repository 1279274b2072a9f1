/*
 * Exercises client input and client effects through Forge events while a test client is joined to
 * the test server. Key events clear warp login protection and toggle the hover harness. Client
 * ticks then time a warp mist's fog. Warp is added in two tests, and a key is pressed before any
 * warp event is forced, because warp events do not strike until the player's first input.
 */
package vellenix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.shaders.FogShape;

import host.TestClient;
import host.TestServer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;
import thaumcraft.api.ThaumcraftApiHelper;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;
import vellenix.content.HoverFlight;
import vellenix.content.HoverFuel;
import vellenix.content.TCItems;
import vellenix.content.WarpEventRules;
import vellenix.content.WarpEvents;
import vellenix.content.WarpLoginProtection;
import vellenix.network.FocusEffectPacket;

class ClientInputTest {
    @TempDir Path world;

    /** What Forge posts once the game has handled a key the player pressed or let go. */
    private static void key(int key, int action) { MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, action)); }

    /**
     * Looked up by registry id so the test can check whether the effect was applied.
     */
    private static MobEffect blindness() { return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("blindness")); }

    @Test void theFirstKeyPressedInTheGameLetsWarpStrikeOncePerLogin() {
        try (TestServer server = new TestServer(world)) {
            ServerPlayer player = server.player();
            AtomicInteger firstInputs = new AtomicInteger();
            MinecraftForge.EVENT_BUS.addListener((WarpLoginProtection.FirstInputEvent event) -> { if (event.getEntity() == player) firstInputs.incrementAndGet(); });
            ThaumcraftApiHelper.addWarpToPlayer(player, 5, false);
            try (TestClient client = TestClient.join(server)) {
                // A key pressed while a screen is open does not count as the first input.
                Minecraft.m_91087_().m_91152_(new TitleScreen());
                key(GLFW.GLFW_KEY_W, GLFW.GLFW_PRESS);
                Minecraft.m_91087_().m_91152_(null);
                // Forced before any counted input, the blindness event is held back.
                WarpEvents.force(player, WarpEventRules.Event.BLINDNESS, 50);
                assertEquals(0, firstInputs.get());
                assertFalse(player.m_21023_(blindness()));
                // Two presses raise the first-input event only once per login.
                key(GLFW.GLFW_KEY_W, GLFW.GLFW_PRESS);
                key(GLFW.GLFW_KEY_W, GLFW.GLFW_PRESS);
                assertEquals(1, firstInputs.get());
                WarpEvents.force(player, WarpEventRules.Event.BLINDNESS, 50);
                assertTrue(player.m_21023_(blindness()));
            }
            // A new login resets the protection, so the next key press counts again.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            try (TestClient client = TestClient.join(server)) {
                key(GLFW.GLFW_KEY_W, GLFW.GLFW_PRESS);
                assertEquals(2, firstInputs.get());
            }
        }
    }

    @Test void theHoverKeySwitchesAFuelledHarnessOnAndOff() {
        try (TestServer server = new TestServer(world)) {
            ServerPlayer player = server.player();
            ItemStack jar = new ItemStack(TCItems.FILLED_ESSENTIA_JAR.get());
            // Two units of the energy aspect in the jar are the harness's fuel.
            TCItems.FILLED_ESSENTIA_JAR.get().setStoredAspects(jar, new AspectAmounts().add(TCAspects.get(LegacyAspect.ENERGY), 2));
            ItemStack harness = new ItemStack(TCItems.HOVER_HARNESS.get());
            HoverFuel.setJar(harness, jar);
            player.m_8061_(EquipmentSlot.CHEST, harness);
            try (TestClient client = TestClient.join(server)) {
                int hover = WandKeys.HOVER.getKey().m_84873_();
                // Pressing and releasing once turns hovering on, and the player's abilities flag
                // turns on with it.
                key(hover, GLFW.GLFW_PRESS);
                key(hover, GLFW.GLFW_RELEASE);
                assertTrue(HoverFlight.active(player) && player.m_150110_().f_35935_);
                // A second press without a release turns both off again, so the switch happens on
                // press.
                key(hover, GLFW.GLFW_PRESS);
                assertFalse(HoverFlight.active(player) || player.m_150110_().f_35935_);
            }
        }
    }

    @Test void aWarpMistReachingTheClientNarrowsItsFogForTheMistsTime() {
        try (TestServer server = new TestServer(world)) {
            ServerPlayer player = server.player();
            ThaumcraftApiHelper.addWarpToPlayer(player, 5, false);
            try (TestClient client = TestClient.join(server)) {
                // The key press lifts the login protection so that the mist event can strike.
                key(GLFW.GLFW_KEY_W, GLFW.GLFW_PRESS);
                WarpEvents.force(player, WarpEventRules.Event.MIST, 50);
                // The host is a dedicated server, so the client handler the channel would run is called here.
                player.f_8906_.f_9742_.received().stream().filter(sent -> sent instanceof FocusEffectPacket effect && effect.kind() == FocusEffectPacket.Kind.MIST_LONG)
                        .forEach(effect -> FocusEffectPacket.show((FocusEffectPacket) effect));
                tick(100);
                ViewportEvent.RenderFog fog = new ViewportEvent.RenderFog(96, 192, FogShape.CYLINDER);
                // Post returns true while the mist is active, so the mist's fog settings are
                // applied in place of the given ones.
                assertTrue(MinecraftForge.EVENT_BUS.post(fog));
                // Density .1 after the 100 ticks' ramp: 5% of the view is left at 3 / .1 blocks.
                assertEquals(30, fog.getFarPlaneDistance(), 0.1);
                // The mist lasts 2400 client ticks in all. It is still active after 100 + 2299
                // ticks and ends on the next tick.
                tick(2299);
                assertTrue(MinecraftForge.EVENT_BUS.post(new ViewportEvent.RenderFog(96, 192, FogShape.CYLINDER)));
                tick(1);
                assertFalse(MinecraftForge.EVENT_BUS.post(new ViewportEvent.RenderFog(96, 192, FogShape.CYLINDER)));
            }
        }
    }

    /**
     * Only END-phase client tick events are posted, and they are what advance the mist's timer
     * here.
     */
    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
