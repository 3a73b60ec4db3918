package common;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationListener;

import com.vmops.event.PortalEvent;

/**
 * Records the portal events published during a test, in publish order.
 */
public class MockApplicationListener implements ApplicationListener<PortalEvent> {

    private final List<PortalEvent> events = new ArrayList<PortalEvent>();

    @Override
    public void onApplicationEvent(PortalEvent event) {
        events.add(event);
    }

    /**
     * Returns the live list, not a copy, so later events show up in it and clear empties it.
     */
    public List<PortalEvent> getEvents() {
        return events;
    }

    public void clear() {
        events.clear();
    }

    /**
     * Forgets the events recorded so far.
     */
    public void flush() {
        // Same effect as clear.
        events.clear();
    }
}
