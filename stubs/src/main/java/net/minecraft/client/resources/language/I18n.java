// Stand-in for Minecraft's I18n (host): the client's lookup in the selected language, which here is en_us (Language).
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class I18n {
    private I18n() {}

    public static boolean m_118936_(String key) { return Language.m_128107_().m_6722_(key); } // exists
}
