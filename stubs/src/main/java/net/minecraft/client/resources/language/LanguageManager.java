// Stand-in for Minecraft's LanguageManager (host): the language the player selected, en_us here.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private final String selected = "en_us";

    public String m_264236_() { return selected; } // getSelected
}
