/*
 * Caches, per page type and recipe, the options LiveBookRecipes computes from the client's recipe
 * data, and clears the cache on every recipe update and on logout. Each reset increments
 * generation, which BookItemResearch compares with its stored value to drop its own answers.
 */
package vellenix.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.research.LiveBookRecipes;
import vellenix.research.ResearchPage;

/**
 * The live recipe options of book pages, from the recipes the server sent this client. Options
 * are kept per page type and recipe until the recipes change or the client leaves the server;
 * generation() counts those changes so other caches can follow.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class ClientLiveBookRecipes {
    /** Options depend only on a page's type and recipe, which are immutable values. */
    private record Key(ResearchPage.Type type, ResearchPage.Recipe recipe) {
    }

    /**
     * Keys are records, so pages with equal type and recipe share one entry.
     */
    private static final Map<Key, List<LiveBookRecipes.Option>> CACHE = new HashMap<>();
    private static long generation;

    private ClientLiveBookRecipes() {
    }

    public static long generation() {
        return generation;
    }

    /** Empty while the client has no world, and so no recipes. */
    public static List<LiveBookRecipes.Option> get(ResearchPage page) {
        Minecraft minecraft = Minecraft.m_91087_();
        // This empty list is not cached, so options are computed once a world is present.
        if (minecraft.m_91403_() == null || minecraft.f_91073_ == null) return List.of();
        return CACHE.computeIfAbsent(new Key(page.type(), page.recipe()),
                key -> LiveBookRecipes.options(page, minecraft.m_91403_().m_105141_(), minecraft.f_91073_.m_9598_()));
    }

    @SubscribeEvent
    public static void recipes(RecipesUpdatedEvent event) {
        reset();
    }

    @SubscribeEvent
    public static void leave(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    private static void reset() {
        CACHE.clear();
        // Counted even when nothing was cached, so dependent caches clear on every update and
        // logout.
        generation++;
    }
}
