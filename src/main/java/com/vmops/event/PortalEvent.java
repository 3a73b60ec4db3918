package com.vmops.event;

import org.springframework.context.ApplicationEvent;

/**
 * An event of the portal: its source is the entity it concerns, its payload tells what happened.
 */
public class PortalEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    private final Object payload;

    public PortalEvent(Object source, Object payload) {
        // ApplicationEvent rejects a null source with IllegalArgumentException, so every event
        // needs one.
        super(source);
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        // Prints the payload, not the source.
        return "PortalEvent[" + payload + "]";
    }
}
