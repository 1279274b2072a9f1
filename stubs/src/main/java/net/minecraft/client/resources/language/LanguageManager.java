// Stand-in for Minecraft's LanguageManager (host): the language the player selected, en_us until another is chosen.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";

    public String m_264236_() { return selected; } // getSelected
    /** setSelected: host side, the player's choice on the language screen. */
    public void m_264110_(String language) { selected = language; }
}
