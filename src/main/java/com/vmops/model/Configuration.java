/*
 * Maps one row of the configurations table: a named string value, grouped by module and component,
 * with four flags about encryption, editing and restart. The flags can be written through setters,
 * but in this class only JPA and copyThisConfiguration read them. Equality and hashing use module,
 * component, name and value. A copy therefore equals its source while its own id stays null.
 */
package com.vmops.model;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One stored configuration setting, named within a module and component.
 */
@Entity
@Table(name = "configurations")
public class Configuration implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "module")
    private String module;

    @Column(name = "component")
    private String component;

    @Column(name = "name")
    private String name;

    @Column(name = "value")
    private String value;

    /**
     * The four flags have setters but no getters here. Code outside this class cannot read them
     * back from the object.
     */
    @Column(name = "is_currently_encrypted")
    private boolean isCurrentlyEncrypted;

    @Column(name = "is_encryption_required")
    private boolean isEncryptionRequired;

    @Column(name = "is_read_only")
    private boolean isReadOnly;

    @Column(name = "is_restart_required")
    private boolean isRestartRequired;

    @Override
    public Long getId() {
        return id;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIsCurrentlyEncrypted(boolean isCurrentlyEncrypted) {
        this.isCurrentlyEncrypted = isCurrentlyEncrypted;
    }

    public void setIsEncryptionRequired(boolean isEncryptionRequired) {
        this.isEncryptionRequired = isEncryptionRequired;
    }

    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public void setIsRestartRequired(boolean isRestartRequired) {
        this.isRestartRequired = isRestartRequired;
    }

    /**
     * @return an unsaved copy of this setting, without the id
     */
    public Configuration copyThisConfiguration() {
        // Writes the fields directly instead of going through the setters. The id is left unset,
        // so persisting the copy inserts it as a new row.
        Configuration copy = new Configuration();
        copy.module = module;
        copy.component = component;
        copy.name = name;
        copy.value = value;
        copy.isCurrentlyEncrypted = isCurrentlyEncrypted;
        copy.isEncryptionRequired = isEncryptionRequired;
        copy.isReadOnly = isReadOnly;
        copy.isRestartRequired = isRestartRequired;
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Configuration)) {
            return false;
        }
        Configuration other = (Configuration) obj;
        // The id and all four flags are left out. A copy with different flags still equals its
        // source, while two settings that differ only in value are unequal.
        return Objects.equals(module, other.getModule()) && Objects.equals(component, other.getComponent())
                && Objects.equals(name, other.getName()) && Objects.equals(value, other.getValue());
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal settings hash alike.
        return Objects.hash(module, component, name, value);
    }

    @Override
    public String toString() {
        // Shows only id and name and leaves the value out of the text.
        return "Configuration[id=" + id + ", name=" + name + "]";
    }
}
