/*
 * Decides, while mods load, whether each listed mixin is applied. Every mixin passes except
 * DRAWER_WOODS, which needs Functional Storage in the loading list at a version
 * DrawerWoodSupport.supports accepts. The remaining hooks do nothing, or return null where a list
 * or a name is asked for.
 */
package vellenix.compat;

import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

import vellenix.compat.functionalstorage.DrawerWoodSupport;

/**
 * The mixin config's plugin (thaumcraft.mixins.json): Functional Storage's wood list is only
 * extended on the versions DrawerWoodSupport knows the internals of, and not at all without the
 * mod. Every other mixin applies as listed. It runs while mods load, so it reads the loading list.
 */
public class CompatMixinPlugin implements IMixinConfigPlugin {
    /**
     * Compared with the full class name the mixin system passes in, so it must match the mixin's
     * package and class exactly.
     */
    private static final String DRAWER_WOODS = "vellenix.mixin.FunctionalDrawerWoodMixin";

    @Override public void onLoad(String mixinPackage) {}

    /** The mixins name their targets' runtime names, so there is no refmap. */
    @Override public String getRefMapperConfig() { return null; }

    @Override public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (!mixinClassName.equals(DRAWER_WOODS)) return true;
        // The first mod with id functionalstorage supplies its version string. Without that mod
        // the result is false and the mixin is skipped.
        return LoadingModList.get().getMods().stream().filter(mod -> mod.getModId().equals("functionalstorage")).findFirst()
                .map(mod -> DrawerWoodSupport.supports(mod.getVersion().toString())).orElse(false);
    }

    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    /** Only the mixins the config lists. */
    @Override public List<String> getMixins() { return null; }

    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
