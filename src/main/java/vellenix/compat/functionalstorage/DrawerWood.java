/*
 * Describes one of the mod's woods to Functional Storage as a drawer wood type, supplying its
 * name, log block and planks block.
 */
package vellenix.compat.functionalstorage;

import com.buuz135.functionalstorage.util.IWoodType;

import net.minecraft.world.level.block.Block;

import vellenix.content.TCArcane;

public record DrawerWood(String name) implements IWoodType {
    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getWood() {
        // Any name other than greatwood yields the silverwood log.
        return name.equals("greatwood") ? TCArcane.GREATWOOD_LOG.get() : TCArcane.SILVERWOOD_LOG.get();
    }

    @Override
    public Block getPlanks() {
        return TCArcane.woodwork(name + "_planks");
    }
}
