// Stand-in for Functional Storage's FunctionalStorage (host): the mod's wood list and its module setup, which makes each wood's drawers (FunctionalDrawerWoodMixin's target). Its own vanilla woods are left out: only queued woods get drawers here.
package com.buuz135.functionalstorage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.world.level.block.Block;

import com.buuz135.functionalstorage.util.IWoodType;

public class FunctionalStorage {
    public static ConcurrentLinkedQueue<IWoodType> WOOD_TYPES = new ConcurrentLinkedQueue<>();
    /** The drawer block ids made by initModules, "<wood>_<1|2|4>", with the planks each one's recipe takes, in wood order. */
    public final Map<String, Block> drawers = new LinkedHashMap<>();

    /** One drawer of each size (1, 2 and 4 slots) for every wood queued by now. */
    public void initModules() {
        for (IWoodType wood : WOOD_TYPES)
            for (int size : new int[] {1, 2, 4}) drawers.put(wood.getName() + "_" + size, wood.getPlanks());
    }
}
