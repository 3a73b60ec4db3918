package com.vmops.model;

import java.io.Serializable;

/**
 * Common type of every persistent entity of the portal: it has a generated numeric id.
 */
public interface EntityBase extends Serializable {

    /**
     * @return the database id, null until the entity is saved
     */
    Long getId();
}
