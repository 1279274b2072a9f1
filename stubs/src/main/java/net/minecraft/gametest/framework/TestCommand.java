// Stand-in for Minecraft's TestCommand (host): /test runall runs every registered game test in the overworld, one after another, and reports each result and a summary.
package net.minecraft.gametest.framework;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;

public final class TestCommand {
    /** Blocks left free between two tests' structures, which stand in one row along x. */
    private static final int SPACING = 5;

    private TestCommand() {}

    public static void m_127946_(CommandDispatcher<CommandSourceStack> dispatcher) { // register
        dispatcher.register(Commands.m_82127_("test").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("runall").executes(context -> runAll(context.getSource()))));
    }

    /**
     * Each test gets its template placed in a cleared area (the row starts on the ground where the
     * source stands, the world's origin for the console), its body run, then server ticks until it
     * passes, fails or runs out of time. Returns the number of tests run.
     */
    private static int runAll(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        ServerLevel level = server.m_129783_();
        List<GameTestRegistry.TestFunction> tests = GameTestRegistry.all();
        source.m_288197_(() -> Component.m_237113_("Running all " + tests.size() + " tests..."), false);
        BlockPos stand = source.m_81373_() == null ? BlockPos.f_121853_ : source.m_81373_().m_20183_();
        BlockPos next = new BlockPos(stand.m_123341_(), level.m_6924_(Heightmap.Types.MOTION_BLOCKING, stand.m_123341_(), stand.m_123343_()), stand.m_123343_());
        int failed = 0;
        for (GameTestRegistry.TestFunction test : tests) {
            GameTestHelper helper = new GameTestHelper(level, next);
            StructureTemplate template = template(server, test.template());
            if (template == null) {
                helper.run(() -> helper.m_177284_("Missing structure " + test.template()));
            } else {
                Vec3i size = template.m_163801_();
                clear(level, next, size);
                template.place(level, next);
                next = next.m_7918_(size.m_123341_() + SPACING, 0, 0);
                helper.run(() -> test.invoke(helper));
                // The server is ticked from inside the command until this test ends, so tests run
                // strictly one after another; the game runs them in batches side by side while the
                // server ticks normally.
                while (!helper.done() && helper.ticks() < test.timeoutTicks()) {
                    server.tickServer();
                    helper.tick();
                }
                helper.timeOut(test.timeoutTicks());
            }
            if (helper.passed()) {
                source.m_288197_(() -> Component.m_237113_(test.name() + " passed! (" + helper.ticks() + " ticks)"), false);
            } else {
                failed++;
                source.m_81352_(Component.m_237113_(test.name() + " failed! " + helper.failure()));
            }
        }
        int failures = failed;
        source.m_288197_(() -> Component.m_237113_(failures == 0 ? "All " + tests.size() + " tests passed :)"
                : failures + " of " + tests.size() + " tests failed :("), false);
        return tests.size();
    }

    /** The template data/<namespace>/structures/<path>.nbt of the server's packs, or null where none has it. */
    private static StructureTemplate template(MinecraftServer server, ResourceLocation id) {
        // Only .nbt files under the packs' structures folders are read, the last pack in the stack
        // winning; the game also loads .snbt test structures from its own folder.
        ResourceLocation file = new ResourceLocation(id.m_135827_(), "structures/" + id.m_135815_() + ".nbt");
        var stack = server.m_177941_().m_213829_(file);
        if (stack.isEmpty()) return null;
        try (InputStream in = stack.get(stack.size() - 1).m_215507_()) {
            StructureTemplate template = new StructureTemplate();
            template.m_74638_(BuiltInRegistries.f_256975_.m_255303_(), NbtIo.m_128939_(in));
            return template;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** As the game prepares a test's area: air through the structure's box, and no entity but players left in it. */
    private static void clear(ServerLevel level, BlockPos origin, Vec3i size) {
        BlockPos far = origin.m_7918_(size.m_123341_() - 1, size.m_123342_() - 1, size.m_123343_() - 1);
        for (BlockPos pos : BlockPos.m_121940_(origin, far)) level.m_7731_(pos.m_7949_(), Blocks.f_50016_.m_49966_(), 2);
        for (Entity entity : level.m_45976_(Entity.class, new AABB(origin, far.m_7918_(1, 1, 1))))
            if (!(entity instanceof Player)) entity.m_146870_();
    }
}
