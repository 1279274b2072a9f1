// Stand-in for Forge's EffectiveSide (host): a dedicated server has no client thread, so every thread is the server's.
package net.minecraftforge.fml.util.thread;

import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class EffectiveSide {
    private EffectiveSide() {}

    public static LogicalSide get() { return FMLEnvironment.dist.isClient() ? LogicalSide.CLIENT : LogicalSide.SERVER; }
}
