/*
 * Writes one damage type file whose location comes from the LiquidDeathDrops.DISSOLVE key, so the
 * file and the key the game looks it up by always match. The JSON sets the message id, the hunger
 * exhaustion a hit adds and how damage scales with difficulty.
 */
package vellenix.data;

import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import vellenix.content.LiquidDeathDrops;

/**
 * The mod's own damage types (damage_type is a datapack registry, so each needs its file). Foci
 * hurt as their caster's player attack and need none; the one own type is liquid death's dissolve.
 */
public class FocusDamageProvider implements DataProvider {
    private final PackOutput output;

    public FocusDamageProvider(PackOutput output) { this.output = output; }

    @Override public String m_6055_() { return "Thaumcraft damage types"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        var dissolve = new JsonObject();
        // The message id names the death message: death.attack.thaumcraft.dissolve.
        dissolve.addProperty("message_id", "thaumcraft.dissolve");
        dissolve.addProperty("exhaustion", 0.1);
        // With this setting, difficulty changes the damage only when a living entity other than a
        // player caused it.
        dissolve.addProperty("scaling", "when_caused_by_living_non_player");
        return DataProvider.m_253162_(cache, dissolve, output.m_245269_(PackOutput.Target.DATA_PACK, "damage_type")
                .m_245731_(LiquidDeathDrops.DISSOLVE.m_135782_()));
    }
}
