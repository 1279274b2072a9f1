// Stand-in for Forge's RegisterKeyMappingsEvent (host): mods add their key mappings to the game's options.
package net.minecraftforge.client.event;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) { this.options = options; }

    /** The mapping joins the options' list, which the controls screen shows and saves. */
    public void register(KeyMapping mapping) {
        options.f_92059_ = Arrays.copyOf(options.f_92059_, options.f_92059_.length + 1);
        options.f_92059_[options.f_92059_.length - 1] = mapping;
    }
}
