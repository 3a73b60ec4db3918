/*
 * Maps one row of custom_fields: a prefixed, named string attached to either a Tenant or a User
 * through a polymorphic reference. The plain value is never kept in a field. setValue passes it
 * through CryptoUtils.encrypt with a shared seed, and getValue decrypts it on every read. Equality
 * and hashing use the stored cipher text, together with prefix, name and holder, so comparing two
 * fields does not decrypt anything.
 */
package com.vmops.model;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

import org.hibernate.annotations.Any;
import org.hibernate.annotations.AnyMetaDef;
import org.hibernate.annotations.MetaValue;

import com.vmops.utils.CryptoUtils;

/**
 * A named value attached to a tenant or a user. The value is stored encrypted, always to the same cipher text
 * for the same value, so that it can be searched.
 */
@Entity
@Table(name = "custom_fields")
public class CustomField implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "prefix")
    private String prefix;

    @Column(name = "name")
    private String name;

    /**
     * Holds only the cipher text, up to 1024 characters.
     */
    @Column(name = "value_crypted", length = 1024)
    private String valueCrypted;

    /**
     * customizable_type holds the string "Tenant" or "User" to choose the class, and
     * customizable_id holds its key. Either kind of holder is loaded eagerly with the field.
     */
    @Any(metaColumn = @Column(name = "customizable_type"), fetch = FetchType.EAGER)
    @AnyMetaDef(idType = "long", metaType = "string", metaValues = {
            @MetaValue(value = "Tenant", targetEntity = Tenant.class),
            @MetaValue(value = "User", targetEntity = User.class) })
    @JoinColumn(name = "customizable_id")
    private Customizable customizable;

    public CustomField() {
    }

    /**
     * Encrypts through setValue, so values set by the constructor and by later updates are stored
     * the same way.
     */
    public CustomField(String prefix, String name, String value, Customizable customizable) {
        this.prefix = prefix;
        this.name = name;
        this.customizable = customizable;
        setValue(value);
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        // Decrypts again on every call; no plain value is cached.
        return CryptoUtils.decrypt(valueCrypted, CryptoUtils.keyGenerationSeed);
    }

    public void setValue(String value) {
        this.valueCrypted = CryptoUtils.encrypt(value, CryptoUtils.keyGenerationSeed);
    }

    /**
     * @return the value as it is stored
     */
    public String getValueCrypted() {
        return valueCrypted;
    }

    public Customizable getCustomizable() {
        return customizable;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CustomField)) {
            return false;
        }
        CustomField other = (CustomField) obj;
        return Objects.equals(prefix, other.getPrefix()) && Objects.equals(name, other.getName())
                && Objects.equals(valueCrypted, other.getValueCrypted())
                && Objects.equals(customizable, other.getCustomizable());
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal fields hash alike.
        return Objects.hash(prefix, name, valueCrypted, customizable);
    }

    @Override
    public String toString() {
        return "CustomField[id=" + id + ", name=" + name + "]";
    }
}
