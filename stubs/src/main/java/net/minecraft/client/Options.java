// Stand-in for Minecraft's Options (host): the client settings this mod reads, at the game's defaults.
package net.minecraft.client;

public class Options {
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", 69, "key.categories.inventory"); // keyInventory (E)
    public String f_92075_ = "en_us"; // languageCode
}
