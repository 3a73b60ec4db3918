package com.vmops.model;

/**
 * An entity that can carry custom fields (a tenant or a user).
 */
public interface Customizable extends EntityBase {
}
