// Stand-in for Minecraft's FeatureConfiguration (host): what a configured feature passes its feature.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
