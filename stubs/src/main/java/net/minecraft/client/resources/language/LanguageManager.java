// Stand-in for Minecraft's LanguageManager (host): the language the player selected, en_us unless the host picks another.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";

    public String m_264236_() { return selected; } // getSelected

    /** Host side: as the options screen would; only the code changes, the strings stay en_us (Language). */
    public void select(String code) { selected = code; }
}
