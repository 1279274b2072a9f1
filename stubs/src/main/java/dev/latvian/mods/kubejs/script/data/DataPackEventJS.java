// Stand-in for KubeJS's DataPackEventJS (host): the data event of a reload; what scripts add goes into a virtual pack.
package dev.latvian.mods.kubejs.script.data;

import com.google.gson.JsonElement;

import dev.latvian.mods.kubejs.event.EventJS;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;

public class DataPackEventJS extends EventJS {
    private final VirtualKubeJSDataPack virtualDataPack;
    /** The reload's packs without the virtual ones (mods read it by reflection to see what else loads). */
    private final MultiPackResourceManager wrappedManager;

    public DataPackEventJS(VirtualKubeJSDataPack virtualDataPack, MultiPackResourceManager wrappedManager) {
        this.virtualDataPack = virtualDataPack;
        this.wrappedManager = wrappedManager;
    }

    /** The id is data/<namespace>/<path>; ".json" is appended when the path does not end with it. */
    public void addJson(ResourceLocation id, JsonElement json) {
        String path = id.m_135815_().endsWith(".json") ? id.m_135815_() : id.m_135815_() + ".json";
        virtualDataPack.addData(new ResourceLocation(id.m_135827_(), path), json.toString());
    }
}
