/*
 * Checks that resolving an entity's aspects starts from its table row and then applies
 * contributions on top. The cow and the pig are created fresh in the test server's level, and the
 * server's own player is resolved as it stands.
 */
package vellenix.aspect.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.world.entity.EntityType;

class EntityAspectsTest {
    @Test void entitiesTakeTheirTableRowsThenContributions(@TempDir Path world) {
        try (TestServer server = new TestServer(world)) {
            // The cow and the pig are created in this level before they are resolved.
            var level = server.server().m_129783_();
            // cow: bestia 3, terra 3 from the table, fames 1 added by a contribution
            var cow = EntityAspects.resolve(EntityType.f_20557_.m_20615_(level)).orElseThrow();
            assertEquals(Map.of("bestia", 3, "terra", 3, "fames", 1), TestServer.tags((cow.aspects())));
            // pig: bestia 2, terra 2 from the table; contribution minimums raise terra to 3 and add victus 1
            var pig = EntityAspects.resolve(EntityType.f_20510_.m_20615_(level)).orElseThrow();
            assertEquals(Map.of("bestia", 2, "terra", 3, "victus", 1), TestServer.tags((pig.aspects())));
            // The player needs no creation step: the test server already provides it, and it still
            // resolves through the same call.
            assertEquals(Map.of("humanus", 4, "victus", 2), TestServer.tags((EntityAspects.resolve(server.player()).orElseThrow().aspects())));
        }
    }
}
