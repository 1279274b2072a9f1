// Stand-in for Functional Storage's IWoodType (host): a wood drawers are made of, named, with its log and planks.
package com.buuz135.functionalstorage.util;

import net.minecraft.world.level.block.Block;

public interface IWoodType {
    String getName();
    Block getWood();
    Block getPlanks();
}
