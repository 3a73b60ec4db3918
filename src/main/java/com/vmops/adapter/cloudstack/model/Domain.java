/*
 * Mutable bean for a domain as CloudService.createDomain returns it; parentId holds the id of the
 * domain above it in the tree.
 */
package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack domain: the tree node under which a tenant's accounts live.
 */
public class Domain {

    private String id;

    /**
     * This is a primitive int, so it reads 0 until setLevel runs, whereas the String fields read
     * null.
     */
    private int level;

    private String name;

    private String parentId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
