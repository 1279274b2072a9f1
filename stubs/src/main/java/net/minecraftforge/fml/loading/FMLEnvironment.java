// Stand-in for Forge's FMLEnvironment (host): the stand-in host is always a dedicated server.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}
}
