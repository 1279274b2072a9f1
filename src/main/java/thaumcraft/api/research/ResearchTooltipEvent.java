/*
 * Carries a research node's key, whether it is locked, and a mutable description to listeners on
 * the event bus. Listeners change the text through description(), because the component is shared
 * with the book rather than replaced.
 */
package thaumcraft.api.research;

import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.eventbus.api.Event;

/**
 * Posted on the client while a research node's tooltip is built. Listeners may edit the
 * description in place; the book shows it after them.
 */
public class ResearchTooltipEvent extends Event {
    private final String researchKey;
    private final boolean locked;
    /**
     * Handed out directly rather than copied, so the edits listeners make are the ones the book
     * displays.
     */
    private final MutableComponent description;

    public ResearchTooltipEvent(String researchKey, boolean locked, MutableComponent description) {
        this.researchKey = researchKey;
        this.locked = locked;
        this.description = description;
    }

    public String getResearchKey() { return researchKey; }
    public boolean isLocked() { return locked; }
    public MutableComponent description() { return description; }
}
