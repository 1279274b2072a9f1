/*
 * Starts a test server and the test client, then checks what client setup left registered. It
 * expects block entity renderers for six arcane block entities and entity renderers for both orbs.
 * It expects the three wand key mappings appended with their default key codes, and a block colour
 * for an infused ore. Finally it checks that the infused stone model is wrapped in InfusedOreModel
 * while a vanilla model is not.
 */
package vellenix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestClient;
import host.TestServer;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceLocation;
import vellenix.content.TCArcane;
import vellenix.content.TCEntities;

class ClientSetupTest {
    @TempDir Path world;

    @Test void theClientStartGivesRenderersKeysColoursAndGlowingOreModels() {
        // The server lives in the per-test temporary directory and try-with-resources closes it,
        // so no world carries over into another test.
        try (TestServer server = new TestServer(world)) {
            Minecraft mc = TestClient.start();
            // containsAll only demands that these types are present, so renderers registered for
            // other block entities do not break the check.
            assertTrue(BlockEntityRenderers.providers().keySet().containsAll(List.of(TCArcane.ESSENTIA_TUBE_ENTITY.get(), TCArcane.ITEM_MIRROR_ENTITY.get(),
                    TCArcane.ALEMBIC_ENTITY.get(), TCArcane.AURA_NODE_ENTITY.get(), TCArcane.LEVITATOR_ENTITY.get(), TCArcane.PORTABLE_HOLE_ENTITY.get())));
            assertTrue(EntityRenderers.providers().keySet().containsAll(List.of(TCEntities.ELDRITCH_ORB.get(), TCEntities.PRIMAL_ORB.get())));
            KeyMapping[] keys = mc.f_91066_.f_92059_;
            // The wand keys must be the last three entries of the key array, in exactly this
            // order, so any key mapping added after them fails the check.
            assertEquals(List.of(WandKeys.CHANGE_FOCUS, WandKeys.CHANGE_AREA, WandKeys.HOVER), Arrays.asList(keys).subList(keys.length - 3, keys.length));
            // The default key codes are compared as raw numbers, in the same order as the mappings
            // above.
            assertEquals(List.of(70, 71, 72), List.of(WandKeys.CHANGE_FOCUS.getKey().m_84873_(), WandKeys.CHANGE_AREA.getKey().m_84873_(), WandKeys.HOVER.getKey().m_84873_()));
            // Two arguments are passed as null with a trailing 0, so the handler registered for
            // TCArcane.ore(2) must produce 0xff5a01 from the block state alone.
            assertEquals(0xff5a01, mc.m_91298_().m_92577_(TCArcane.ore(2).m_49966_(), null, null, 0));
            assertInstanceOf(InfusedOreModel.class, TestClient.MODELS.get(ResourceLocation.parse("thaumcraft:fire_infused_stone")));
            // A vanilla model must stay unwrapped, so the wrapping is not applied to every baked
            // model.
            assertFalse(TestClient.MODELS.get(ResourceLocation.parse("minecraft:stone")) instanceof InfusedOreModel);
        }
    }
}
