/*
 * Tests warp events along four paths. The periodic check runs on a live player, and
 * WarpEventRules.roll is driven by a scripted draw source. Listeners of the Forge
 * WarpEncounterEvent can cancel an event or point it at another id, and login protection holds
 * checks back until a FirstGameplayInput arrives. The datapack-driven WarpEventCatalog maps rolls
 * to event ids. Results are read from what the server sent the player's client, through seen, and
 * from the saved knowledge data.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;
import thaumcraft.api.ThaumcraftApiHelper;
import thaumcraft.api.research.WarpEncounterEvent;
import vellenix.aspect.TCAspects;
import vellenix.network.FirstGameplayInput;
import vellenix.network.FocusEffectPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

class WarpEventsTest {
    @TempDir Path world;

    /**
     * Ids given without a namespace, as used here, resolve under minecraft.
     */
    private static MobEffect effect(String id) { return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(id)); }

    /** The warp pulses and warp event messages the player's client was sent. */
    private static List<String> seen(ServerPlayer player) {
        // Each sent object becomes the name of a FocusEffectPacket's kind, the key of a
        // translatable text message, or an empty string; only WARP_EVENT pulses and warp.text.
        // keys pass, and warp.text.8 is always dropped.
        return player.f_8906_.f_9742_.received().stream().map(sent -> sent instanceof FocusEffectPacket pulse ? pulse.kind().name()
                : sent instanceof Component text && text.m_214077_() instanceof TranslatableContents key ? key.m_237508_() : "")
                .filter(text -> text.equals("WARP_EVENT") || text.startsWith("warp.text.") && !text.equals("warp.text.8")).toList();
    }

    @Test void aPlayerWithWarpMeetsAnEventOfTheTableAtTheWarpCheckOnceTheyPlay() {
        try (TestServer server = new TestServer(world)) {
            ServerPlayer player = server.player();
            // A warp counter of 10000 makes a check, every 2000 player ticks, strike for certain.
            ThaumcraftApiHelper.addWarpToPlayer(player, 10000, false);
            // With no gameplay input yet, login protection holds the check back, so 2000 ticks
            // send nothing.
            server.tick(2000);
            assertEquals(List.of(), seen(player));
            TCNetwork.CHANNEL.receiveFromClient(player, new FirstGameplayInput());
            // Once the input is received, the next check strikes; the root of 10000 is 100, so the
            // counter falls by 200 to 9800.
            server.tick(2000);
            List<String> seen = seen(player);
            assertEquals(2, seen.size());
            assertEquals("WARP_EVENT", seen.get(0));
            // The second message names the event that struck: its key, without the warp.text.
            // prefix and in upper case, has to be an Event other than NONE.
            assertTrue(WarpEventRules.Event.valueOf(seen.get(1).substring("warp.text.".length()).toUpperCase(Locale.ROOT)) != WarpEventRules.Event.NONE);
            // The counter drops by twice its square root once an event strikes.
            assertEquals(9800, KnowledgeSavedData.get(server.server()).snapshot(player.m_20148_()).orElseThrow().warpCounter());
        }
    }

    @Test void theRollTriggersUnderTheCounterRootAndPicksWithinTheWarpChance() {
        try (TestServer server = new TestServer(world)) {
            PlayerKnowledge knowledge = new PlayerKnowledge(TCAspects.catalog());
            knowledge.setWarp(PlayerKnowledge.WarpKind.PERMANENT, 30);
            knowledge.setWarpCounter(60);
            // The nine draws are used in order: 8 for the first roll; 7 and 13 for the second; 6,
            // 3 and a mask draw of 0, taking 2, for the third; 5, 1 and a mask draw of 3, taking
            // 5, for the fourth.
            ArrayDeque<Integer> draws = new ArrayDeque<>(List.of(8, 7, 13, 6, 3, 0, 5, 1, 3));
            // 8 exceeds the root of 60 (7.7): nothing happens and the counter stays.
            assertEquals(new WarpEventRules.Roll(false, 0, 30, WarpEventRules.Event.NONE), WarpEventRules.roll(knowledge, 0, false, bound -> draws.poll()));
            assertEquals(60, knowledge.warpCounter());
            // 7 strikes; the chance is (2 * 30 + 60) / 3 = 40 and draw 13 lies in thaumarhia's 12..15.
            assertEquals(new WarpEventRules.Roll(true, 40, 30, WarpEventRules.Event.THAUMARHIA), WarpEventRules.roll(knowledge, 0, false, bound -> draws.poll()));
            // The strike lowers the counter by twice its root: 60 less about 15.49 leaves 44.
            assertEquals(44, knowledge.warpCounter());
            // Gear warp adds to the chance; a warding mask takes 2..5 off the draw: 3 - 2 = 1 is insight, 1 - 5 is no event.
            assertEquals(new WarpEventRules.Roll(true, 44, 30, WarpEventRules.Event.INSIGHT), WarpEventRules.roll(knowledge, 15, true, bound -> draws.poll()));
            // The counter is down to about 30 by now, so draw 5 still strikes under its root of
            // about 5.48; only the mask turns the pick into no event.
            assertEquals("thaumcraft:none", WarpEventRules.roll(knowledge, 0, true, bound -> draws.poll()).eventId());
            knowledge.setWarp(PlayerKnowledge.WarpKind.PERMANENT, 0);
            // With permanent warp at 0 the roll does not trigger, even though every draw is 0.
            assertFalse(WarpEventRules.roll(knowledge, 0, false, bound -> 0).triggered());
        }
    }

    @Test void encounterListenersCancelOrReplaceTheEvent() {
        try (TestServer server = new TestServer(world)) {
            ServerPlayer player = server.player();
            ThaumcraftApiHelper.addWarpToPlayer(player, 5, false);
            TCNetwork.CHANNEL.receiveFromClient(player, new FirstGameplayInput());
            // A one-element array lets the lambda read a value the test changes between calls;
            // while it is null the listener leaves events alone.
            String[] replacement = {null};
            MinecraftForge.EVENT_BUS.addListener((WarpEncounterEvent event) -> {
                if (event.getPlayer() != player || replacement[0] == null) return;
                if (replacement[0].equals("cancel")) event.setCanceled(true);
                else event.setEventId(ResourceLocation.parse(replacement[0]));
            });
            replacement[0] = "thaumcraft:night_vision";
            // force raises BLINDNESS, and the listener points it at night vision, so that effect
            // is applied in its place and blindness is not.
            WarpEvents.force(player, WarpEventRules.Event.BLINDNESS, 50);
            assertTrue(player.m_21023_(effect("night_vision")));
            assertFalse(player.m_21023_(effect("blindness")));
            replacement[0] = "cancel";
            WarpEvents.force(player, WarpEventRules.Event.BLINDNESS, 50);
            replacement[0] = "test:unknown";
            // An unknown id does not fall back to blindness and sends no text, so seen holds only
            // the night vision message.
            WarpEvents.force(player, WarpEventRules.Event.BLINDNESS, 50);
            assertFalse(player.m_21023_(effect("blindness")));
            assertEquals(List.of("warp.text.night_vision"), seen(player));
        }
    }

    @Test void theFirstInputEndsTheLoginProtectionOnceAndALoginStartsItAgain() {
        try (TestServer server = new TestServer(world)) {
            ServerPlayer player = server.player();
            AtomicInteger firstInputs = new AtomicInteger();
            MinecraftForge.EVENT_BUS.addListener((WarpLoginProtection.FirstInputEvent event) -> { if (event.getEntity() == player) firstInputs.incrementAndGet(); });
            // Two inputs post FirstInputEvent only once: the first ends the wait and the second
            // does nothing.
            for (int i = 0; i < 2; i++) TCNetwork.CHANNEL.receiveFromClient(player, new FirstGameplayInput());
            assertEquals(1, firstInputs.get());
            assertFalse(WarpLoginProtection.isWaiting(player));
            // A new login event puts the player back into waiting.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            assertTrue(WarpLoginProtection.isWaiting(player));
        }
    }

    @Test void aDatapackAddsAndRemovesEventsOnReloadAndBadRowsAreReported() throws IOException {
        try (TestServer server = new TestServer(world)) {
            // Before any datapack, roll 5 picks paranoia and roll 41 picks infectious.
            assertEquals("thaumcraft:paranoia", WarpEventCatalog.choose(5));
            assertEquals("thaumcraft:infectious", WarpEventCatalog.choose(41));
            // The file goes under the world's datapacks folder, where the reload below finds it.
            Path file = world.resolve("datapacks/weird/data/test/warp_events/weird.json");
            Files.createDirectories(file.getParent());
            // Paranoia is removed, wide and narrow overlap at 41..42, off covers 0..100 at
            // priority 9 but is disabled, and backwards has its minimum above its maximum.
            Files.writeString(file, """
                    {"format": 1, "entries": [
                      {"id": "thaumcraft:paranoia", "remove": true},
                      {"id": "test:wide", "range": [40, 49], "behavior": "thaumcraft:message"},
                      {"id": "test:narrow", "range": [41, 42], "behavior": "thaumcraft:message"},
                      {"id": "test:off", "range": [0, 100], "priority": 9, "behavior": "thaumcraft:message", "enabled": false},
                      {"id": "test:backwards", "range": [3, 2], "behavior": "thaumcraft:message"}]}
                    """);
            server.run("reload");
            // Removed, no row left covering 5; other namespaces win ties with the builtins, then the narrower range does.
            assertEquals("thaumcraft:none", WarpEventCatalog.choose(5));
            assertEquals("test:narrow", WarpEventCatalog.choose(41));
            // 43 is outside narrow's 41..42, so wide is chosen.
            assertEquals("test:wide", WarpEventCatalog.choose(43));
            // 8 keeps its builtin event: the only datapack row covering it is the disabled one.
            assertEquals("thaumcraft:exhaustion", WarpEventCatalog.choose(8));
            // The backwards row is the fifth entry, so the check reports it as entries[4] along
            // with its id.
            assertTrue(server.run("thaumcraft data check").contains("entries[4] id=test:backwards: range minimum exceeds maximum"));
        }
    }
}
