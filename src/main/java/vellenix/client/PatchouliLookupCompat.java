/*
 * Reads Patchouli's quick-lookup rules through reflection, so nothing here refers to Patchouli
 * classes directly. API is resolved once, when the class loads, and stays null when Patchouli is
 * absent or its methods cannot be found. Every query checks API first and falls back on any
 * failure: hasLookup and shift answer false, and duration gives the 10-tick default.
 */
package vellenix.client;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import vellenix.VelleNix;

/**
 * Patchouli's quick lookup draws the same book prompt at the same place beside item tooltips.
 * With Patchouli installed the research lookup takes its key and hold time, and gives way on the
 * stacks Patchouli looks up itself, so the two prompts never lie on top of each other.
 */
final class PatchouliLookupCompat {
    /** Patchouli's own default hold, in ticks, so both lookups feel alike without it. */
    private static final float DEFAULT_DURATION = 10;
    /** Patchouli looks for its books in the hotbar only. */
    private static final int HOTBAR = 9;
    /**
     * A null here makes every method below take its fallback without touching Patchouli.
     */
    private static final Api API = ModList.get().isLoaded("patchouli") ? Api.open() : null;

    /** Patchouli's public names; time is absent in versions without a configurable hold. */
    private record Api(Method book, Method contents, Method entry, Method first, Method locked, Method config,
            Method shift, Method time) {
        static Api open() {
            try {
                // Each later lookup starts from the previous method's declared return type, so
                // only the class names written here have to exist by name.
                Method book = Class.forName("vazkii.patchouli.common.util.ItemStackUtil").getMethod("getBookFromStack", ItemStack.class);
                Method contents = book.getReturnType().getMethod("getContents");
                Method entry = contents.getReturnType().getMethod("getEntryForStack", ItemStack.class);
                Method first = Class.forName("com.mojang.datafixers.util.Pair").getMethod("getFirst");
                Method locked = Class.forName("vazkii.patchouli.client.book.BookEntry").getMethod("isLocked");
                Method config = Class.forName("vazkii.patchouli.common.base.PatchouliConfig").getMethod("get");
                Method shift = config.getReturnType().getMethod("useShiftForQuickLookup");
                Method time;
                try {
                    time = config.getReturnType().getMethod("quickLookupTime");
                } catch (NoSuchMethodException absent) {
                    // A missing quickLookupTime only drops the configurable hold; any other
                    // missing method makes the whole Api null.
                    time = null;
                }
                return new Api(book, contents, entry, first, locked, config, shift, time);
            } catch (ReflectiveOperationException | LinkageError error) {
                // LinkageError also covers Patchouli classes that exist but fail to load; open
                // runs once per class load, so the warning appears once.
                VelleNix.LOGGER.warn("Cannot read Patchouli's quick lookup, research lookup ignores it", error);
                return null;
            }
        }
    }

    private PatchouliLookupCompat() {}

    /** Patchouli's own rule: a book in the hotbar with an unlocked entry for the stack. */
    static boolean hasLookup(ItemStack stack) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (API == null || player == null) return false;
        Inventory inventory = player.m_150109_();
        try {
            for (int slot = 0; slot < HOTBAR; slot++) {
                ItemStack held = inventory.m_8020_(slot);
                if (held.m_41619_()) continue;
                // getBookFromStack is static, hence the null receiver; a null result means the
                // hotbar stack is not a book.
                Object book = API.book().invoke(null, held);
                if (book == null) continue;
                // The entry lookup returns a Pair whose first value is the entry checked for a
                // lock; null means the book has no entry for the stack.
                Object found = API.entry().invoke(API.contents().invoke(book), stack);
                // The first book with an unlocked entry ends the search; a locked entry goes on to
                // the remaining slots.
                if (found != null && !(Boolean) API.locked().invoke(API.first().invoke(found))) return true;
            }
        } catch (ReflectiveOperationException | RuntimeException error) {
            // A failure on any slot gives up the rest of the hotbar and answers false, logged only
            // at debug level.
            VelleNix.LOGGER.debug("Patchouli lookup failed for {}", stack, error);
        }
        return false;
    }

    static boolean shift() {
        if (API == null) return false;
        try {
            // The config is fetched through its static getter on every call rather than cached.
            return (Boolean) API.shift().invoke(API.config().invoke(null));
        } catch (ReflectiveOperationException | RuntimeException error) {
            return false;
        }
    }

    /** At least one tick, since the hold progress divides by it. */
    static float duration() {
        if (API == null || API.time() == null) return DEFAULT_DURATION;
        try {
            // The value is read as a Number, so integer and floating settings both work; a
            // configured 0 or negative hold becomes 1.
            return Math.max(1, ((Number) API.time().invoke(API.config().invoke(null))).floatValue());
        } catch (ReflectiveOperationException | RuntimeException error) {
            return DEFAULT_DURATION;
        }
    }
}
