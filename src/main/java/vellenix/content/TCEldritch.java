package vellenix.content;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** The eldritch side of the mod: the Outer Lands dimension, which comes from datapack JSON. */
public final class TCEldritch {
    public static final ResourceKey<Level> OUTER_LANDS = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("thaumcraft", "outer_lands"));

    private TCEldritch() {}
}
