// Stand-in for Forge's Event: cancel state and the phase it is dispatched in.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;
    private EventPriority phase;

    public Event() {
    }

    /** True when the event class (or a superclass) carries {@link Cancelable}. */
    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(Cancelable.class)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: "
                    + getClass().getCanonicalName());
        }
        canceled = cancel;
    }

    public EventPriority getPhase() {
        return phase;
    }

    public void setPhase(EventPriority value) {
        phase = value;
    }
}
