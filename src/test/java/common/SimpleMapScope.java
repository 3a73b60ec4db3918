package common;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.Scope;

/**
 * Simple Spring {@link Scope} implementation backed by a {@link HashMap}.
 *
 */
public class SimpleMapScope implements Scope {
    @SuppressWarnings("PMD")
    public Object resolveContextualObject(String key) {
        return null;
    }

    /**
     * The map we use to store objects for this scope.
     */
    private final Map<String, Object> objectMap  = new HashMap<String, Object>();

    /**
     * {@inheritDoc}
     */
    public Object get(String theName, ObjectFactory theObjectFactory) {
        // The factory runs only when the name is absent or maps to null. A factory returning null
        // is therefore called again on every get.
        Object object = this.objectMap.get(theName);

        if (null == object) {
            object = theObjectFactory.getObject();
            this.objectMap.put(theName, object);
        }
        return object;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("PMD")
    public String getConversationId() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void registerDestructionCallback(String theName, Runnable theCallback) {
    }

    /**
     * {@inheritDoc}
     */
    public Object remove(String theName) {
        // Removal runs no destruction callback, since registerDestructionCallback stores none.
        return this.objectMap.remove(theName);
    }
}
