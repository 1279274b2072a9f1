// Stand-in for Forge's Event (host): the base of every posted event; only @Cancelable events can be canceled.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCanceled() { return canceled; }

    /** Host side: the bus calls this before its listeners and after each one (an event about an entity makes the entity's twice-named fields agree). */
    public void hostSync() {}

    public void setCanceled(boolean cancel) {
        if (!getClass().isAnnotationPresent(Cancelable.class)) throw new UnsupportedOperationException("Attempted to cancel an uncancelable event " + getClass().getName());
        canceled = cancel;
    }
}
